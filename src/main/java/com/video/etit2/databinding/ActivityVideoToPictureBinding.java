/*
 * Binds activity_video_to_picture to a player view, a play icon and a RangeSeekBar, all found by
 * id in the constructor. setOnClickListener registers one listener on save and on the play icon,
 * so the handler must branch on the view id.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_video_to_picture (no data-binding compiler in this build).
public class ActivityVideoToPictureBinding extends BaseBinding {
    public final com.google.android.exoplayer2.ui.PlayerView playerView;
    public final ImageView ivPlay;
    public final com.jaygoo.widget.RangeSeekBar bar1;

    public ActivityVideoToPictureBinding(View root) {
        super(root);
        playerView = f(R.id.player_view);
        ivPlay = f(R.id.iv_play);
        // The cast to RangeSeekBar happens on assignment, so bar1 in the layout must be that class
        // or the constructor throws.
        bar1 = f(R.id.bar1);
    }

    public static ActivityVideoToPictureBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityVideoToPictureBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_video_to_picture, p, attach);
    }

    public static ActivityVideoToPictureBinding bind(View v) {
        return new ActivityVideoToPictureBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        clicks(l, R.id.save, R.id.iv_play);
    }
}
