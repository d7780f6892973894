/*
 * Binds layout activity_launcher to a frame layout, container, and a plain view, masker, both
 * taken once from the root view. It has no setOnClickListener.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_launcher (no data-binding compiler in this build).
public class ActivityLauncherBinding extends BaseBinding {
    public final FrameLayout container;
    public final View masker;

    public ActivityLauncherBinding(View root) {
        super(root);
        container = f(R.id.container);
        masker = f(R.id.masker);
    }

    public static ActivityLauncherBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityLauncherBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        // This layout id must match this class's case in DataBinderMapperImpl, or the mapper
        // builds a different type or nothing.
        return DataBindingUtil.inflate(i, R.layout.activity_launcher, p, attach);
    }

    public static ActivityLauncherBinding bind(View v) {
        return new ActivityLauncherBinding(v);
    }
}
