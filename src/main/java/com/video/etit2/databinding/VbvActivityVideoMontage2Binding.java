/*
 * Binds vbv_activity_video_montage_2 to a platform VideoView, the app's VideoProgress view, a
 * RecyclerView and an add icon, each resolved once in the constructor. No click helper is given,
 * so the screen attaches its own listeners to these fields. inflate defers to DataBindingUtil, and
 * bind wraps a ready root view.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout vbv_activity_video_montage_2 (no data-binding compiler in this build).
public class VbvActivityVideoMontage2Binding extends BaseBinding {
    public final VideoView videoView;
    public final com.video.etit2.widget.view.VideoProgress videoProgress;
    public final androidx.recyclerview.widget.RecyclerView recycler;
    public final ImageView icAdd;

    public VbvActivityVideoMontage2Binding(View root) {
        super(root);
        videoView = f(R.id.video_view);
        videoProgress = f(R.id.video_progress);
        recycler = f(R.id.recycler);
        icAdd = f(R.id.ic_add);
    }

    public static VbvActivityVideoMontage2Binding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static VbvActivityVideoMontage2Binding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.vbv_activity_video_montage_2, p, attach);
    }

    public static VbvActivityVideoMontage2Binding bind(View v) {
        return new VbvActivityVideoMontage2Binding(v);
    }
}
