package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talletor.videoEditor.shortenvideos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFirstTest {
    @Test
    public void opens() {
        AppFirst activity = Robolectric.setupActivity(AppFirst.class);
        System.out.println("DBG " + activity.findViewById(R.id.editor) + " " + activity.findViewById(R.id.videoaudio) + " " + activity.isFinishing() + " " + activity.getWindow().getDecorView().findViewById(android.R.id.content));
        assertEquals("Video to MP3", ((TextView) activity.findViewById(R.id.videoaudio).findViewById(R.id.txteditor)).getText().toString());
    }
}
