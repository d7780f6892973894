/*
 * Drawing layer: each touch stroke becomes a path in the current pen colour and width;
 * backPath removes the last stroke. Touches are ignored while draw mode is off.
 */
package com.video.etit2.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DoodleView extends View {
    /**
     * Parallel to paints: index i of both lists is one stroke, and every add and remove touches
     * both lists so their sizes stay equal.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * Pen colour and width for strokes started later; strokes already drawn keep their own Paint.
     */
    private int color = Color.WHITE;
    private float strokeWidth = 10;
    private boolean drawMode;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewPaintColor(int color) {
        this.color = color;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void backPath() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With draw mode off, false is returned, so touches reach the views below.
        if (!drawMode) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint per stroke captures the current colour and width, so later pen
                // changes do not repaint old strokes.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                // The path starts at the down point; move and up events extend it with straight
                // segments.
                path.moveTo(e.getX(), e.getY());
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The empty check keeps a move or up with no stroke begun from failing.
                if (!paths.isEmpty()) paths.get(paths.size() - 1).lineTo(e.getX(), e.getY());
                break;
        }
        // Every event, including ones the switch ignores such as cancel, triggers a redraw.
        invalidate();
        return true;
    }
}
