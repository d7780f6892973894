/*
 * Binds the activity_upend layout to typed fields without generated code: the constructor looks
 * each view up by id under the root, bind wraps a view that is already inflated, and inflate
 * defers to DataBindingUtil. setOnClickListener hands one listener to both the save button and the
 * play icon.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_upend (no data-binding compiler in this build).
public class ActivityUpendBinding extends BaseBinding {
    public final com.google.android.exoplayer2.ui.PlayerView playerView;
    public final ImageView ivPlay;
    public final RadioGroup rg;

    public ActivityUpendBinding(View root) {
        super(root);
        playerView = f(R.id.player_view);
        ivPlay = f(R.id.iv_play);
        rg = f(R.id.rg);
    }

    public static ActivityUpendBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityUpendBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_upend, p, attach);
    }

    public static ActivityUpendBinding bind(View v) {
        return new ActivityUpendBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Both ids must exist in activity_upend, since a missing one makes f return null and this
        // call throw.
        clicks(l, R.id.save, R.id.iv_play);
    }
}
