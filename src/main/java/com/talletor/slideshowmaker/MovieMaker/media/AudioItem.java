/*
 * A music track's fields as plain public data, with no behaviour.
 */
package com.talletor.slideshowmaker.MovieMaker.media;

/** A music track. */
public class AudioItem {
    public long id;
    public String title;
    public String path;
    public long duration;
    public String displayName;
    public String name;
}
