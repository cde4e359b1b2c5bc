/*
 * Checks the saved-files screen SaveItems and the video editor end to end, using media that Host
 * makes with ffmpeg. copy() places files in the MediaDirs folders with set modification times.
 * KeptCursors records each cursor the media index hands out, so the test can check they are
 * closed. tab(), grid() and rows() switch the pager, force a layout and read each row's text. The
 * editor tests pick a six-second video through the main screen, fill the start, end and name
 * fields, press save, and then read the result back from the Edited tab.
 */
package com.talletor.slideshowmaker.MovieMaker;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.Services.FfmpegService;
import com.talletor.slideshowmaker.MovieMaker.fragment.*;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.MediaIndexProvider;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {
    /**
     * Shared by pickAndEdit and saveItems so that both go through one main screen; saveItems
     * builds a new one only when none exists yet.
     */
    AppFirst main;

    @Before
    public void setUp() {
        Host.setUp();
    }

    /** The media index, keeping each cursor it hands out. */
    public static class KeptCursors extends MediaIndexProvider {
        /**
         * Static because Robolectric creates the provider instance, so the test reads the cursors
         * through the class.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor is recorded before it is returned, so the check below sees exactly what
            // the fragments got.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    // Each tab lists its own folder newest first, or its empty view; a tap plays the video.
    @Test
    public void tabsListTheirFolders() throws Exception {
        File v = Host.video(new File(Host.STORAGE, "Movies/v.mp4"), "64x48", "red");
        File a = Host.make(new File(Host.STORAGE, "a.mp3"), "-f", "lavfi", "-i", "sine=d=1");
        // The times run 1, 3, 2 minutes for old, new and mid. The newest-first order new, mid, old
        // therefore differs from both name order and insertion order.
        copy(v, MediaDirs.albumVideoDir, "old.mp4", 1);
        copy(v, MediaDirs.albumVideoDir, "new.mp4", 3);
        copy(v, MediaDirs.albumVideoDir, "mid.mp4", 2);
        copy(v, MediaDirs.bucketVideoDir, "back.mp4", 1);
        copy(v, MediaDirs.galleryVideoDir, "cut1.mp4", 1);
        copy(v, MediaDirs.galleryVideoDir, "cut2.mp4", 2);
        copy(a, MediaDirs.musicDir, "b.mp3", 1);
        // a.wav has the newest time, yet the music tab shows only the three .mp3 files, and in
        // name order rather than time order.
        copy(a, MediaDirs.musicDir, "a.wav", 4);
        copy(a, MediaDirs.musicDir, "a.mp3", 2);
        copy(a, MediaDirs.musicDir, "c.mp3", 3);
        // Registered after the files exist, under the same "media" authority, so every tab's query
        // goes through KeptCursors.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        SaveItems saved = saveItems();
        assertEquals(asList("Slideshows", "Reversed", "Merged", "Edited", "Music"), asList(SaveItems.TITLES));
        RecyclerView grid = grid(tab(saved, 0, VideoAlbumFragment.class), R.id.createvideo);
        assertEquals(asList("new", "mid", "old"), rows(grid, View.NO_ID));
        // Row 1 is mid, so the play intent must point at Slideshows/mid.mp4 through a content URI.
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertTrue(play.getData().getPath().endsWith("Slideshows/mid.mp4"));
        assertEquals(asList("back"), rows(grid(tab(saved, 1, VideoBucketFragment.class), R.id.createvideo), View.NO_ID));
        View merged = tab(saved, 2, VideoFolderFragment.class);
        // Nothing was copied into Merged, so that tab shows its empty view and hides the grid.
        assertEquals(View.VISIBLE, merged.findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.GONE, merged.findViewById(R.id.createvideo).getVisibility());
        View edited = tab(saved, 3, VideoGalleryFragment.class);
        assertEquals(View.GONE, edited.findViewById(R.id.list_empty).getVisibility());
        assertEquals(asList("cut2", "cut1"), rows(grid(edited, R.id.createvideo), View.NO_ID));
        assertEquals(asList("a.mp3", "b.mp3", "c.mp3"), rows(grid(tab(saved, 4, MusicFragment.class), R.id.rvMusicList), R.id.name));
        // Each tab closes the cursor its folder was read from.
        assertEquals(5, KeptCursors.cursors.size());
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    // A picked 6 s video cut from 2 to 5 is saved as a 3 s video in the Edited tab.
    @Test
    public void editorSavesTheCut() throws Exception {
        // On the six-second video, the cut runs from second 2 to second 5.
        VideoEditorActivity editor = pickAndEdit("2", "5", "cut");
        assertEquals(ProgressActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // awaitJob polls FfmpegService.result up to 1200 times at 100 ms, which is two minutes,
        // before failing.
        assertTrue(Host.awaitJob().startsWith("Saved to"));
        File cut = new File(MediaDirs.galleryVideoDir, "cut.mp4");
        // The cut length is 5 − 2 = 3 s. The 0.1 s tolerance allows for how ffprobe reports the
        // container duration.
        assertEquals(3.0, Host.seconds(cut), 0.1);
        assertEquals(asList("cut"), rows(grid(tab(saveItems(), 3, VideoGalleryFragment.class), R.id.createvideo), View.NO_ID));
    }

    // An empty name is refused: an error, no job, no file.
    @Test
    public void editorRefusesAnEmptyName() throws Exception {
        VideoEditorActivity editor = pickAndEdit("2", "5", "");
        // With an empty name the save is refused: the field shows an error, no progress screen
        // starts, and no job or file is produced.
        assertNotNull(editor.nameEdit.getError());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertNull(FfmpegService.result);
        assertFalse(MediaDirs.galleryVideoDir.exists() && MediaDirs.galleryVideoDir.list().length > 0);
    }

    private VideoEditorActivity pickAndEdit(String start, String end, String name) throws Exception {
        // Six colours at one second each make a 6 s video with a tone, sized 160×120.
        File six = Host.video(new File(Host.STORAGE, "Movies/six.mp4"), "160x120", "red", "green", "blue", "yellow", "white", "black");
        main = Robolectric.buildActivity(AppFirst.class).setup().get();
        main.findViewById(R.id.videoeditor).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries the media index URI of the file, the way the system picker returns
        // it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Host.indexed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, six)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), open.getComponent().getClassName());
        // Clearing main's queue means saveItems, which takes main's next started activity, gets
        // the SaveItems intent and not one left over from picking.
        shadowOf(main).clearNextStartedActivities();
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, open).setup().get();
        editor.startEdit.setText(start);
        editor.endEdit.setText(end);
        editor.nameEdit.setText(name);
        editor.findViewById(R.id.save).performClick();
        return editor;
    }

    private SaveItems saveItems() {
        main = main != null ? main : Robolectric.buildActivity(AppFirst.class).setup().get();
        main.findViewById(R.id.savedfiles).performClick();
        return Robolectric.buildActivity(SaveItems.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void copy(File from, File dir, String name, int minute) throws Exception {
        File to = new File(dir, name);
        dir.mkdirs();
        Files.copy(from.toPath(), to.toPath());
        // The time is a fixed base in milliseconds plus minute × 60000; for example, minute 3 adds
        // 180000 ms.
        assertTrue(to.setLastModified(1500000000000L + minute * 60000L));
    }

    private static View tab(SaveItems saved, int i, Class<?> type) {
        saved.pager.setCurrentItem(i);
        // Idling lets the fragment for the new page be created and its view filled before it is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : saved.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // No fragment of the requested type was found among the attached fragments.
        throw new AssertionError(type);
    }

    private static RecyclerView grid(View page, int id) {
        RecyclerView list = (RecyclerView) page.findViewById(id);
        // A RecyclerView has no child rows until it is measured and laid out. A fixed 1000×2000
        // area gives room for every row these tests create.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    // The rows' texts: the TextView of that id, or the row's last child.
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // With NO_ID the row's last child is taken, which in VideoGridAdapter's cells is the
            // title.
            View text = id == View.NO_ID ? row.getChildAt(row.getChildCount() - 1) : row.findViewById(id);
            texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }
}
