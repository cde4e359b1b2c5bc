package com.talletor.slideshowmaker.MovieMaker.storage;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. Each saved-files list reads the folder one tool writes.
 */
public final class MediaDirs {
    public static final File appDir = new File(Environment.getExternalStorageDirectory(), "SlideshowMaker");
    public static final File tempDir = new File(appDir, "temp");
    // Video to MP3 writes here; the music list reads it.
    public static final File audioDir = new File(appDir, "Audio");
    public static final File musicDir = audioDir;
    // The slideshows.
    public static final File albumVideoDir = new File(appDir, "Slideshows");
    public static final File reverseDir = new File(appDir, "Reversed");
    public static final File bucketVideoDir = reverseDir;
    public static final File mergeDir = new File(appDir, "Merged");
    public static final File folderVideoDir = mergeDir;
    // The video editor's cuts.
    public static final File galleryVideoDir = new File(appDir, "Edited");

    private MediaDirs() {
    }

    public static void deleteFile(File file) {
        file.delete();
    }
}
