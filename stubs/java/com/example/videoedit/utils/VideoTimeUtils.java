// Stand-in for the maker's edit module (com.example.videoedit): timestamps for output file names.
package com.example.videoedit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoTimeUtils {
    /** Current local time as a yyyyMMddHHmmss number, e.g. 20240131235959. */
    public static long currentDateParserLong() {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
    }
}
