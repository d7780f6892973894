// Stand-in for xw.repo's BubbleSeekBar: a float-valued SeekBar (min..max mapped onto integer steps).
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * No bubble is drawn here; the real view shows the value in a bubble above the thumb while
 * dragging.
 */
public class BubbleSeekBar extends FrameLayout {
    private final SeekBar bar;
    private float min = 0, max = 100;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float progress = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String n = attrs.getAttributeName(i);
            // Only bsb_min, bsb_max and bsb_progress take effect here, read as plain numbers; the
            // real view also applies its other bsb_ attributes, such as colours and sections.
            if (!n.startsWith("bsb_")) continue;
            float v = Float.parseFloat(attrs.getAttributeValue(i));
            if (n.equals("bsb_min")) min = v;
            else if (n.equals("bsb_max")) max = v;
            else if (n.equals("bsb_progress")) progress = v;
        }
        bar = new SeekBar(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(BubbleSeekBar.this, getProgress(), getProgressFloat(), fromUser);
            }

            public void onStartTrackingTouch(SeekBar s) {
            }

            public void onStopTrackingTouch(SeekBar s) {
                if (listener == null) return;
                listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgressFloat());
                listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgressFloat(), true);
            }
        });
        apply(min, max, progress);
    }

    private int steps() {
        return Math.max(100, Math.round(max - min));
    }

    private void apply(float min, float max, float progress) {
        this.min = min;
        this.max = Math.max(min, max);
        bar.setMax(steps());
        setProgress(progress);
    }

    public float getMax() {
        return max;
    }

    public int getProgress() {
        return Math.round(getProgressFloat());
    }

    public float getProgressFloat() {
        return max == min ? min : min + (max - min) * bar.getProgress() / steps();
    }

    public void setProgress(float progress) {
        float p = Math.max(min, Math.min(max, progress));
        bar.setProgress(max == min ? 0 : Math.round((p - min) / (max - min) * steps()));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder();
    }

    public class BubbleConfigBuilder {
        private float cMin = min, cMax = max, cProgress = getProgressFloat();

        public BubbleConfigBuilder min(float min) {
            cMin = min;
            return this;
        }

        public BubbleConfigBuilder max(float max) {
            cMax = max;
            return this;
        }

        public BubbleConfigBuilder progress(float progress) {
            cProgress = progress;
            return this;
        }

        public void build() {
            apply(cMin, cMax, cProgress);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
