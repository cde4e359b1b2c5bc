/*
 * Shows a MusicFragment as the whole screen, with only the done item from the shared selection
 * menu. Done returns RESULT_OK with no data attached.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.talletor.slideshowmaker.MovieMaker.fragment.MusicFragment;
import com.talletor.videoEditor.shortenvideos.R;

/** Picks the slideshow's music from the saved mp3s; done hands the chosen track back. */
public class SongEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MusicFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        // menu_selection also holds a clear item, which this screen drops.
        menu.removeItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
