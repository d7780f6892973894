// Stand-in for the maker's edit module (com.example.videoedit): a strip of frame thumbnails.
package com.example.videoedit.adapter;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.videoedit.model.VideoEditInfo;
import com.example.videoedit.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TrimVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<VideoEditInfo> items = new ArrayList<>();

    public void addItemVideoInfo(VideoEditInfo info) {
        items.add(info);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(parent.getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dp2Px(50), ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(iv) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(items.get(position).path));
    }

    @Override
    public int getItemCount() { return items.size(); }
}
