/*
 * Gives FfmpegService one -i per path in MyApplication's video list, so list order becomes play
 * order in the merged file. It adds a concatFilter with audio, which scales each input to one size
 * and joins them into the [v] and [a] streams. That filter reads input i's sound as i:a, so each
 * input is expected to have a sound stream.
 */
package com.talletor.slideshowmaker.MovieMaker.Services;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video merger: the picked videos one after another, brought to one size, as mergeDir/name.mp4. */
public class VideoMerger extends FfmpegService {

    @Override
    protected File output(String name) {
        return new File(MediaDirs.mergeDir, name + ".mp4");
    }

    @Override
    protected List<String> arguments() {
        ArrayList<String> videos = MyApplication.getInstance().getVideoList();
        List<String> arguments = new ArrayList<>();
        for (String video : videos) {
            arguments.addAll(Arrays.asList("-i", video));
        }
        arguments.addAll(Arrays.asList("-filter_complex", concatFilter(videos.size(), true), "-map", "[v]", "-map", "[a]",
                "-c:v", "mpeg4", "-q:v", "3", "-c:a", "aac"));
        return arguments;
    }
}
