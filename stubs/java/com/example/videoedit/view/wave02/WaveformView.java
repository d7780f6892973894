// Stand-in for the maker's edit module (com.example.videoedit): draws a SoundFile02's frame gains as vertical lines across the view; with wrap_content it is 60 dp wide per second of sound.
package com.example.videoedit.view.wave02;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {
    private final Paint paint = new Paint();
    private SoundFile02 soundFile;
    private float[] heights; // 0..1 per frame
    private int lineOffset;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF4081"));
    }

    /** Vertical margin (px) kept free above and below the waveform. */
    public void setLine_offset(int offset) {
        lineOffset = offset;
        invalidate();
    }

    public void setSoundFile(SoundFile02 soundFile) {
        this.soundFile = soundFile;
        heights = null;
        requestLayout();
        invalidate();
    }

    /** Normalises the gains to 0..1 and sets the line width to 1 dp. */
    public void recomputeHeights(float density) {
        if (soundFile == null) return;
        int[] gains = soundFile.getFrameGains();
        int max = 1;
        for (int g : gains) max = Math.max(max, g);
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) heights[i] = gains[i] / (float) max;
        paint.setStrokeWidth(density);
        invalidate();
    }

    /** Milliseconds of sound spread over the view's width (the whole file), 0 with no sound. */
    public int pixelsToMillisecsTotal() {
        if (soundFile == null || soundFile.getSampleRate() == 0) return 0;
        return (int) (soundFile.getNumSamples() * 1000L / soundFile.getSampleRate());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = (int) (pixelsToMillisecsTotal() / 1000f * 60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthSpec) : w,
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (heights == null || heights.length == 0) return;
        float mid = getHeight() / 2f, half = Math.max(0, mid - lineOffset);
        float gap = Math.max(2, paint.getStrokeWidth() * 2);
        for (float x = 0; x < getWidth(); x += gap) {
            float h = heights[Math.min(heights.length - 1, (int) (x * heights.length / getWidth()))] * half;
            canvas.drawLine(x, mid - h, x, mid + h, paint);
        }
    }
}
