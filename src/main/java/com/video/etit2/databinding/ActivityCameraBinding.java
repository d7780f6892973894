/*
 * Gives typed access to the views of layout activity_camera: the camera preview, a row of control
 * icons, the capture image, two time displays and an indicator. The constructor fills every field
 * once from the root view, so the fields stay fixed for the life of the binding. inflate goes
 * through DataBindingUtil and this layout's case in DataBinderMapperImpl; bind builds the object
 * on a view that already exists.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_camera (no data-binding compiler in this build).
public class ActivityCameraBinding extends BaseBinding {
    public final com.otaliastudios.cameraview.CameraView camera;
    public final ImageView imageView8;
    public final ImageView ivFlash;
    public final ImageView ivTime;
    public final ImageView ivPhotots;
    public final ImageView ivReversal;
    public final LinearLayout llFunction;
    public final ImageView take;
    public final TextView tvTime;
    public final com.video.etit2.widget.view.TimerTextView time;
    public final com.video.etit2.widget.view.CameraIndicator indicator;

    public ActivityCameraBinding(View root) {
        super(root);
        camera = f(R.id.camera);
        imageView8 = f(R.id.imageView8);
        ivFlash = f(R.id.iv_flash);
        ivTime = f(R.id.iv_time);
        ivPhotots = f(R.id.iv_photots);
        ivReversal = f(R.id.iv_reversal);
        llFunction = f(R.id.ll_function);
        take = f(R.id.take);
        tvTime = f(R.id.tv_time);
        time = f(R.id.time);
        indicator = f(R.id.indicator);
    }

    public static ActivityCameraBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityCameraBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_camera, p, attach);
    }

    public static ActivityCameraBinding bind(View v) {
        return new ActivityCameraBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // All six ids passed to clicks belong to image views that also have fields above, and one
        // listener serves all of them.
        clicks(l, R.id.imageView8, R.id.iv_flash, R.id.iv_photots, R.id.iv_reversal, R.id.iv_time, R.id.take);
    }
}
