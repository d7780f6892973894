/*
 * Binds activity_video_to_gif to a player, its play icon and two BubbleSeekBar sliders, each found
 * by id once under the root. The inflate methods defer to DataBindingUtil and bind wraps a view
 * that is already inflated; setOnClickListener gives one listener to the play icon and the save
 * button.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_video_to_gif (no data-binding compiler in this build).
public class ActivityVideoToGifBinding extends BaseBinding {
    public final com.google.android.exoplayer2.ui.PlayerView playerView;
    public final ImageView ivPlay;
    public final com.xw.repo.BubbleSeekBar seekbar;
    public final com.xw.repo.BubbleSeekBar seekbar2;

    public ActivityVideoToGifBinding(View root) {
        super(root);
        playerView = f(R.id.player_view);
        ivPlay = f(R.id.iv_play);
        seekbar = f(R.id.seekbar);
        seekbar2 = f(R.id.seekbar2);
    }

    public static ActivityVideoToGifBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityVideoToGifBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_video_to_gif, p, attach);
    }

    public static ActivityVideoToGifBinding bind(View v) {
        return new ActivityVideoToGifBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // save has no field here, so it is found by id each time this runs; it must exist in the
        // layout.
        clicks(l, R.id.iv_play, R.id.save);
    }
}
