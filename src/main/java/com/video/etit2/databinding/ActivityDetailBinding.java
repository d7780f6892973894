/*
 * Binds layout activity_detail to a RecyclerView and an error text view, taken once from the root
 * in the constructor. It has no setOnClickListener, so any click handling goes through the fields
 * themselves.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_detail (no data-binding compiler in this build).
public class ActivityDetailBinding extends BaseBinding {
    public final androidx.recyclerview.widget.RecyclerView ry;
    public final TextView tvError;

    public ActivityDetailBinding(View root) {
        super(root);
        ry = f(R.id.ry);
        tvError = f(R.id.tv_error);
    }

    public static ActivityDetailBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityDetailBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        // The layout id here is the key the mapper switches on to build this class.
        return DataBindingUtil.inflate(i, R.layout.activity_detail, p, attach);
    }

    public static ActivityDetailBinding bind(View v) {
        return new ActivityDetailBinding(v);
    }
}
