/*
 * Gives FfmpegService an output under MediaDirs.reverseDir and arguments that play the stored
 * video path backwards: the reverse filter for the picture and areverse for the sound. The result
 * is re-encoded as mpeg4 video with aac audio.
 */
package com.talletor.slideshowmaker.MovieMaker.Services;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Reverse video: the picked video played backwards, picture and sound, as reverseDir/name.mp4. */
public class ReverseVideoSer extends FfmpegService {

    @Override
    protected File output(String name) {
        return new File(MediaDirs.reverseDir, name + ".mp4");
    }

    @Override
    protected List<String> arguments() {
        return Arrays.asList("-i", MyApplication.getInstance().getVideoPath(), "-vf", "reverse", "-af", "areverse",
                "-c:v", "mpeg4", "-q:v", "3", "-c:a", "aac");
    }
}
