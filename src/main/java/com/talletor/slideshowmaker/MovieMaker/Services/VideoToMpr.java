/*
 * Gives FfmpegService an mp3 output under MediaDirs.audioDir. The arguments drop the picture with
 * -vn and encode the sound of the stored video path with LAME at variable quality 4.
 */
package com.talletor.slideshowmaker.MovieMaker.Services;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Video to MP3: the sound of the picked video, as audioDir/name.mp3. */
public class VideoToMpr extends FfmpegService {

    @Override
    protected File output(String name) {
        return new File(MediaDirs.audioDir, name + ".mp3");
    }

    @Override
    protected List<String> arguments() {
        return Arrays.asList("-i", MyApplication.getInstance().getVideoPath(), "-vn", "-c:a", "libmp3lame", "-q:a", "4");
    }
}
