/*
 * Copies a saved video into the shared Movies folder and lets the media scanner index it.
 */
package com.video.etit2.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MyFileUtils {

    /** Returns the copy's path, or null when the copy failed. */
    public static String saveVideoToAlbum(Context context, String path) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            File out = new File(dir, new File(path).getName());
            Files.copy(new File(path).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MediaScannerConnection.scanFile(context, new String[]{out.getAbsolutePath()}, null, null);
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
