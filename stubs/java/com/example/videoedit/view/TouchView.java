// Stand-in for the maker's edit module (com.example.videoedit): a sticker view dragged by touch that reports when its centre leaves set limits.
package com.example.videoedit.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class TouchView extends View {
    public interface OnLimitsListener {
        void OnOutLimits(float dx, float dy);
        void OnInnerLimits(float dx, float dy);
    }

    public interface OnTouchListener {
        void onDown(TouchView view, MotionEvent event);
        void onMove(TouchView view, MotionEvent event);
        void onUp(TouchView view, MotionEvent event);
    }

    private int minX = Integer.MIN_VALUE, maxX = Integer.MAX_VALUE, minY = Integer.MIN_VALUE, maxY = Integer.MAX_VALUE;
    private float lastX, lastY;
    private OnLimitsListener limitsListener;
    private OnTouchListener touchListener;

    public TouchView(Context context) { super(context); }

    public void setLimitsX(int min, int max) { minX = min; maxX = max; }

    public void setLimitsY(int min, int max) { minY = min; maxY = max; }

    public void setOnLimitsListener(OnLimitsListener l) { limitsListener = l; }

    public void setOnTouchListener(OnTouchListener l) { touchListener = l; }

    /** True when the view's centre (in its parent) lies outside the limits. */
    public boolean isOutLimits() {
        float cx = getX() + getWidth() / 2f, cy = getY() + getHeight() / 2f;
        return cx < minX || cx > maxX || cy < minY || cy > maxY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getRawX();
                lastY = e.getRawY();
                if (touchListener != null) touchListener.onDown(this, e);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getRawX() - lastX, dy = e.getRawY() - lastY;
                lastX = e.getRawX();
                lastY = e.getRawY();
                setX(getX() + dx);
                setY(getY() + dy);
                if (touchListener != null) touchListener.onMove(this, e);
                if (limitsListener != null) {
                    if (isOutLimits()) limitsListener.OnOutLimits(dx, dy);
                    else limitsListener.OnInnerLimits(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) touchListener.onUp(this, e);
                break;
        }
        return true;
    }
}
