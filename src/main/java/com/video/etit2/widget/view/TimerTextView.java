/*
 * Recording clock: startTimer shows 00:00 and counts up mm:ss once a second until stopTimer.
 */
package com.video.etit2.widget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class TimerTextView extends AppCompatTextView {
    /**
     * Bound to the main looper, so every tick sets the text on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            show();
            // Reposts itself each second until removeCallbacks stops the chain.
            handler.postDelayed(this, 1000);
        }
    };

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Removing first stops a repeated start from running two chains that would count twice a
        // second.
        handler.removeCallbacks(tick);
        seconds = 0;
        show();
        handler.postDelayed(tick, 1000);
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        // Minutes are not wrapped: 3725 seconds show "62:05".
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain when the view leaves the window.
        handler.removeCallbacks(tick);
    }
}
