/*
 * Binds layout activity_remove_watermark: a player view, a CropView and the play button, taken
 * once from the root in the constructor. inflate goes through DataBindingUtil and this layout's
 * mapper case; bind wraps a view already inflated.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_remove_watermark (no data-binding compiler in this build).
public class ActivityRemoveWatermarkBinding extends BaseBinding {
    public final com.google.android.exoplayer2.ui.PlayerView playerView;
    public final com.video.etit2.widget.view.CropView cropView;
    public final ImageView ivPlay;

    public ActivityRemoveWatermarkBinding(View root) {
        super(root);
        playerView = f(R.id.player_view);
        cropView = f(R.id.crop_view);
        ivPlay = f(R.id.iv_play);
    }

    public static ActivityRemoveWatermarkBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityRemoveWatermarkBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_remove_watermark, p, attach);
    }

    public static ActivityRemoveWatermarkBinding bind(View v) {
        return new ActivityRemoveWatermarkBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // save has no field; the play button, which does have one, is passed by id just like save.
        clicks(l, R.id.save, R.id.iv_play);
    }
}
