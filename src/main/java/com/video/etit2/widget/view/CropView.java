/*
 * Frame drawn over the video preview to mark the watermark area, in view pixels. It starts
 * centred at a third of the view; dragging inside moves it, dragging near a corner resizes it.
 */
package com.video.etit2.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropView extends View {
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    /**
     * While false, nothing is drawn and onTouchEvent returns false, so touches pass through.
     */
    private boolean showCrop;
    /** 0 = none, 1 = move, 2..5 = corner left-top, right-top, left-bottom, right-bottom. */
    private int mode;
    /**
     * Touch point of the previous event; move mode shifts the frame by the change from it.
     */
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setShowCrop(boolean show) {
        showCrop = show;
        invalidate();
    }

    public float getCropX() { return rect.left; }
    public float getCropY() { return rect.top; }
    public float getCropW() { return rect.width(); }
    public float getCropH() { return rect.height(); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped so the frame never collapses to zero.
        if (w == 0 || h == 0) return;
        if (oldw == 0 || oldh == 0 || rect.isEmpty()) {
            // On the first real size, or with no frame yet, the frame takes the middle third on
            // each axis, so 900 by 600 gives (300, 200) to (600, 400).
            rect.set(w / 3f, h / 3f, w * 2 / 3f, h * 2 / 3f);
        } else {
            // Later size changes scale the frame by the same ratios, so a width going from 900 to
            // 450 halves left and right.
            float sx = (float) w / oldw, sy = (float) h / oldh;
            rect.set(rect.left * sx, rect.top * sy, rect.right * sx, rect.bottom * sy);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showCrop) canvas.drawRect(rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!showCrop) return false;
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The grab zone is 24 dp; returning false on a miss means no further events of
                // this gesture come here.
                mode = hit(rect, x, y, 24 * getResources().getDisplayMetrics().density);
                lastX = x;
                lastY = y;
                return mode != 0;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // dx is clamped so the frame stays inside the view: with left at 10 and a drag
                    // of -30, it moves only -10.
                    float dx = Math.max(-rect.left, Math.min(x - lastX, getWidth() - rect.right));
                    float dy = Math.max(-rect.top, Math.min(y - lastY, getHeight() - rect.bottom));
                    rect.offset(dx, dy);
                } else if (mode > 1) {
                    // The minimum side is twice the slop, so after a resize no point can be within
                    // slop of both opposite edges, and hit picks a single corner.
                    float min = 2 * (24 * getResources().getDisplayMetrics().density);
                    // The finger is clamped to the view, so a dragged corner stops at the border.
                    float cx = Math.max(0, Math.min(x, getWidth())), cy = Math.max(0, Math.min(y, getHeight()));
                    if (mode == 2 || mode == 4) rect.left = Math.min(cx, rect.right - min);
                    else rect.right = Math.max(cx, rect.left + min);
                    if (mode == 2 || mode == 3) rect.top = Math.min(cy, rect.bottom - min);
                    else rect.bottom = Math.max(cy, rect.top + min);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                mode = 0;
                return true;
        }
    }

    /**
     * What a touch at (x, y) grabs: 2-5 the top-left, top-right, bottom-left, bottom-right corner
     * within slop, 1 the inside to move, 0 nothing.
     */
    public static int hit(RectF r, float x, float y, float slop) {
        boolean nl = Math.abs(x - r.left) < slop, nr = Math.abs(x - r.right) < slop;
        boolean nt = Math.abs(y - r.top) < slop, nb = Math.abs(y - r.bottom) < slop;
        // Corners are checked before the inside, so a touch near a corner means resize even inside
        // the frame; with (100,100,300,300) and slop 24, (110,90) gives 2, (200,200) gives 1 and
        // (350,200) gives 0.
        if (nl && nt) return 2;
        if (nr && nt) return 3;
        if (nl && nb) return 4;
        if (nr && nb) return 5;
        return r.contains(x, y) ? 1 : 0;
    }
}
