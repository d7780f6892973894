/*
 * Wraps an ExoPlayer for the preview screens: loads one local file, plays, pauses, seeks and
 * changes speed. A listener hears the duration once the file is ready and the position every
 * 200 ms while it plays.
 */
package com.video.etit2.ui.mime.crop;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.io.File;

/**
 * Owns one ExoPlayer and a main-looper Handler, and the player's listener drives a repeating tick
 * that reports progress. When playing starts the tick is posted at once and then reposts itself
 * while the player still plays; when playing stops it is removed. The first STATE_READY reports
 * the duration once. The listener is read at callback time, so it must be set before the file
 * becomes ready to hear that report; release ends both the tick and the player.
 */
public class VideoPlayer {
    private final ExoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressUpdateListener listener;
    /**
     * Cleared on the first STATE_READY, so later ready states after seeks or buffering report
     * nothing.
     */
    private boolean firstReady = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onProgressUpdate(player.getCurrentPosition(), player.getDuration(), player.getBufferedPosition());
            }
            // Stops reposting once playback stops; onIsPlayingChanged also removes any pending
            // tick.
            if (player.isPlaying()) {
                handler.postDelayed(this, 200);
            }
        }
    };

    public VideoPlayer(Context context) {
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && firstReady) {
                    firstReady = false;
                    if (listener != null) {
                        listener.onFirstTimeUpdate(player.getDuration(), player.getCurrentPosition());
                    }
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Removing first keeps a single tick chain, so repeated play calls don't multiply
                // updates.
                handler.removeCallbacks(tick);
                if (isPlaying) {
                    handler.post(tick);
                }
            }
        });
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void initMediaSource(Context context, String path) {
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        // prepare starts loading; nothing plays until play(true) sets playWhenReady.
        player.prepare();
    }

    public void play(boolean play) {
        player.setPlayWhenReady(play);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void setSpeed(float speed) {
        player.setPlaybackParameters(new PlaybackParameters(speed));
    }

    public void setUpdateListener(OnProgressUpdateListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Pending ticks are dropped before the player is released, so none reads it afterwards.
        handler.removeCallbacks(tick);
        player.release();
    }

    public interface OnProgressUpdateListener {
        void onFirstTimeUpdate(long duration, long currentPosition);

        void onProgressUpdate(long currentPosition, long duration, long bufferedPosition);
    }
}
