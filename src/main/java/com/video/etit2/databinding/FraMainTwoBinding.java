/*
 * Binds fra_main_two to a RecyclerView and an error text, and routes clicks on three entry views
 * to one listener. Those three are looked up by id inside setOnClickListener and keep no fields,
 * while ry and tvError are found once in the constructor.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout fra_main_two (no data-binding compiler in this build).
public class FraMainTwoBinding extends BaseBinding {
    public final androidx.recyclerview.widget.RecyclerView ry;
    public final TextView tvError;

    public FraMainTwoBinding(View root) {
        super(root);
        ry = f(R.id.ry);
        tvError = f(R.id.tv_error);
    }

    public static FraMainTwoBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static FraMainTwoBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.fra_main_two, p, attach);
    }

    public static FraMainTwoBinding bind(View v) {
        return new FraMainTwoBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        clicks(l, R.id.picture_bianhuo, R.id.video_dongman, R.id.video_koutu);
    }
}
