/*
 * History list: one row per saved output with its thumbnail, name, duration, size and save time.
 * The rename icon hands the row's record to the reNameCilck callback; row taps go through the
 * base adapter's item click listener.
 */
package com.video.etit2.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.video.etit2.R;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.viterbi.common.base.BaseRecylerAdapter;
import com.viterbi.common.base.MyRecylerViewHolder;

import java.util.List;

public class HistoryAdapter extends BaseRecylerAdapter<VideoHistoryEntity> {
    private final reNameCilck reName;

    public HistoryAdapter(Context context, List<VideoHistoryEntity> list, int layoutId, reNameCilck reName) {
        super(context, list, layoutId);
        this.reName = reName;
    }

    @Override
    public void convert(MyRecylerViewHolder holder, int position) {
        VideoHistoryEntity entity = mDatas.get(position);
        // Glide takes the first frame of the video file as the thumbnail.
        Glide.with(context).load(entity.getPath()).into((ImageView) holder.getView(R.id.iv_cover));
        ((TextView) holder.getView(R.id.tv_name)).setText(entity.getVideo_name());
        ((TextView) holder.getView(R.id.tv_duration)).setText(entity.getDuration());
        ((TextView) holder.getView(R.id.tv_size)).setText(entity.getSize());
        ((TextView) holder.getView(R.id.tv_time)).setText(entity.getTime());
        holder.getView(R.id.iv_rename).setOnClickListener(v -> reName.setName(entity));
    }

    public interface reNameCilck {
        void setName(VideoHistoryEntity entity);
    }
}
