/*
 * Shows a list of video file paths as thumbnails with their duration, marking one selected item.
 * Two LiveData values drive it: each new list replaces mDatas and redraws all rows, and each new
 * selected path also redraws all rows. Tapping a row publishes its path as the selection. Tapping
 * the close icon removes that path from the list and publishes the list again, which comes back
 * through the list observer as a refresh.
 */
package com.video.etit2.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.makeramen.roundedimageview.RoundedImageView;
import com.video.etit2.R;
import com.viterbi.common.base.BaseRecylerAdapter;
import com.viterbi.common.base.MyRecylerViewHolder;

import java.io.IOException;
import java.util.List;

public class VideoGalleryAdapter extends BaseRecylerAdapter<String> {
    private final MutableLiveData<List<String>> mutableList;
    private Context context;
    private MutableLiveData<String> selectedFilePath=new MutableLiveData<>();
    public VideoGalleryAdapter(Context context, MutableLiveData<List<String>> mutableList, MutableLiveData<String> selectedFilePath,int itemLayoutId) {
        super(context, mutableList.getValue(), itemLayoutId);
        this.context = context;
        this.mutableList = mutableList;
        // The context is cast to LifecycleOwner, so the caller must pass an owner such as the
        // hosting activity or the cast throws ClassCastException; both observers then follow that
        // owner's lifecycle.
        mutableList.observe((LifecycleOwner) context, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> list) {
                // Replacing mDatas and refreshing every row keeps the adapter in step with each
                // list update, including removals made by the close icon.
                mDatas = list;
                notifyDataSetChanged();
            }
        });
        this.selectedFilePath=selectedFilePath;
        selectedFilePath.observe((LifecycleOwner) context, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A new selection redraws every row so the old item loses its border and the new
                // one gains it.
                notifyDataSetChanged();
            }
        });
    }



    @Override
    public void convert(MyRecylerViewHolder holder, int position) {
        String s = mDatas.get(position);
        RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.round_image);
        TextView duration=(TextView) holder.getView(R.id.duration);
        ImageView ic_close=(ImageView) holder.getView(R.id.ic_close);
        // Thumbnail and duration are read from the file on every bind. Duration metadata is in
        // milliseconds and integer division drops the rest, e.g. 12500 ms shows "12s"; a file
        // without it shows no duration.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(s);
        imageView.setImageBitmap(mmr.getFrameAtTime());
        String ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        duration.setText(ms == null ? "" : Integer.parseInt(ms)/1000+"s");
        // Only the row whose path equals the selected value gets the yellow border and the visible
        // close icon.
        if (selectedFilePath!=null&&selectedFilePath.getValue()!=null&&selectedFilePath.getValue().equals(s)){
            imageView.setBorderColor(ContextCompat.getColor(context, R.color.colorYellowFFD));
            ic_close.setVisibility(View.VISIBLE);
        }else {
            imageView.setBorderColor(Color.TRANSPARENT);
            ic_close.setVisibility(View.GONE);
        }

        holder.getHolderView().setOnClickListener(v -> {
            selectedFilePath.setValue(mutableList.getValue().get(position));
        });
        ic_close.setOnClickListener(v -> {
            // The list held by the LiveData is changed in place and then set again so that
            // observers, this adapter among them, are notified.
            List<String> value = mutableList.getValue();
            value.remove(position);
            mutableList.setValue(value);
        });

    }


}
