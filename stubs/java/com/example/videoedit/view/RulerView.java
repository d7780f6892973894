// Stand-in for the maker's edit module (com.example.videoedit): a horizontal ruler of values min..max in 0.1 steps, dragged to pick a value.
package com.example.videoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class RulerView extends View {
    public interface OnChooseResulterListener {
        void onScrollResult(String result);
        void onEndResult(String result);
    }

    private final float step; // pixels per 0.1
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0, max = 10, value = 1, lastX;
    private OnChooseResulterListener listener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        step = 10 * d;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(d);
        paint.setTextSize(12 * d);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMinScale(float min) { this.min = min; setValue(value); }

    public void setMaxScale(float max) { this.max = max; setValue(value); }

    public void setOnChooseResulterListener(OnChooseResulterListener l) { listener = l; }

    /** Picks a value (snapped to 0.1, kept in min..max) and reports it through onEndResult. */
    public void setCurrentScale(float scale) {
        setValue(scale);
        if (listener != null) listener.onEndResult(text());
    }

    private void setValue(float v) {
        value = Math.round(Math.max(min, Math.min(max, v)) * 10) / 10f;
        invalidate();
    }

    private String text() { return String.format(Locale.US, "%.1f", value); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                value = Math.max(min, Math.min(max, value - (e.getX() - lastX) / step * 0.1f));
                lastX = e.getX();
                invalidate();
                if (listener != null) listener.onScrollResult(text());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setCurrentScale(value);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, h = getHeight();
        int first = Math.round(min * 10), last = Math.round(max * 10);
        for (int i = first; i <= last; i++) {
            float x = cx + (i / 10f - value) / 0.1f * step;
            if (x < 0 || x > getWidth()) continue;
            boolean major = i % 5 == 0;
            canvas.drawLine(x, 0, x, h * (major ? 0.4f : 0.2f), paint);
            if (major) canvas.drawText(String.format(Locale.US, "%.1f", i / 10f), x, h * 0.4f + paint.getTextSize(), paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(cx, 0, cx, h * 0.6f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text(), cx, h - paint.descent(), paint);
    }
}
