package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Looper;

import com.talletor.slideshowmaker.MovieMaker.Services.FfmpegService;

import org.bytedeco.javacpp.Loader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;

import host.MediaIndexProvider;

/**
 * What the tests play of the host: one external storage for the whole run, the media index, the
 * media player's lengths, and media made and read with the ffmpeg program.
 */
final class Host {
    static final File STORAGE;

    static {
        try {
            STORAGE = Files.createTempDirectory("storage").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void setUp() {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        // Background tasks run at once, their results on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
        // No test asks the catalog's server on the internet.
        AppFirst.productsUrl = "http://127.0.0.1:9/products";
        for (List<?> list : Arrays.asList(AppFirst.mainAds, AppFirst.featuredAds, AppFirst.otherAds, AppFirst.adImageNames,
                AppFirst.adAppNames, AppFirst.adUrls, MyApplication.pickedImages, MyApplication.imageUris, MyApplication.selectedImages)) {
            list.clear();
        }
        MyApplication.creationCancelled = false;
        FfmpegService.result = null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    /** Runs ffmpeg to write out, and tells the media player its length. */
    static File make(File out, String... arguments) throws Exception {
        ffmpeg(out, arguments);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (seconds(out) * 1000), 0));
        return out;
    }

    private static File ffmpeg(File out, String... arguments) throws Exception {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-y", "-v", "error"));
        command.addAll(Arrays.asList(arguments));
        command.add(out.getAbsolutePath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }

    /** A video of the given colours, one second each, with a tone. */
    static File video(File out, String size, String... colours) throws Exception {
        List<String> arguments = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < colours.length; i++) {
            arguments.addAll(Arrays.asList("-f", "lavfi", "-i", "color=" + colours[i] + ":s=" + size + ":d=1:r=25"));
            filter.append("[").append(i).append(":v]");
        }
        arguments.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=d=" + colours.length, "-filter_complex",
                filter + "concat=n=" + colours.length + "[v]", "-map", "[v]", "-map", colours.length + ":a", "-c:v", "mpeg4", "-c:a", "aac"));
        return make(out, arguments.toArray(new String[0]));
    }

    static File photo(File out, String colour) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "color=" + colour + ":s=64x48", "-frames:v", "1");
    }

    /** A file's length in seconds, as ffprobe reads it. */
    static double seconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration").trim());
    }

    /** An ffprobe entry of the file, such as stream=codec_type. */
    static String probe(File file, String entries) throws Exception {
        Process process = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        return new Scanner(process.getInputStream()).useDelimiter("\\A").next();
    }

    /** The colour of the video's first frame, as red, green and blue. */
    static int[] firstColour(File video) throws Exception {
        Process process = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-v", "error", "-i", video.getAbsolutePath(),
                "-frames:v", "1", "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = new byte[3];
        assertEquals(3, process.getInputStream().read(rgb));
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    /** The media index's URI of a file, as the system's picker hands it back. */
    static Uri indexed(Uri table, File file) {
        return ContentUris.withAppendedId(table, MediaIndexProvider.id(file));
    }

    /** Waits for the running ffmpeg job, then lets the main thread catch up. */
    static String awaitJob() throws Exception {
        for (int i = 0; i < 1200 && FfmpegService.result == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(FfmpegService.result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return FfmpegService.result;
    }
}
