/*
 * Tests the main screen's video tools (video to MP3, reverse and merge) and the checks in their
 * shared save dialog, under Robolectric. Each test taps a tool tile and supplies the video, either
 * as a picked media URI or through the Gallery multi-picker. It then fills in the main screen's
 * save dialog and runs the service that the save queued. run checks that service's class, executes
 * it, builds the progress screen and compares the reported "Saved to" path with the expected file.
 * setUp builds a fresh AppFirst before each test, so all helpers act on that one main activity.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talletor.slideshowmaker.MovieMaker.Services.ReverseVideoSer;
import com.talletor.slideshowmaker.MovieMaker.Services.VideoMerger;
import com.talletor.slideshowmaker.MovieMaker.Services.VideoToMpr;
import com.talletor.slideshowmaker.MovieMaker.multiple_media_picker.Gallery;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    private AppFirst main;

    @Before
    public void setUp() {
        Host.setUp();
        main = Robolectric.buildActivity(AppFirst.class).setup().get();
    }

    private File video(String name, String size, String... colours) throws Exception {
        // The tests' expected lengths imply one second per colour: red and blue make a 2 s video.
        return Host.video(new File(Host.STORAGE, "Movies/" + name), size, colours);
    }

    /**
     * Fails unless the tile starts an activity for result with this request code: 2 for video to
     * MP3, 7 for reverse and 5 for the merger.
     */
    private IntentForResult click(int tile, int request) {
        main.findViewById(tile).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        return started;
    }

    private void pick(int tile, int request, File video) {
        // Hands back a media URI for the file, which the main screen must resolve through its
        // media query.
        shadowOf(main).receiveResult(click(tile, request).intent, Activity.RESULT_OK,
                new Intent().setData(Host.indexed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video)));
    }

    private void gallery(int... rows) {
        IntentForResult started = click(R.id.videomerger, 5);
        Gallery gallery = Robolectric.buildActivity(Gallery.class, started.intent).setup().get();
        assertEquals("Select media", gallery.getTitle().toString());
        ListView list = (ListView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        shadowOf(gallery).clickMenuItem(R.id.menu_done);
        // Done must finish the gallery before its result is passed back.
        assertTrue(gallery.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    private void save(String name) {
        assertTrue(main.saveDialog.isShowing());
        main.fileNameInput.setText(name);
        main.saveButton.performClick();
    }

    private File run(Class<? extends Service> service, File out) throws Exception {
        // Takes the next queued service start, so each save must be followed by exactly one run.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // awaitJob waits for the job to finish and returns its status; the progress screen must
        // show the same text.
        assertEquals("Saved to " + out, Host.awaitJob());
        assertEquals("Saved to " + out, progress.statusText.getText().toString());
        assertTrue(out.length() > 0);
        return out;
    }

    private void refused(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Also proves that the refused save queued no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    // Video to MP3: the picked video's sound, as long as the video.
    @Test
    public void videoToMp3() throws Exception {
        pick(R.id.videoaudio, 2, video("a.mp4", "320x240", "red", "blue"));
        save("song");
        File mp3 = run(VideoToMpr.class, new File(MediaDirs.audioDir, "song.mp3"));
        assertEquals("audio", Host.probe(mp3, "stream=codec_type").trim());
        // Two colours give a 2 s video, so the MP3 must last about 2 s, within 0.3 s.
        assertEquals(2, Host.seconds(mp3), 0.3);
        assertTrue(main.isFinishing());
    }

    // Reverse video: same length, blue (the end) first.
    @Test
    public void reverseVideo() throws Exception {
        pick(R.id.reversevideo, 7, video("a.mp4", "320x240", "red", "blue"));
        save("back");
        File out = run(ReverseVideoSer.class, new File(MediaDirs.reverseDir, "back.mp4"));
        assertEquals(2, Host.seconds(out), 0.3);
        int[] rgb = Host.firstColour(out);
        // The first frame must be mostly blue (blue above 180, red and green below 80), which
        // shows the last colour now plays first.
        assertTrue(rgb[2] > 180 && rgb[0] < 80 && rgb[1] < 80);
    }

    // Video merger: two videos of different sizes, one after another at 1280x720.
    @Test
    public void videoMerger() throws Exception {
        video("small.mp4", "320x240", "red");
        video("large.mp4", "640x360", "green", "blue");
        gallery(0, 1);
        save("both");
        File out = run(VideoMerger.class, new File(MediaDirs.mergeDir, "both.mp4"));
        // 1 s from the small video plus 2 s from the large one; both are scaled to the same
        // 1280x720 output.
        assertEquals(3, Host.seconds(out), 0.3);
        assertTrue(Host.probe(out, "stream=width,height").contains("1280,720"));
    }

    // The save dialog refuses an empty name, a used name and a single video for the merger.
    @Test
    public void saveDialogChecks() throws Exception {
        pick(R.id.videoaudio, 2, video("a.mp4", "320x240", "red"));
        save("");
        refused("Please Enter Name");
        // Creating used.mp3 first makes the next save's name already taken in the audio folder.
        MediaDirs.audioDir.mkdirs();
        assertTrue(new File(MediaDirs.audioDir, "used.mp3").createNewFile());
        save("used");
        refused("File All Ready Exist");
        // A single gallery row must be refused, since the merger needs at least two videos.
        gallery(0);
        save("one");
        refused("Please Select Minimume Two Video");
    }
}
