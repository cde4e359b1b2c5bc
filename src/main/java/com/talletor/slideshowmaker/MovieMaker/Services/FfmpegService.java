package com.talletor.slideshowmaker.MovieMaker.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talletor.slideshowmaker.MovieMaker.MyApplication;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A service that turns its input into a new file with the ffmpeg program, on its own thread, and
 * reports how far it got, which ProgressActivity shows.
 */
public abstract class FfmpegService extends Service {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");
    // Clips and photos are brought to this size before they are joined.
    private static final String SIZE = "1280:720";

    /** How far the running job is, in percent of MyApplication.getDuration(). */
    public static volatile int progress;
    /** Null while the job runs; then where the file was saved, or that it was not. */
    public static volatile String result;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        run(arguments(), output(intent.getStringExtra("name")), new Runnable() {
            public void run() {
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    /** The file written under the name typed in the save dialog. */
    protected abstract File output(String name);

    /** ffmpeg's arguments before the output file. */
    protected abstract List<String> arguments();

    /** A filter that brings inputs 0 to count-1 to one size and joins them into [v] (and [a]). */
    static String concatFilter(int count, boolean audio) {
        StringBuilder filter = new StringBuilder();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < count; i++) {
            filter.append("[").append(i).append(":v]scale=").append(SIZE).append(":force_original_aspect_ratio=decrease,pad=")
                    .append(SIZE).append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30,format=yuv420p[v").append(i).append("];");
            joined.append("[v").append(i).append("]").append(audio ? "[" + i + ":a]" : "");
        }
        return filter.append(joined).append("concat=n=").append(count).append(":v=1:a=").append(audio ? "1[v][a]" : "0[v]").toString();
    }

    /** Runs ffmpeg with these arguments on its own thread to write output, then runs onEnd. */
    public static void run(final List<String> arguments, final File output, final Runnable onEnd) {
        progress = 0;
        result = null;
        final int duration = MyApplication.getInstance().getDuration();
        new Thread() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    output.getParentFile().mkdirs();
                    List<String> command = new ArrayList<>();
                    command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
                    command.add("-y");
                    command.addAll(arguments);
                    command.add(output.getAbsolutePath());
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
                    while (scanner.hasNext()) {
                        Matcher time = TIME.matcher(scanner.next());
                        if (time.find() && duration > 0) {
                            double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60 + Double.parseDouble(time.group(3));
                            progress = (int) Math.min(100, seconds * 100000 / duration);
                        }
                    }
                    saved = process.waitFor() == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (saved) {
                    progress = 100;
                } else {
                    output.delete();
                }
                result = saved ? "Saved to " + output.getAbsolutePath() : "Could not save the file";
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        }.start();
    }
}
