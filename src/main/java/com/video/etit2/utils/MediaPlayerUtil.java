/*
 * Plays one audio file with MediaPlayer for the audio-extract preview.
 */
package com.video.etit2.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerUtil {
    /**
     * Null before startMusic and after release; every other method checks for null and then
     * returns false or 0, or does nothing.
     */
    private MediaPlayer mediaPlayer;

    /** The context is not needed; callers pass null. */
    public MediaPlayerUtil(Context context) {
    }

    public boolean isPlayerNull() {
        return mediaPlayer == null;
    }

    /** Prepares the file asynchronously; onPrepared decides when to start. */
    public void startMusic(String path, MediaPlayer.OnPreparedListener onPrepared, MediaPlayer.OnCompletionListener onCompletion) {
        // Releasing first means a repeated startMusic drops the previous player instead of keeping
        // two.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(onPrepared);
        mediaPlayer.setOnCompletionListener(onCompletion);
        // If setDataSource or prepareAsync throws, the error is only printed; the player stays set
        // but unprepared, and onPrepared is not called.
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rePlayMusic() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // Duration in milliseconds, 0 with no player.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null) mediaPlayer.seekTo(ms);
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling after release marks that no player exists, so isPlayerNull turns true.
            mediaPlayer = null;
        }
    }
}
