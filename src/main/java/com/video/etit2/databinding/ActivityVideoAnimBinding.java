/*
 * Binds activity_video_anim to fields for three text views, an image and an upload button, each
 * found by id once in the constructor. bind builds the object straight from a view, and both
 * inflate forms go through DataBindingUtil, the one-argument form with no parent and no attaching.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_video_anim (no data-binding compiler in this build).
public class ActivityVideoAnimBinding extends BaseBinding {
    public final TextView t1;
    public final TextView t2;
    public final TextView t3;
    public final ImageView iv1;
    public final Button upVideo;

    public ActivityVideoAnimBinding(View root) {
        super(root);
        t1 = f(R.id.t1);
        t2 = f(R.id.t2);
        t3 = f(R.id.t3);
        iv1 = f(R.id.iv1);
        upVideo = f(R.id.up_video);
    }

    public static ActivityVideoAnimBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityVideoAnimBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.activity_video_anim, p, attach);
    }

    public static ActivityVideoAnimBinding bind(View v) {
        return new ActivityVideoAnimBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Only the upload button gets the listener; the text and image fields get none from here.
        clicks(l, R.id.up_video);
    }
}
