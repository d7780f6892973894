/*
 * Binds vbv_video_progress to separate play and pause icons, a SeekBar and two text views, all
 * resolved by id once in the constructor. There is no click helper here, so whoever holds this
 * binding wires the icons and the SeekBar itself. inflate goes through DataBindingUtil, and bind
 * wraps an inflated root.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout vbv_video_progress (no data-binding compiler in this build).
public class VbvVideoProgressBinding extends BaseBinding {
    public final ImageView icPlay;
    public final ImageView icPause;
    public final SeekBar seekBar;
    public final TextView duration;
    public final TextView spend;

    public VbvVideoProgressBinding(View root) {
        super(root);
        icPlay = f(R.id.ic_play);
        icPause = f(R.id.ic_pause);
        seekBar = f(R.id.seek_bar);
        duration = f(R.id.duration);
        spend = f(R.id.spend);
    }

    public static VbvVideoProgressBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static VbvVideoProgressBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.vbv_video_progress, p, attach);
    }

    public static VbvVideoProgressBinding bind(View v) {
        return new VbvVideoProgressBinding(v);
    }
}
