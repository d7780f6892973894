// Stand-in for FFmpegAndroid's OnHandleListener: callbacks of one ffmpeg run.
package com.frank.ffmpeg.listener;

public interface OnHandleListener {
    void onBegin();

    void onMsg(String msg);

    /** progress in percent (0..100) of the expected output duration, duration in ms. */
    void onProgress(int progress, int duration);

    void onEnd(int resultCode, String resultMsg);
}
