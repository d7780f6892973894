// Hand-written binding for activity_bitmap2_video.xml.
package com.video.etit2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.video.etit2.R;

/**
 * Binding for activity_bitmap2_video; unlike the bindings that use f, it looks views up with
 * findViewById on the root directly, which returns null for an id the layout lacks, so either
 * field can be null.
 */
public class ActivityBitmap2VideoBinding extends BaseBinding {
    public final LinearLayout llImage;
    public final View save;

    public ActivityBitmap2VideoBinding(View root) {
        super(root);
        llImage = root.findViewById(R.id.ll_image);
        save = root.findViewById(R.id.save);
    }

    public static ActivityBitmap2VideoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityBitmap2VideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_bitmap2_video, parent, attach);
    }

    public static ActivityBitmap2VideoBinding bind(View view) {
        return new ActivityBitmap2VideoBinding(view);
    }

    /**
     * Passes the save field itself to clicks rather than its id.
     */
    public void setOnClickListener(View.OnClickListener l) {
        clicks(l, save);
    }
}
