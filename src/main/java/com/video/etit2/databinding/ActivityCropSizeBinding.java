/*
 * Binds layout activity_crop_size to a CropVideoView, the mIvPlay image and a radio group, each
 * taken once from the root view in the constructor. inflate goes through DataBindingUtil to this
 * layout's mapper case; bind wraps an existing view.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_crop_size (no data-binding compiler in this build).
public class ActivityCropSizeBinding extends BaseBinding {
    public final com.video.etit2.ui.mime.crop.CropVideoView mCropVideoView;
    public final ImageView mIvPlay;
    public final RadioGroup radioGroup;

    public ActivityCropSizeBinding(View root) {
        super(root);
        mCropVideoView = f(R.id.mCropVideoView);
        mIvPlay = f(R.id.mIvPlay);
        radioGroup = f(R.id.radio_group);
    }

    public static ActivityCropSizeBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityCropSizeBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_crop_size, p, attach);
    }

    public static ActivityCropSizeBinding bind(View v) {
        return new ActivityCropSizeBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Uses the mIvPlay id, which has a field, plus save, which has none.
        clicks(l, R.id.mIvPlay, R.id.save);
    }
}
