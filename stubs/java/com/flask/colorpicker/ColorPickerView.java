// Stand-in for flask's ColorPickerView: a grid of `density` swatches around the hue circle; a tap selects one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * Here the picker is a grid of density full-saturation hue swatches, one picked by a tap, and
 * WHEEL_TYPE is never used; the library's ColorPickerView is a View that draws a colour wheel of
 * the chosen type.
 */
public class ColorPickerView extends GridLayout {
    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private final Integer[] colors;
    private int selected;
    private View selectedView;

    public ColorPickerView(Context context, int density, int initialColor, OnColorSelectedListener listener) {
        super(context);
        selected = initialColor;
        colors = new Integer[Math.max(1, density)];
        setColumnCount(Math.min(colors.length, 6));
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.length; i++) {
            int color = Color.HSVToColor(new float[]{360f * i / colors.length, 1f, 1f});
            colors[i] = color;
            View swatch = new View(context);
            swatch.setBackground(swatch(color, false));
            swatch.setOnClickListener(v -> {
                if (selectedView != null) selectedView.setBackground(swatch((Integer) selectedView.getTag(), false));
                selectedView = v;
                v.setBackground(swatch(color, true));
                selected = color;
                if (listener != null) listener.onColorSelected(color);
            });
            swatch.setTag(color);
            LayoutParams lp = new LayoutParams();
            lp.width = lp.height = size;
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            addView(swatch, lp);
        }
    }

    private static GradientDrawable swatch(int color, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        if (selected) d.setStroke(6, Color.BLACK);
        return d;
    }

    public int getSelectedColor() {
        return selected;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
