// Stand-in for the maker's base library (com.viterbi.common): app folders and saving to the album.
package com.viterbi.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VtbFileUtil {
    public static String getBaseFilePath(Context context, String dir) {
        File f = new File(context.getExternalFilesDir(null), dir);
        f.mkdirs();
        return f.getAbsolutePath();
    }

    public static void saveVideoToAlbum(Context context, String path) {
        File src = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File dst = new File(dir, src.getName());
        try {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LogUtil.e("VtbFileUtil", "save failed: " + e);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{dst.getAbsolutePath()}, null, null);
    }
}
