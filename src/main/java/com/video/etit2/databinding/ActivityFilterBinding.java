/*
 * Binds layout activity_filter to a GlVideoView in its surface container, a horizontal scroll view
 * and a linear layout, ll_effect_container, each taken once from the root view. inflate goes
 * through DataBindingUtil and this layout's mapper case; bind wraps a view that already exists.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_filter (no data-binding compiler in this build).
public class ActivityFilterBinding extends BaseBinding {
    public final com.example.videoedit.videoeffect.GlVideoView glsurfaceview;
    public final RelativeLayout layoutSurfaceView;
    public final HorizontalScrollView hsvEffect;
    public final LinearLayout llEffectContainer;

    public ActivityFilterBinding(View root) {
        super(root);
        glsurfaceview = f(R.id.glsurfaceview);
        layoutSurfaceView = f(R.id.layout_surface_view);
        hsvEffect = f(R.id.hsv_effect);
        llEffectContainer = f(R.id.ll_effect_container);
    }

    public static ActivityFilterBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityFilterBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_filter, p, attach);
    }

    public static ActivityFilterBinding bind(View v) {
        return new ActivityFilterBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // iv_play is passed to clicks even though this binding has no field for it, and the same
        // holds for save, so the listener is the only handle on either here.
        clicks(l, R.id.save, R.id.iv_play);
    }
}
