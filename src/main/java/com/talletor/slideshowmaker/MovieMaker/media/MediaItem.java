package com.talletor.slideshowmaker.MovieMaker.media;

/** A picked photo. */
public class MediaItem {
    public String path;
}
