// Hand-written binding for activity_crop_duration.xml.
package com.video.etit2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.google.android.exoplayer2.ui.PlayerView;
import com.jaygoo.widget.RangeSeekBar;
import com.video.etit2.R;

/**
 * Binding for activity_crop_duration: a player view, a play button, a save control and a
 * RangeSeekBar, each looked up once with findViewById on the root.
 */
public class ActivityCropDurationBinding extends BaseBinding {
    public final PlayerView playerView;
    public final ImageView ivPlay;
    public final View save;
    public final RangeSeekBar bar1;

    public ActivityCropDurationBinding(View root) {
        super(root);
        playerView = root.findViewById(R.id.player_view);
        ivPlay = root.findViewById(R.id.iv_play);
        save = root.findViewById(R.id.save);
        bar1 = root.findViewById(R.id.bar1);
    }

    public static ActivityCropDurationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCropDurationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // DataBindingUtil reaches this class's constructor only through the activity_crop_duration
        // case in DataBinderMapperImpl.
        return DataBindingUtil.inflate(inflater, R.layout.activity_crop_duration, parent, attach);
    }

    public static ActivityCropDurationBinding bind(View view) {
        return new ActivityCropDurationBinding(view);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Passes the two view fields to clicks; the range bar is not among them, so its changes
        // need a listener of their own.
        clicks(l, ivPlay, save);
    }
}
