/*
 * A saved video's path, title, length and date, with no logic.
 */
package com.talletor.slideshowmaker.MovieMaker.media;

/** A saved video. */
public class VideoItem {
    public long duration;
    public String path;
    public String title;
    public long dateTaken;
}
