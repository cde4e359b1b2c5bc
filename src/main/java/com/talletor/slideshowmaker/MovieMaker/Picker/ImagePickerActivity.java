/*
 * Queries the media store for each item under contentUri(), newest first, and keeps full paths and
 * file names in two parallel lists, so list row i always names paths.get(i). Done gathers the
 * checked positions in row order. finishWith then wraps each path as a Uri and returns the list as
 * image_uris with RESULT_OK. A subclass can override contentUri() and finishWith to list other
 * media or return the pick another way.
 */
package com.talletor.slideshowmaker.MovieMaker.Picker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talletor.videoEditor.shortenvideos.R;

import java.io.File;
import java.util.ArrayList;

/** Picks several of the device's images; returns them as image_uris. */
public class ImagePickerActivity extends AppCompatActivity {
    private ListView list;
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title extra is optional; without it the activity keeps its default title.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        ArrayList<String> names = new ArrayList<>();
        // Only the DATA column is requested, so getString(0) is the file path. Sorting by
        // DATE_ADDED descending puts the newest files first.
        Cursor cursor = getContentResolver().query(contentUri(), new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
            names.add(new File(cursor.getString(0)).getName());
        }
        cursor.close();
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        setContentView(list);
    }

    /** Where the media to pick from are listed. */
    protected Uri contentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /** Hands the chosen paths back. */
    protected void finishWith(ArrayList<String> chosen) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : chosen) {
            // Uri.parse on a plain file path gives a Uri with no scheme, whose path is that file
            // path.
            uris.add(Uri.parse(path));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("image_uris", uris));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear) {
            // clearChoices drops the checks, and requestLayout makes the visible rows redraw
            // without them.
            list.clearChoices();
            list.requestLayout();
        } else if (item.getItemId() == R.id.menu_done) {
            ArrayList<String> chosen = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                // Positions that were never checked read as false. If nothing is checked, an empty
                // list is still returned with RESULT_OK.
                if (checked.get(i)) {
                    chosen.add(paths.get(i));
                }
            }
            finishWith(chosen);
        }
        return super.onOptionsItemSelected(item);
    }
}
