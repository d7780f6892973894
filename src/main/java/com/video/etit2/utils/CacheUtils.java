/*
 * Size and clearing of the app's internal and external cache folders.
 */
package com.video.etit2.utils;

import android.content.Context;

import java.io.File;

/**
 * Walks each cache folder recursively: size adds up file lengths, and clear deletes children
 * depth-first so a folder is empty before its own delete is tried. A null or missing folder counts
 * as size 0, and clear skips it.
 */
public class CacheUtils {

    public static String getTotalCacheSize(Context context) throws Exception {
        return VTBStringUtils.formetFileSize(size(context.getCacheDir()) + size(context.getExternalCacheDir()));
    }

    /** Deletes what the cache folders hold, keeping the folders. */
    public static void clearAllCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long size(File f) {
        if (f == null || !f.exists()) return 0;
        if (f.isFile()) return f.length();
        long sum = 0;
        File[] files = f.listFiles();
        // listFiles returns null for a folder it cannot read, which then counts as empty.
        if (files != null) for (File c : files) sum += size(c);
        return sum;
    }

    private static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File c : files) {
            clear(c);
            // Children are cleared first because File.delete fails on a non-empty folder.
            c.delete();
        }
    }
}
