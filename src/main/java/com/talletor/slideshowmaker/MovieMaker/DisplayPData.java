/*
 * Shows the privacy text from a string resource in a padded TextView placed inside a ScrollView.
 * Both views are built in code and the ScrollView becomes the whole screen, so long text can
 * scroll.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletor.videoEditor.shortenvideos.R;

/** The privacy policy. */
public class DisplayPData extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.privacy_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
