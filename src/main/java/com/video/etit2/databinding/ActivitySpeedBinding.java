/*
 * Binds layout activity_speed to a player view, the play button and a RulerView, each taken once
 * from the root view. inflate goes through DataBindingUtil to this layout's mapper case; bind
 * wraps an existing view.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_speed (no data-binding compiler in this build).
public class ActivitySpeedBinding extends BaseBinding {
    public final com.google.android.exoplayer2.ui.PlayerView playerView;
    public final ImageView ivPlay;
    public final com.example.videoedit.view.RulerView rulerView;

    public ActivitySpeedBinding(View root) {
        super(root);
        playerView = f(R.id.player_view);
        ivPlay = f(R.id.iv_play);
        rulerView = f(R.id.ruler_view);
    }

    public static ActivitySpeedBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivitySpeedBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_speed, p, attach);
    }

    public static ActivitySpeedBinding bind(View v) {
        return new ActivitySpeedBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // save, passed to clicks with iv_play, has no field, and the ruler view is left out of the
        // shared listener.
        clicks(l, R.id.iv_play, R.id.save);
    }
}
