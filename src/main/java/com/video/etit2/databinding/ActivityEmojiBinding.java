/*
 * Binds layout activity_emoji: a GlVideoView in its surface container, a relative layout, a frame
 * layout with id ll_st, a text view with id tv_hint_delete and the play button, all taken once
 * from the root in the constructor. inflate runs through DataBindingUtil and the mapper's case for
 * this layout; bind wraps an existing view.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_emoji (no data-binding compiler in this build).
public class ActivityEmojiBinding extends BaseBinding {
    public final com.example.videoedit.videoeffect.GlVideoView glsurfaceview;
    public final RelativeLayout layoutSurfaceView;
    public final RelativeLayout rlTuya;
    public final FrameLayout llSt;
    public final TextView tvHintDelete;
    public final ImageView ivPlay;

    public ActivityEmojiBinding(View root) {
        super(root);
        glsurfaceview = f(R.id.glsurfaceview);
        layoutSurfaceView = f(R.id.layout_surface_view);
        rlTuya = f(R.id.rl_tuya);
        llSt = f(R.id.ll_st);
        tvHintDelete = f(R.id.tv_hint_delete);
        ivPlay = f(R.id.iv_play);
    }

    public static ActivityEmojiBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityEmojiBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_emoji, p, attach);
    }

    public static ActivityEmojiBinding bind(View v) {
        return new ActivityEmojiBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Only the play button and save are passed to clicks, and save has no field.
        clicks(l, R.id.iv_play, R.id.save);
    }
}
