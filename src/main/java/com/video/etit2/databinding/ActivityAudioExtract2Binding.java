/*
 * Holds typed references to the views of layout activity_audio_extract2, filled once from the root
 * view in the constructor. Both inflate overloads go through DataBindingUtil, which reaches the
 * constructor through this layout's case in DataBinderMapperImpl, while bind wraps a view that is
 * already inflated. setOnClickListener passes one listener to clicks along with the play button id
 * and the save id; save has no field here.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_audio_extract2 (no data-binding compiler in this build).
public class ActivityAudioExtract2Binding extends BaseBinding {
    public final com.xw.repo.BubbleSeekBar seekBar;
    public final com.example.videoedit.view.wave02.WaveformView waveview;
    public final HorizontalScrollView hlvScroll;
    public final LinearLayout llWaveContent;
    public final LinearLayout llTimeCounter1;
    public final TextView tvCurrent;
    public final TextView tvDuration;
    public final ImageView ivPlay;

    public ActivityAudioExtract2Binding(View root) {
        super(root);
        seekBar = f(R.id.seek_bar);
        waveview = f(R.id.waveview);
        hlvScroll = f(R.id.hlv_scroll);
        llWaveContent = f(R.id.ll_wave_content);
        llTimeCounter1 = f(R.id.ll_time_counter1);
        tvCurrent = f(R.id.tv_current);
        tvDuration = f(R.id.tv_duration);
        ivPlay = f(R.id.iv_play);
    }

    public static ActivityAudioExtract2Binding inflate(LayoutInflater i) {
        // With no parent and attach false, layout params that would come from a parent are not
        // applied at inflate time.
        return inflate(i, null, false);
    }

    public static ActivityAudioExtract2Binding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_audio_extract2, p, attach);
    }

    public static ActivityAudioExtract2Binding bind(View v) {
        return new ActivityAudioExtract2Binding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        clicks(l, R.id.iv_play, R.id.save);
    }
}
