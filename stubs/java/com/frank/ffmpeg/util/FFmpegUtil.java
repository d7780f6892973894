// Stand-in for FFmpegAndroid's FFmpegUtil: builds ffmpeg argument arrays.
package com.frank.ffmpeg.util;

import java.io.File;

public class FFmpegUtil {
    /** Frames of [startSec, startSec+durSec) at frameRate; a directory as out gets out/1.jpg, 2.jpg, ... */
    public static String[] videoToImage(String in, int startSec, int durSec, int frameRate, String out) {
        if (new File(out).isDirectory()) out = out + File.separator + "%d.jpg";
        return new String[]{"ffmpeg", "-ss", String.valueOf(startSec), "-t", String.valueOf(durSec), "-i", in,
                "-an", "-vf", "fps=" + frameRate, out};
    }
}
