// Stand-in for Jay-Goo's RangeSeekBar: a bar with two thumbs selecting [left, right] of 0..100.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    /**
     * The range is fixed at 0..100 in this stub, whereas the library lets callers set it with
     * setRange.
     */
    private static final float MIN = 0, MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float left = MIN, right = MAX;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** In the real library these set pixel bounds; the selection stays in 0..100, so both reset it to the whole bar. */
    public void setProgressLeft(int progressLeft) {
        left = MIN;
        invalidate();
    }

    public void setProgressRight(int progressRight) {
        right = MAX;
        invalidate();
    }

    /** Selects [left, right] (0..100) as a user drag would: onRangeChanged(isFromUser=true), then onStopTrackingTouch. */
    public void setValue(float left, float right) {
        this.left = clamp(Math.min(left, right));
        this.right = clamp(Math.max(left, right));
        invalidate();
        if (listener == null) return;
        listener.onRangeChanged(this, this.left, this.right, true);
        listener.onStopTrackingTouch(this, false);
    }

    private float clamp(float v) {
        return Math.max(MIN, Math.min(MAX, v));
    }

    private float x(float value) {
        return radius + (getWidth() - 2 * radius) * (value - MIN) / (MAX - MIN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x(MIN), cy, x(MAX), cy, paint);
        paint.setColor(Color.rgb(0xF5, 0xC7, 0x2A));
        canvas.drawLine(x(left), cy, x(right), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x(left), cy, radius, paint);
        canvas.drawCircle(x(right), cy, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float v = clamp(MIN + (e.getX() - radius) / Math.max(1, getWidth() - 2 * radius) * (MAX - MIN));
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(v - left) < Math.abs(v - right) || (v < left && left == right);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                // fall through: the press moves the nearer thumb too
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) left = Math.min(v, right);
                else right = Math.max(v, left);
                invalidate();
                if (listener != null) listener.onRangeChanged(this, left, right, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                return true;
        }
        return super.onTouchEvent(e);
    }
}
