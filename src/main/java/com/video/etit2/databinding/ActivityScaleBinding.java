// Hand-written binding for activity_scale.xml.
package com.video.etit2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.etit2.R;

/**
 * Binding for activity_scale with two player views, a play button and a save control, found once
 * with findViewById on the root; an id the layout lacks leaves its field null.
 */
public class ActivityScaleBinding extends BaseBinding {
    public final PlayerView playerView;
    public final PlayerView playerView2;
    public final ImageView ivPlay;
    public final View save;

    public ActivityScaleBinding(View root) {
        super(root);
        playerView = root.findViewById(R.id.player_view);
        playerView2 = root.findViewById(R.id.player_view2);
        ivPlay = root.findViewById(R.id.iv_play);
        save = root.findViewById(R.id.save);
    }

    public static ActivityScaleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityScaleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // This class is built from the activity_scale case in DataBinderMapperImpl.
        return DataBindingUtil.inflate(inflater, R.layout.activity_scale, parent, attach);
    }

    public static ActivityScaleBinding bind(View view) {
        return new ActivityScaleBinding(view);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Passes the two view fields to clicks rather than their ids; neither player view is
        // included.
        clicks(l, ivPlay, save);
    }
}
