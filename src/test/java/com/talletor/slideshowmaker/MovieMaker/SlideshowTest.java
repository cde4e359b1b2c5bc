/*
 * Drives the slideshow flow end to end under Robolectric: the main screen's editor tile, the image
 * picker, PhotoSelection, then PreviewActivity with its playback, duration sheet, music, filters
 * and save dialog, ending in CreateVideoService writing a video. setUp writes three coloured
 * photos before each test. openPreview walks the whole chain and returns the preview once its
 * loader hides, so most tests start from it. The tests share state through static fields of
 * MyApplication and PreviewActivity, which they read directly. Time moves only when a test idles
 * the main looper, so every wait is an explicit idle.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.Picker.ImagePickerActivity;
import com.talletor.slideshowmaker.MovieMaker.Services.CreateVideoService;
import com.talletor.slideshowmaker.MovieMaker.media.AudioItem;
import com.talletor.slideshowmaker.MovieMaker.media.MediaItem;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    /**
     * Photo i is DCIM/i.png in the i-th colour; setUp writes all three again before every test.
     */
    File[] photos = new File[3];
    /**
     * Set by openPreview so that a test can end the preview's lifecycle itself, as the back test
     * does to destroy it.
     */
    ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        String[] colours = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            photos[i] = Host.photo(new File(Host.STORAGE, "DCIM/" + i + ".png"), colours[i]);
            // The times fall as i grows: photo 0 gets 3,000,000 ms, photo 1 2,000,000 and photo 2
            // 1,000,000. This fixes the photos' date order, and the row picks in these tests
            // expect row i to hold photo i.
            photos[i].setLastModified(1000000L * (3 - i));
        }
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * span; tasks posted later stay queued.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks these rows in the picker that activity started, and hands the result back. */
    private static Intent pick(Activity from, int... rows) {
        // Takes the next for-result start queued on from, so it must follow the click that opened
        // the picker; a second call would read a later start.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        // Relies on the picker's content view having its ListView as the first child; any other
        // layout fails the cast.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Feeds the picker's result intent to from's onActivityResult, as Android would when the
        // picker finishes.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return request;
    }

    /** The main screen's slideshow tile with the first two photos, through PhotoSelection's done. */
    private PreviewActivity openPreview() {
        AppFirst main = Robolectric.buildActivity(AppFirst.class).setup().get();
        main.findViewById(R.id.editor).performClick();
        // Picks rows 0 and 1, which the first test then finds as photos 0 and 1, in that order, in
        // MyApplication.selectedImages.
        pick(main, 0, 1);
        PhotoSelection selection = Robolectric.buildActivity(PhotoSelection.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, selection.grid.getAdapter().getCount());
        shadowOf(selection).clickMenuItem(R.id.menu_done);
        Intent preview = shadowOf(selection).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The controller is kept in the field so that a later test step can pause, stop and
        // destroy this same activity.
        PreviewActivity activity = (controller = Robolectric.buildActivity(PreviewActivity.class, preview)).setup().get();
        // The default music is copied on its own thread, which then hides the loader.
        for (int i = 0; i < 100 && activity.findViewById(R.id.flLoader).getVisibility() == View.VISIBLE; i++) {
            // The real sleep gives the copying thread time to finish, and the short idle runs the
            // hide it posts to the main thread. The loop gives up after 100 rounds, about 5 s of
            // sleep, and returns without failing, so a loader that never hides only shows up in
            // later assertions.
            sleep(50);
            idle(10);
        }
        // Runs any main-thread work that falls due in the next 100 ms before the test starts
        // asserting.
        idle(100);
        return activity;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wraps the interrupt so that the helpers need not declare a checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shownPath() {
        // Reads, through Robolectric's bitmap shadow, the file the shown bitmap was decoded from.
        // The cast fails if the static previewImage holds anything but a BitmapDrawable.
        return shadowOf(((BitmapDrawable) PreviewActivity.previewImage.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void pickedPhotosMakeANewSlideshowAndClearEmptiesThePick() {
        MediaItem stale = new MediaItem();
        stale.path = "/old.png";
        // A leftover entry added before the flow: only two entries remain afterwards, so a new
        // slideshow replaces the old selection rather than adding to it.
        MyApplication.selectedImages.add(stale);
        openPreview();
        assertEquals(2, MyApplication.selectedImages.size());
        assertEquals(photos[0].getAbsolutePath(), MyApplication.selectedImages.get(0).path);
        assertEquals(photos[1].getAbsolutePath(), MyApplication.selectedImages.get(1).path);
        // Built without an intent; its clear action must empty both its own grid and the static
        // MyApplication.pickedImages.
        PhotoSelection again = Robolectric.buildActivity(PhotoSelection.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.menu_clear);
        assertEquals(0, again.grid.getAdapter().getCount());
        assertTrue(MyApplication.pickedImages.isEmpty());
    }

    @Test
    public void previewPlaysThePhotosWithTheDefaultMusic() throws Exception {
        File temp = new File(MediaDirs.tempDir, "temp.mp3");
        // Registered before the preview opens, so the shadow player knows the copied default music
        // as a source lasting 2000 ms with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PreviewActivity preview = openPreview();
        // The default music is the copy in the temp folder, not the original source.
        assertEquals(temp.getAbsolutePath(), preview.app.selectedMusic.path);
        // The copy must already be complete when openPreview returns.
        assertEquals(8481, temp.length());
        idle(100);
        assertEquals(photos[0].getAbsolutePath(), shownPath());
        // At the default 2 s per photo, the clock shows the end of the current photo: 00:02 while
        // photo 0 is shown, and 00:04 for the whole two-photo show.
        assertEquals("00:02", text(preview, R.id.tvTime));
        assertEquals("00:04", text(preview, R.id.tvEndTime));
        // One 2000 ms frame later, playback has moved on to photo 1 and the clock reads the end of
        // the show.
        idle(2000);
        assertEquals(photos[1].getAbsolutePath(), shownPath());
        assertEquals("00:04", text(preview, R.id.tvTime));
        assertEquals(2, ((SeekBar) preview.findViewById(R.id.sbPlayTime)).getProgress());
        // Tapping the video stops playback, so the seek below is not overrun by the next tick.
        preview.findViewById(R.id.video_clicker).performClick();
        assertTrue(preview.playback.stopped);
        SeekBar seekBar = (SeekBar) preview.findViewById(R.id.sbPlayTime);
        // The touch callbacks are called by hand around setProgress, as a drag would call them;
        // seeking to 0 brings photo 0 back.
        preview.onStartTrackingTouch(seekBar);
        seekBar.setProgress(0);
        preview.onStopTrackingTouch(seekBar);
        assertEquals(photos[0].getAbsolutePath(), shownPath());
        RecyclerView frames = (RecyclerView) preview.findViewById(R.id.rvFrame1);
        assertEquals(2, frames.getAdapter().getItemCount());
        // Tapping frame 1 in the strip jumps both currentFrame and the shown photo to the second
        // photo.
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, preview.currentFrame);
        assertEquals(photos[1].getAbsolutePath(), shownPath());
    }

    @Test
    public void durationSheetSetsTheSecondsPerFrame() {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ibAddDuration).performClick();
        // Gives the sheet's open animation time to settle in its expanded state.
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(preview.findViewById(R.id.bottom_sheet)).getState());
        RecyclerView durations = (RecyclerView) preview.findViewById(R.id.rvDuration);
        // The label at position 4 shows that the list runs in steps and that 3.0 s is its fifth
        // entry.
        View three = durations.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("3.0 Second", ((TextView) three.findViewById(R.id.text)).getText().toString());
        three.performClick();
        assertEquals(3.0f, MyApplication.getInstance().secondsPerFrame, 0);
        // The tick the old duration queued is dropped: one loop plays on at 3 s a photo.
        idle(1500);
        assertFalse(preview.playback.stopped);
        // At 3 s per photo, two photos last 6 s, so the end clock reads 00:06. Only 1500 ms have
        // passed, less than one 3 s frame.
        assertEquals("00:06", text(preview, R.id.tvTime));
        assertEquals("00:06", text(preview, R.id.tvEndTime));
    }

    @Test
    public void backClosesTheSheetThenAsksAndGoBackCancelsTheSlideshow() {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ibAddDuration).performClick();
        // The first back press closes the open sheet rather than leaving the screen.
        idle(300);
        preview.onBackPressed();
        idle(300);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(preview.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        // Dragged down to its peek, the sheet leaves the edit bar hidden; back brings the bar back.
        preview.findViewById(R.id.ibAddDuration).performClick();
        idle(300);
        // Forcing the peek state by hand stands in for a drag down.
        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        idle(300);
        preview.onBackPressed();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.llEdit).getVisibility());
        // With no sheet left to close, back asks for confirmation instead of finishing at once.
        preview.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Are you sure ?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming drops the picked images and sets the static cancel flag before the screen
        // finishes.
        assertTrue(MyApplication.imageUris.isEmpty());
        assertTrue(MyApplication.creationCancelled);
        assertTrue(preview.isFinishing());
        // Once the screen is gone its playback loop stops.
        assertFalse(preview.playback.stopped);
        controller.pause().stop().destroy();
        int frame = preview.currentFrame;
        // 5000 ms covers more than two 2 s frames, so a loop still running after destroy would
        // have changed currentFrame.
        idle(5000);
        assertEquals(frame, preview.currentFrame);
    }

    @Test
    public void musicChosenInTheSongEditorPlaysInThePreview() throws Exception {
        // Written into the audio folder from a one-second sine source, so it is the only row in
        // the song list below.
        File song = Host.make(new File(MediaDirs.audioDir, "song.mp3"), "-f", "lavfi", "-i", "sine=d=1");
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ibAddMusic).performClick();
        Intent request = shadowOf(preview).getNextStartedActivityForResult().intent;
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, request).setup().get();
        idle(100);
        ((RecyclerView) songs.findViewById(R.id.rvMusicList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(songs).clickMenuItem(R.id.menu_done);
        // The result is delivered with no data intent, so the preview must get the chosen song
        // another way than from the result's extras.
        shadowOf(preview).receiveResult(request, shadowOf(songs).getResultCode(), null);
        assertEquals(song.getAbsolutePath(), preview.app.selectedMusic.path);
        // Reads the preview's private player field by reflection and checks that it was switched
        // to the chosen song and is playing.
        MediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void addedPhotosJoinTheSlideshow() {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ibAddImages).performClick();
        // Row 2 is photo 2. Picked from the preview, it is added after the two photos already
        // chosen instead of replacing them.
        pick(preview, 2);
        PhotoSelection selection = Robolectric.buildActivity(PhotoSelection.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        shadowOf(selection).clickMenuItem(R.id.menu_done);
        assertEquals(3, MyApplication.selectedImages.size());
        assertEquals(photos[2].getAbsolutePath(), MyApplication.selectedImages.get(2).path);
    }

    @Test
    public void chosenFilterIsMarkedAndTheFilteredSlideshowSaves() throws Exception {
        FilterUtils.FilterType[] types = FilterUtils.FilterType.values();
        java.util.Set<Class<?>> kinds = new java.util.HashSet<>();
        for (FilterUtils.FilterType type : types) {
            kinds.add(FilterUtils.createFilter(RuntimeEnvironment.getApplication(), type).getClass());
        }
        // Each filter type must build a filter of its own class, so no two types share an
        // implementation.
        assertEquals(types.length, kinds.size());
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ibAddSticker).performClick();
        idle(100);
        RecyclerView list = (RecyclerView) preview.findViewById(R.id.colors);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Opening the filter list hides the frame strip that normally takes its place.
        assertEquals(View.GONE, preview.findViewById(R.id.rvFrame1).getVisibility());
        assertEquals(types.length, list.getAdapter().getItemCount());
        ((PreviewActivity.PreviewAdapter.PreviewViewHolder) list.findViewHolderForAdapterPosition(2)).gpuImage.performClick();
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // The chosen filter is kept in PreviewActivity's static fields, which the save path reads.
        assertTrue(PreviewActivity.useFilter);
        assertEquals(types[2], PreviewActivity.currentFilter);
        shadowOf(preview).clickMenuItem(R.id.menu_done);
        preview.fileNameEdit.setText("filtered");
        preview.saveButton.performClick();
        // Lets the save click's queued work start the service before the test looks for it.
        idle(100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CreateVideoService.class.getName(), service.getComponent().getClassName());
        // Runs the service's start command directly; Host.awaitJob then waits for the job to
        // report its status line.
        Robolectric.buildService(CreateVideoService.class, service).create().startCommand(0, 1);
        File video = new File(MediaDirs.albumVideoDir, "filtered.mp4");
        assertEquals("Saved to " + video.getAbsolutePath(), Host.awaitJob());
        // Two photos at 2 s each give about 4 s. Only the length is checked, not whether the
        // colours were filtered.
        assertEquals(4.0, Host.seconds(video), 0.2);
    }

    @Test
    public void saveRefusesAnEmptyNameThenMakesTheVideoWithTheMusic() throws Exception {
        AudioItem music = new AudioItem();
        music.path = Host.make(new File(MediaDirs.audioDir, "song.mp3"), "-f", "lavfi", "-i", "sine=d=1").getAbsolutePath();
        PreviewActivity preview = openPreview();
        // Sets the music directly on the application, skipping the song editor.
        preview.app.setMusic(music);
        shadowOf(preview).clickMenuItem(R.id.menu_done);
        assertTrue(preview.saveDialog.isShowing());
        preview.saveButton.performClick();
        // An empty name only sets an error on the field; no service is queued.
        assertEquals("File name can't be empty", preview.fileNameEdit.getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        preview.fileNameEdit.setText("show");
        preview.saveButton.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent progress = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        // The service is started before the progress screen is built, and the screen must still
        // show the final "Saved to" status.
        Robolectric.buildService(CreateVideoService.class, service).create().startCommand(0, 1);
        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class, progress).setup().get();
        File video = new File(MediaDirs.albumVideoDir, "show.mp4");
        assertEquals("Saved to " + video.getAbsolutePath(), Host.awaitJob());
        assertEquals("Saved to " + video.getAbsolutePath(), screen.statusText.getText().toString());
        assertEquals(4.0, Host.seconds(video), 0.2);
        // The pattern accepts the two stream types in either order, separated by whitespace, so
        // the file must hold one video stream and one audio stream.
        assertTrue(Host.probe(video, "stream=codec_type").matches("(?s)(video\\s+audio|audio\\s+video)\\s*"));
    }
}
