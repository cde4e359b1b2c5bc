/*
 * Polls FfmpegService's static progress and result fields every half second on the main thread and
 * shows them as a bar and a line of text. Because it reads only those static fields, it works for
 * any service and for a direct run() call alike. Polling starts in onCreate and must be stopped in
 * onDestroy, since the Runnable reschedules itself.
 */
package com.talletor.slideshowmaker.MovieMaker;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletor.slideshowmaker.MovieMaker.Services.FfmpegService;

/** Shows how far the running service is and, when it ends, where the file was saved. */
public class ProgressActivity extends AppCompatActivity {
    ProgressBar progressBar;
    TextView statusText;
    final Handler handler = new Handler();
    private final Runnable update = new Runnable() {
        public void run() {
            progressBar.setProgress(FfmpegService.progress);
            String result = FfmpegService.result;
            // result stays null while the job runs, so the text shows a percentage such as 42%
            // until the saved path or the failure message replaces it.
            statusText.setText(result != null ? result : FfmpegService.progress + "%");
            // Polling goes on after the job ends, so the final message stays on screen.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service extra names the running service, such as "VideoMerger.class".
        setTitle(String.valueOf(getIntent().getStringExtra("service")).replace(".class", ""));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        statusText = new TextView(this);
        layout.addView(progressBar);
        layout.addView(statusText);
        setContentView(layout);
        handler.post(update);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback ends the loop; otherwise it would keep updating this
        // destroyed activity's views.
        handler.removeCallbacks(update);
        super.onDestroy();
    }
}
