// Stand-in for the VideoProcessor library: re-encodes a video with the machine's ffmpeg.
package com.hw.videoprocessor;

import android.content.Context;

import com.frank.ffmpeg.handler.FFmpegHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoProcessor {
    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input, output;
        private int bitrate, outWidth, outHeight, frameRate;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /** H.264 at the given bitrate (bits/s), size (rounded down to even) and frame rate (0 keeps the source's), AAC audio; blocks. */
        public void process() throws Exception {
            List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-i", input, "-c:v", "libx264", "-preset", "veryfast",
                    "-pix_fmt", "yuv420p", "-c:a", "aac"));
            if (bitrate > 0) cmd.addAll(Arrays.asList("-b:v", String.valueOf(bitrate)));
            if (outWidth > 1 && outHeight > 1) cmd.addAll(Arrays.asList("-vf", "scale=" + outWidth / 2 * 2 + ":" + outHeight / 2 * 2));
            if (frameRate > 0) cmd.addAll(Arrays.asList("-r", String.valueOf(frameRate)));
            cmd.add(output);
            // Runs the ffmpeg command line through FFmpegHandler and ignores the context given to
            // processor. The VideoProcessor library instead re-encodes with Android's MediaCodec.
            int code = new FFmpegHandler(null).executeSync(cmd.toArray(new String[0]), null);
            if (code != 0) throw new Exception("ffmpeg exited with " + code);
        }
    }
}
