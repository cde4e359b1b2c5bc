package com.talletor.slideshowmaker.MovieMaker;

import android.app.Application;

import com.talletor.slideshowmaker.MovieMaker.media.AudioItem;
import com.talletor.slideshowmaker.MovieMaker.media.MediaItem;

import java.util.ArrayList;

/**
 * The app's shared state: the photos picked for a slideshow and its settings, and the input of
 * the video tools.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // The photos of the last pick; the main screen names them mediaItems, the preview pickedImages.
    public static final ArrayList<MediaItem> pickedImages = new ArrayList<>();
    public static final ArrayList<MediaItem> mediaItems = pickedImages;
    // Every picked photo's path; the main screen names them imagePaths, the preview imageUris.
    public static final ArrayList<String> imageUris = new ArrayList<>();
    public static final ArrayList<String> imagePaths = imageUris;
    // The slideshow's photos.
    public static ArrayList<MediaItem> selectedImages = new ArrayList<>();
    public static boolean creationCancelled;

    public boolean editMode;
    public float secondsPerFrame = 2f;
    public boolean musicSelected;
    public AudioItem selectedMusic;
    private String videoPath;
    private int duration;
    private ArrayList<String> videoList;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void addImage(MediaItem item) {
        pickedImages.add(item);
    }

    public void addMediaItem(MediaItem item) {
        addImage(item);
    }

    /** No screen of this app opens the preview for filters alone. */
    public static boolean isFilterMode() {
        return false;
    }

    public void setMusic(AudioItem music) {
        this.selectedMusic = music;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** The length of the input in milliseconds, against which the services count their progress. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ArrayList<String> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<String> videoList) {
        this.videoList = videoList;
    }
}
