// Hand-written binding for activity_subtitle.xml.
package com.video.etit2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.example.videoedit.videoeffect.GlVideoView;
import com.video.etit2.R;

/**
 * Binding for activity_subtitle: a GlVideoView in a relative layout, a frame layout, the play
 * button, a save control, an EditText and an add control, all looked up once with findViewById on
 * the root. findViewById gives null for an id the layout lacks, so any of these fields can be
 * null.
 */
public class ActivitySubtitleBinding extends BaseBinding {
    public final GlVideoView glsurfaceview;
    public final RelativeLayout layoutSurfaceView;
    public final FrameLayout rlTuya;
    public final ImageView ivPlay;
    public final View save;
    public final EditText etText;
    public final View tvAdd;

    public ActivitySubtitleBinding(View root) {
        super(root);
        glsurfaceview = root.findViewById(R.id.glsurfaceview);
        layoutSurfaceView = root.findViewById(R.id.layout_surface_view);
        rlTuya = root.findViewById(R.id.rl_tuya);
        ivPlay = root.findViewById(R.id.iv_play);
        save = root.findViewById(R.id.save);
        etText = root.findViewById(R.id.et_text);
        tvAdd = root.findViewById(R.id.tv_add);
    }

    public static ActivitySubtitleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySubtitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // DataBindingUtil builds this class through the activity_subtitle case in
        // DataBinderMapperImpl.
        return DataBindingUtil.inflate(inflater, R.layout.activity_subtitle, parent, attach);
    }

    public static ActivitySubtitleBinding bind(View view) {
        return new ActivitySubtitleBinding(view);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Passes three view fields to clicks, tv_add among them; the EditText and the video views
        // are left out.
        clicks(l, ivPlay, save, tvAdd);
    }
}
