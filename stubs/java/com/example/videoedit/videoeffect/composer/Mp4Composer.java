// Stand-in for the maker's edit module (com.example.videoedit): exports a video through ffmpeg with a filter chain; callbacks arrive on the main thread.
package com.example.videoedit.videoeffect.composer;

import android.os.Handler;
import android.os.Looper;

import com.example.videoedit.videoeffect.FillMode;
import com.example.videoedit.videoeffect.filter.GlFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);
        void onCompleted();
        void onCanceled();
        void onFailed(Exception exception);
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");
    private final String src, dest;
    private final Handler main = new Handler(Looper.getMainLooper());
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private GlFilter filter;
    private boolean mute, flipH, flipV;
    private Listener listener;
    private Process process;
    private boolean canceled, finished;

    public Mp4Composer(String src, String dest) {
        this.src = src;
        this.dest = dest;
    }

    public Mp4Composer fillMode(FillMode fillMode) { this.fillMode = fillMode; return this; }
    public Mp4Composer filter(GlFilter filter) { this.filter = filter; return this; }
    public Mp4Composer mute(boolean mute) { this.mute = mute; return this; }
    public Mp4Composer flipHorizontal(boolean flip) { flipH = flip; return this; }
    public Mp4Composer flipVertical(boolean flip) { flipV = flip; return this; }
    public Mp4Composer listener(Listener listener) { this.listener = listener; return this; }

    private List<String> command() {
        List<String> vf = new ArrayList<>();
        String f = filter == null ? null : filter.getFfmpegFilter();
        if (f != null) vf.add(f);
        if (flipH) vf.add("hflip");
        if (flipV) vf.add("vflip");
        vf.add("format=yuv420p");
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-i", src, "-vf", String.join(",", vf),
                "-c:v", "libx264", "-preset", "veryfast"));
        if (mute) cmd.add("-an");
        else cmd.addAll(List.of("-c:a", "aac"));
        cmd.add(dest);
        return cmd;
    }

    public Mp4Composer start() {
        List<String> cmd = command();
        new Thread(() -> {
            Exception error = null;
            try {
                synchronized (this) {
                    if (canceled) return;
                    process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                }
                double total = 0;
                Scanner in = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
                while (in.hasNext()) {
                    String line = in.next();
                    Matcher m = DURATION.matcher(line);
                    if (total == 0 && m.find()) total = seconds(m);
                    m = TIME.matcher(line);
                    if (total > 0 && m.find()) {
                        double p = Math.min(1, seconds(m) / total);
                        post(() -> listener.onProgress(p));
                    }
                }
                int code = process.waitFor();
                if (code != 0) error = new Exception("ffmpeg exited with " + code);
            } catch (Exception e) {
                error = e;
            }
            synchronized (this) {
                if (canceled) return;
                finished = true;
            }
            Exception e = error;
            post(() -> { if (e == null) listener.onCompleted(); else listener.onFailed(e); });
        }, "Mp4Composer").start();
        return this;
    }

    /** Stops a running export and reports onCanceled; does nothing once it has ended. */
    public void cancel() {
        synchronized (this) {
            if (canceled || finished) return;
            canceled = true;
            if (process != null) process.destroy();
        }
        post(() -> listener.onCanceled());
    }

    private void post(Runnable r) {
        if (listener != null) main.post(r);
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
