/*
 * Binds fra_main_one to its history RecyclerView, an error text and a FrameLayout container, and
 * lets one listener serve the video-edit entry and the numbered tab entries. Fields are looked up
 * once in the constructor; inflate and bind follow the same pattern as the other bindings here.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout fra_main_one (no data-binding compiler in this build).
public class FraMainOneBinding extends BaseBinding {
    public final androidx.recyclerview.widget.RecyclerView ryHistory;
    public final TextView tvError;
    public final FrameLayout container5;

    public FraMainOneBinding(View root) {
        super(root);
        ryHistory = f(R.id.ry_history);
        tvError = f(R.id.tv_error);
        container5 = f(R.id.container5);
    }

    public static FraMainOneBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static FraMainOneBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.fra_main_one, p, attach);
    }

    public static FraMainOneBinding bind(View v) {
        return new FraMainOneBinding(v);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Each of these ids must exist in the layout, and the listener has to switch on the view
        // id to tell them apart.
        clicks(l, R.id.video_edit, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab6, R.id.tab7, R.id.tab8, R.id.tab9, R.id.tab10, R.id.tab11, R.id.tab12, R.id.tab13, R.id.tab14, R.id.tab15, R.id.tab17, R.id.tab18, R.id.tab19, R.id.tab20, R.id.tab21);
    }
}
