package com.talletor.slideshowmaker.MovieMaker;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFirstTest {
    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void makesMedia() throws Exception {
        java.io.File v = Host.video(new java.io.File(Host.STORAGE, "Movies/a.mp4"), "320x240", "red", "blue");
        System.out.println("DBG " + Host.seconds(v) + " " + java.util.Arrays.toString(Host.firstColour(v)) + " " + Host.probe(v, "stream=codec_type").replace("\n", ","));
        assertTrue(v.exists());
    }
}
