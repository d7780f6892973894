/*
 * Date and duration formatting for file names, labels and history records.
 */
package com.video.etit2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VTBTimeUtils {

    /** Stamp for file names, e.g. "20240131235959123" (milliseconds keep quick repeats apart). */
    public static String getNowDate() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static long currentDateParserLong() {
        return System.currentTimeMillis();
    }

    /** "mm:ss", minutes not wrapped, e.g. 65000 gives "01:05". */
    public static String durationToString(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** "HH:mm:ss", e.g. 3725000 gives "01:02:05". */
    public static String millisecondsConvertToHMS(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Formats a duration in ms with the given pattern, e.g. (65000, "mm:ss") gives "01:05". */
    public static String formatDateTime(long ms, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    /** "yyyy-MM-dd HH:mm" of now. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
