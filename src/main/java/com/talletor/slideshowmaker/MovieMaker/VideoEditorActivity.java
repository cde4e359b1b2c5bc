/*
 * Plays the stored video, and on save checks the name and the start and end fields. It then stores
 * the clip's length as the duration used for progress and calls FfmpegService.run directly,
 * without a service, to write galleryVideoDir/name.mp4. Finally it opens ProgressActivity, which
 * polls the same static progress, and closes itself; the job's thread keeps running.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.talletor.slideshowmaker.MovieMaker.Services.FfmpegService;
import com.talletor.slideshowmaker.MovieMaker.storage.MediaDirs;
import com.talletor.videoEditor.shortenvideos.R;

import java.io.File;
import java.util.Arrays;

/** Shows the picked video and saves the part between a start and an end, in seconds, under a name. */
public class VideoEditorActivity extends AppCompatActivity {
    VideoView videoView;
    EditText startEdit, endEdit, nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        videoView = (VideoView) findViewById(R.id.video);
        startEdit = (EditText) findViewById(R.id.start);
        endEdit = (EditText) findViewById(R.id.end);
        nameEdit = (EditText) findViewById(R.id.savefile);
        videoView.setVideoPath(MyApplication.getInstance().getVideoPath());
        videoView.start();
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    void save() {
        String name = nameEdit.getText().toString();
        if (name.equals("")) {
            nameEdit.setError("Please Enter Name");
            return;
        }
        // The 0 prefix lets an empty field parse as 0 and .5 as 0.5; text that is not a number
        // throws NumberFormatException.
        float start = Float.parseFloat("0" + startEdit.getText());
        float end = Float.parseFloat("0" + endEdit.getText());
        if (end <= start) {
            endEdit.setError("The end must come after the start");
            return;
        }
        videoView.pause();
        MyApplication.getInstance().setDuration(Math.round((end - start) * 1000));
        // -ss before -i seeks the input and -t limits the output, so start 3 and end 10 keep a
        // 7-second clip, with 7000 ms stored as the duration above. onEnd is null because no
        // service needs stopping.
        FfmpegService.run(Arrays.asList("-ss", String.valueOf(start), "-i", MyApplication.getInstance().getVideoPath(),
                "-t", String.valueOf(end - start), "-c:v", "mpeg4", "-q:v", "3", "-c:a", "aac"),
                new File(MediaDirs.galleryVideoDir, name + ".mp4"), null);
        // The extra only sets ProgressActivity's title.
        startActivity(new Intent(this, ProgressActivity.class).putExtra("service", "VideoEditor"));
        finish();
    }
}
