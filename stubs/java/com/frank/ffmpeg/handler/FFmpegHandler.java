// Stand-in for FFmpegAndroid's FFmpegHandler: runs the machine's ffmpeg.
package com.frank.ffmpeg.handler;

import com.frank.ffmpeg.listener.OnHandleListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegHandler {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * The handler argument is ignored in this stub, while the library's FFmpegHandler posts its
     * begin, progress and end messages through it; here the listener is called directly on the
     * thread that runs executeSync.
     */
    public FFmpegHandler(android.os.Handler handler) {
    }

    /** Runs ffmpeg with cmd (cmd[0] "ffmpeg") and blocks until it exits; listener may be null. */
    public int executeSync(String[] cmd, OnHandleListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList(cmd));
        if (args.isEmpty() || !args.get(0).equals("ffmpeg")) args.add(0, "ffmpeg");
        double limit = 0;
        for (int i = 1; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("-nr")) args.set(i, "-noise_reduction"); // ffmpeg 5.1 knows only the long name
            if (a.equals("-t") && i + 1 < args.size()) limit = seconds(args.get(i + 1));
        }
        args.addAll(1, Arrays.asList("-y", "-nostdin", "-nostats", "-progress", "pipe:1"));
        if (listener != null) listener.onBegin();
        int code = -1;
        String last = "";
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            double total = limit;
            boolean seen = false;
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = DURATION.matcher(line);
                if (!seen && m.find()) {
                    seen = true;
                    double d = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
                    if (total <= 0 || d < total) total = d;
                } else if (line.startsWith("out_time_us=") || line.equals("progress=end")) {
                    if (listener != null && total > 0) {
                        double done = line.equals("progress=end") ? total : seconds(line.substring(12)) / 1e6;
                        listener.onProgress((int) Math.max(0, Math.min(100, done * 100 / total)), (int) (total * 1000));
                    }
                } else if (!line.matches("[a-z_0-9]+=.*")) {
                    last = line;
                    if (listener != null) listener.onMsg(line);
                }
            }
            code = p.waitFor();
        } catch (Exception e) {
            last = String.valueOf(e);
        }
        if (listener != null) listener.onEnd(code, code == 0 ? "success" : last);
        return code;
    }

    private static double seconds(String s) {
        try {
            String[] parts = s.trim().split(":");
            double v = 0;
            for (String x : parts) v = v * 60 + Double.parseDouble(x);
            return v;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
