/*
 * Exposes the views of layout activity_compress_video: a player view with its play button, twelve
 * radio buttons, three radio groups, a container and two text views, tv_size and tv_ratio. The
 * constructor fills each field once from the root view. inflate reaches the constructor through
 * DataBindingUtil and this layout's case in DataBinderMapperImpl; bind wraps a view that is
 * already inflated.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_compress_video (no data-binding compiler in this build).
public class ActivityCompressVideoBinding extends BaseBinding {
    public final com.google.android.exoplayer2.ui.PlayerView playerView;
    public final ImageView ivPlay;
    public final RadioButton radio01;
    public final RadioButton radio02;
    public final RadioButton radio03;
    public final RadioButton radio04;
    public final RadioButton radio05;
    public final RadioButton radio06;
    public final RadioButton radio07;
    public final RadioButton radio08;
    public final RadioButton radio09;
    public final RadioButton radio10;
    public final RadioButton radio11;
    public final RadioButton radio12;
    /**
     * The groups have fields of their own, so a checked-change listener can be set on a group
     * instead of on each button.
     */
    public final RadioGroup group01;
    public final RadioGroup group02;
    public final RadioGroup group03;
    public final LinearLayout clMore;
    public final TextView tvSize;
    public final TextView tvRatio;

    public ActivityCompressVideoBinding(View root) {
        super(root);
        playerView = f(R.id.player_view);
        ivPlay = f(R.id.iv_play);
        radio01 = f(R.id.radio01);
        radio02 = f(R.id.radio02);
        radio03 = f(R.id.radio03);
        radio04 = f(R.id.radio04);
        radio05 = f(R.id.radio05);
        radio06 = f(R.id.radio06);
        radio07 = f(R.id.radio07);
        radio08 = f(R.id.radio08);
        radio09 = f(R.id.radio09);
        radio10 = f(R.id.radio10);
        radio11 = f(R.id.radio11);
        radio12 = f(R.id.radio12);
        group01 = f(R.id.group01);
        group02 = f(R.id.group02);
        group03 = f(R.id.group03);
        clMore = f(R.id.cl_more);
        tvSize = f(R.id.tv_size);
        tvRatio = f(R.id.tv_ratio);
    }

    public static ActivityCompressVideoBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityCompressVideoBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_compress_video, p, attach);
    }

    public static ActivityCompressVideoBinding bind(View v) {
        return new ActivityCompressVideoBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Only the play button and save go to clicks; no radio button is among them, so a choice
        // has to be read from the buttons or their groups.
        clicks(l, R.id.iv_play, R.id.save);
    }
}
