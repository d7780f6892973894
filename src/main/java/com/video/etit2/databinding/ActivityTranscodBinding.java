/*
 * Binds layout activity_transcod: a player view, the play button and four text views, tv_path,
 * tv_formte, tv_file_name and tv_outpath, taken once from the root view. It has the same fields as
 * ActivityDenoiseBinding and is reached through its own mapper case.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_transcod (no data-binding compiler in this build).
public class ActivityTranscodBinding extends BaseBinding {
    public final com.google.android.exoplayer2.ui.PlayerView playerView;
    public final ImageView ivPlay;
    public final TextView tvPath;
    public final TextView tvFormte;
    public final TextView tvFileName;
    public final TextView tvOutpath;

    public ActivityTranscodBinding(View root) {
        super(root);
        playerView = f(R.id.player_view);
        ivPlay = f(R.id.iv_play);
        tvPath = f(R.id.tv_path);
        tvFormte = f(R.id.tv_formte);
        tvFileName = f(R.id.tv_file_name);
        tvOutpath = f(R.id.tv_outpath);
    }

    public static ActivityTranscodBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityTranscodBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_transcod, p, attach);
    }

    public static ActivityTranscodBinding bind(View v) {
        return new ActivityTranscodBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Five ids go to clicks; the three cl_ ids and save have no fields here, so the listener
        // is the only handle on those views.
        clicks(l, R.id.cl_path, R.id.iv_play, R.id.cl_formte, R.id.cl_outpath, R.id.save);
    }
}
