/*
 * Binds layout activity_doodle: a GlVideoView inside a surface container, a second relative
 * layout, a DoodleView, a plain view, a BubbleSeekBar and the play button. Each field is filled
 * once from the root view. inflate goes through DataBindingUtil and this layout's case in
 * DataBinderMapperImpl, and bind wraps an existing view.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_doodle (no data-binding compiler in this build).
public class ActivityDoodleBinding extends BaseBinding {
    public final com.example.videoedit.videoeffect.GlVideoView glsurfaceview;
    public final RelativeLayout layoutSurfaceView;
    public final RelativeLayout rlTuya;
    public final com.video.etit2.widget.view.DoodleView tvVideo;
    public final View view;
    public final com.xw.repo.BubbleSeekBar seekbar;
    public final ImageView ivPlay;

    public ActivityDoodleBinding(View root) {
        super(root);
        glsurfaceview = f(R.id.glsurfaceview);
        layoutSurfaceView = f(R.id.layout_surface_view);
        rlTuya = f(R.id.rl_tuya);
        tvVideo = f(R.id.tv_video);
        view = f(R.id.view);
        seekbar = f(R.id.seekbar);
        ivPlay = f(R.id.iv_play);
    }

    public static ActivityDoodleBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityDoodleBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_doodle, p, attach);
    }

    public static ActivityDoodleBinding bind(View v) {
        return new ActivityDoodleBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Four ids go to clicks; iv_back, cl_color and save have no fields here, which leaves
        // iv_play as the only one also reachable through a field.
        clicks(l, R.id.iv_back, R.id.cl_color, R.id.iv_play, R.id.save);
    }
}
