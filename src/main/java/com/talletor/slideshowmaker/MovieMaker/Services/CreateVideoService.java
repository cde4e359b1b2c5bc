/*
 * onStartCommand first stores the slideshow's length in milliseconds in MyApplication, which lets
 * FfmpegService turn ffmpeg's time readings into a percentage. It then posts notification 1001 and
 * hands off to the base class, which runs ffmpeg with arguments() and output(). When the job ends,
 * the base class stops the service, and onDestroy removes the notification.
 */
package com.talletor.slideshowmaker.MovieMaker.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.media.MediaItem;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The slideshow: each selected photo shown secondsPerFrame seconds, with the selected music as its
 * sound, as albumVideoDir/name.mp4. Notification 1001 shows while it is made.
 */
public class CreateVideoService extends FfmpegService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyApplication app = MyApplication.getInstance();
        // For example, 5 photos at 2 seconds each give 10000 ms.
        app.setDuration(Math.round(MyApplication.selectedImages.size() * app.secondsPerFrame * 1000));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // From API 26 onward a notification needs a channel, so one is created and the builder is
        // remade for it; older versions keep the plain builder.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("video", "Video", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "video");
        }
        manager.notify(1001, builder.setSmallIcon(R.drawable.ic_video).setContentTitle("Creating video").build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
        super.onDestroy();
    }

    @Override
    protected File output(String name) {
        return new File(MediaDirs.albumVideoDir, name + ".mp4");
    }

    @Override
    protected List<String> arguments() {
        MyApplication app = MyApplication.getInstance();
        int count = MyApplication.selectedImages.size();
        List<String> arguments = new ArrayList<>();
        for (MediaItem image : MyApplication.selectedImages) {
            // -loop 1 repeats a still image as a video stream, and -t holds it for secondsPerFrame
            // seconds.
            arguments.addAll(Arrays.asList("-loop", "1", "-t", String.valueOf(app.secondsPerFrame), "-i", image.path));
        }
        if (app.selectedMusic != null) {
            // The music is input number count, right after photos 0 to count-1, so count:a selects
            // its sound. -stream_loop -1 repeats it endlessly, and the -t below cuts it to the
            // video's length.
            arguments.addAll(Arrays.asList("-stream_loop", "-1", "-i", app.selectedMusic.path, "-map", count + ":a", "-c:a", "aac"));
        }
        // -t is the total length; for example, 5 photos at 2 seconds gives the value 10.0.
        arguments.addAll(Arrays.asList("-filter_complex", concatFilter(count, false), "-map", "[v]", "-c:v", "mpeg4", "-q:v", "3",
                "-t", String.valueOf(count * app.secondsPerFrame)));
        return arguments;
    }
}
