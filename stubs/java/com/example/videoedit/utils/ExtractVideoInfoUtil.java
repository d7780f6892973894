// Stand-in for the maker's edit module (com.example.videoedit): opens a video for metadata reads.
package com.example.videoedit.utils;

import android.media.MediaMetadataRetriever;

public class ExtractVideoInfoUtil {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public ExtractVideoInfoUtil(String path) {
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
