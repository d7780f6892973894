/*
 * Row of mode tabs under the camera preview. The first tab starts selected; tapping another tab
 * highlights it and tells the listener its position.
 */
package com.video.etit2.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CameraIndicator extends LinearLayout {
    /**
     * Empty until setTabs; this array and the tab views are replaced together.
     */
    private Tab[] tabs = new Tab[0];
    private int selected;
    private OnSelectedChangedListener listener;

    public CameraIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTabs(Tab[] tabs) {
        this.tabs = tabs;
        removeAllViews();
        // 16 dp in pixels: at density 2 that is 32 px left and right and 16 px top and bottom.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(tabs[i].getText());
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            // Copied into a local so each click lambda captures its own index.
            int position = i;
            tv.setOnClickListener(v -> select(position));
            addView(tv);
        }
        // setTabs resets the choice to the first tab without telling the listener.
        selected = 0;
        highlight();
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        // A tap on the tab already selected neither redraws nor notifies.
        if (position == selected) return;
        selected = position;
        highlight();
        // The listener gets the index and the Tab at that index.
        if (listener != null) listener.onChange(position, tabs[position]);
    }

    private void highlight() {
        // Casts each child to TextView; setTabs adds only TextViews, so no other child is
        // expected.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? Color.YELLOW : Color.LTGRAY);
        }
    }

    public interface Tab {
        String getText();
    }

    public interface OnSelectedChangedListener {
        void onChange(int position, Tab tab);
    }
}
