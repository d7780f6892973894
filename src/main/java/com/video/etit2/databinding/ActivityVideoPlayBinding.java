/*
 * Binds activity_video_play to an image view and an ExoPlayer PlayerView, both looked up by id in
 * the constructor. There is no setOnClickListener, so callers wire any clicks on the fields
 * themselves. inflate goes through DataBindingUtil, and bind constructs the object from an
 * existing view.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_video_play (no data-binding compiler in this build).
public class ActivityVideoPlayBinding extends BaseBinding {
    public final ImageView iv;
    public final com.google.android.exoplayer2.ui.PlayerView playerView;

    public ActivityVideoPlayBinding(View root) {
        super(root);
        iv = f(R.id.iv);
        playerView = f(R.id.player_view);
    }

    public static ActivityVideoPlayBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityVideoPlayBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_video_play, p, attach);
    }

    public static ActivityVideoPlayBinding bind(View v) {
        return new ActivityVideoPlayBinding(v);
    }
}
