/*
 * Copies a saved video into the shared Movies folder and lets the media scanner index it.
 */
package com.video.etit2.utils;

import android.content.Context;

import com.viterbi.common.utils.VtbFileUtil;

public class MyFileUtils {

    public static void saveVideoToAlbum(Context context, String path) {
        VtbFileUtil.saveVideoToAlbum(context, path);
    }
}
