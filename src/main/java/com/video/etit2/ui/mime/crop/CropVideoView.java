/*
 * Video preview with a crop frame on top. The video is shown centred and scaled to fit; the frame
 * is kept in video pixels. Dragging inside the frame moves it, dragging near a corner resizes it
 * (keeping the aspect ratio when one is fixed).
 */
package com.video.etit2.ui.mime.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.video.etit2.widget.view.CropView;

/**
 * Maps between view pixels and video pixels with one fit scale and centring offsets, recomputed
 * from the current view and video sizes on each use. initBounds must come first: until it sets a
 * non-zero video width, layout leaves the surface alone, drawing shows no frame and touches are
 * refused. A touch is converted into video pixels and picks a mode on ACTION_DOWN, then each
 * ACTION_MOVE moves or resizes the frame. setFixedAspectRatio and setAspectRatio replace the frame
 * through applyRatio, and getCropRect rounds it for the caller.
 */
public class CropVideoView extends FrameLayout {
    private final TextureView textureView;
    private final Paint paint = new Paint();
    private final Paint shade = new Paint();
    /** Crop frame in video pixels. */
    private final RectF crop = new RectF();
    /**
     * Rotated video size in pixels; 0 until initBounds runs, which scale, layout, drawing, touch
     * and applyRatio treat as no video yet.
     */
    private int videoW, videoH;
    private boolean fixed;
    /**
     * Used only while fixed is set; applyRatio and resize divide by these, so neither may be 0
     * then.
     */
    private int ratioX = 1, ratioY = 1;
    /** 0 = none, 1 = move, 2..5 = corner left-top, right-top, left-bottom, right-bottom. */
    private int mode;
    /**
     * Previous touch point in video pixels, so ACTION_MOVE can move the frame by the difference.
     */
    private float lastX, lastY;

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke of 3 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // Half-transparent black that dims the video outside the frame.
        shade.setColor(0x88000000);
    }

    public void setPlayer(ExoPlayer player) {
        player.setVideoTextureView(textureView);
    }

    /** Sets the video size; 90 and 270 degree rotations swap width and height. */
    public void initBounds(int w, int h, int rotation) {
        // For example, a 1920x1080 stream with rotation 90 gives videoW 1080 and videoH 1920; the
        // frame resets to the whole video before any fixed ratio is applied.
        boolean swap = rotation % 180 != 0;
        videoW = swap ? h : w;
        videoH = swap ? w : h;
        crop.set(0, 0, videoW, videoH);
        applyRatio();
        requestLayout();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixed = fixed;
        applyRatio();
    }

    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        applyRatio();
    }

    public Rect getCropRect() {
        return new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
    }

    /** With a fixed ratio the frame becomes the largest centred one of that ratio. */
    private void applyRatio() {
        if (!fixed || videoW == 0) {
            invalidate();
            return;
        }
        // Starts from full width and derives the height: a 1920x1080 video at 1:1 gives h 1920 >
        // 1080, so h becomes 1080 and w 1080, and the frame is (420,0)-(1500,1080).
        float w = videoW, h = w * ratioY / ratioX;
        if (h > videoH) {
            h = videoH;
            w = h * ratioX / ratioY;
        }
        crop.set((videoW - w) / 2, (videoH - h) / 2, (videoW + w) / 2, (videoH + h) / 2);
        invalidate();
    }

    /** View pixels per video pixel. */
    private float scale() {
        // Returns 1 before the video size or the view width is known, which avoids dividing by 0.
        if (videoW == 0 || getWidth() == 0) return 1;
        // Fit-inside scale: a 1080x1920 view showing 1920x1080 video gives min(0.5625, 1.778) =
        // 0.5625.
        return Math.min((float) getWidth() / videoW, (float) getHeight() / videoH);
    }

    private float offX() {
        // Half the unused width, which centres the fitted video horizontally; offY does the same
        // vertically.
        return (getWidth() - videoW * scale()) / 2;
    }

    private float offY() {
        return (getHeight() - videoH * scale()) / 2;
    }

    /** The surface covers only the fitted video area. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (videoW > 0) {
            float s = scale();
            int x = Math.round(offX()), y = Math.round(offY());
            // Runs after the FrameLayout pass so the surface covers only the fitted rectangle;
            // drawing and touch use the same scale and offsets, so the frame lines up with the
            // picture.
            textureView.layout(x, y, x + Math.round(videoW * s), y + Math.round(videoH * s));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the shade and frame lie over the video.
        super.dispatchDraw(canvas);
        if (videoW == 0) return;
        float s = scale(), ox = offX(), oy = offY();
        float l = ox + crop.left * s, t = oy + crop.top * s, r = ox + crop.right * s, b = oy + crop.bottom * s;
        // Four non-overlapping rectangles dim the areas above, below, left and right of the frame
        // before the border is stroked.
        canvas.drawRect(0, 0, getWidth(), t, shade);
        canvas.drawRect(0, b, getWidth(), getHeight(), shade);
        canvas.drawRect(0, t, l, b, shade);
        canvas.drawRect(r, t, getWidth(), b, shade);
        canvas.drawRect(l, t, r, b, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (videoW == 0) return false;
        float s = scale();
        // Finger position converted to video pixels, the space crop is kept in.
        float x = (e.getX() - offX()) / s, y = (e.getY() - offY()) / s;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24 dp hit tolerance is divided by the scale into video pixels, so it keeps
                // the same size on screen at any zoom.
                mode = CropView.hit(crop, x, y, 24 * getResources().getDisplayMetrics().density / s);
                lastX = x;
                lastY = y;
                // Returning false when nothing was hit lets the gesture go to other views, and
                // this view then receives no further events of it.
                return mode != 0;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) move(x - lastX, y - lastY);
                else if (mode > 1) resize(x, y);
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

    private void move(float dx, float dy) {
        // Clamps the step so the frame stays within 0..videoW and 0..videoH; with left at 10, a
        // step of -30 becomes -10.
        dx = Math.max(-crop.left, Math.min(dx, videoW - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, videoH - crop.bottom));
        crop.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y) with the opposite corner fixed. */
    private void resize(float x, float y) {
        boolean left = mode == 2 || mode == 4, top = mode == 2 || mode == 3;
        // The anchor is the corner opposite the dragged one; maxW and maxH are the room from the
        // anchor to the video edge in the drag direction.
        float ax = left ? crop.right : crop.left, ay = top ? crop.bottom : crop.top;
        float maxW = left ? ax : videoW - ax, maxH = top ? ay : videoH - ay;
        // Each side is kept at least a tenth of the shorter video side (108 for 1920x1080) and at
        // most the room to the edge.
        float min = Math.min(videoW, videoH) / 10f;
        float w = Math.min(maxW, Math.max(min, Math.abs(x - ax)));
        float h = Math.min(maxH, Math.max(min, Math.abs(y - ay)));
        if (fixed) {
            // With a fixed ratio the height follows the width, and if that passes the edge the
            // width follows the clamped height instead; at 16:9, w 800 gives h 450.
            h = w * ratioY / ratioX;
            if (h > maxH) {
                h = maxH;
                w = h * ratioX / ratioY;
            }
        }
        // The frame is rebuilt from the anchor toward the dragged side, so the opposite corner
        // does not move.
        crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
