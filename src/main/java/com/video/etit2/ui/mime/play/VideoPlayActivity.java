/*
 * Shows one media path passed in the "videoPath" extra. GIFs are shown through Glide in an
 * ImageView, and anything else through a VideoPlayer bound to the player view. The presenter opens
 * this screen through startActivity after processing. initView chooses the display, and onDestroy
 * releases the player when one was created.
 */
package com.video.etit2.ui.mime.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityVideoPlayBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.modulepay.util.VTBUserVipUtil;

public class VideoPlayActivity extends WrapperBaseActivity<ActivityVideoPlayBinding, BasePresenter> {


    /**
     * Created only for non-GIF input, so it stays null for GIFs. That is why onDestroy checks it.
     */
    private VideoPlayer mVideoPlayer;

    private String input;
    public static void startActivity(Context context,String url){
        Intent intent = new Intent(context,VideoPlayActivity.class);
        intent.putExtra("videoPath",url);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_play);
    }

    @Override
    public void initView() {
        initToolBar("视频播放");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        input = getIntent().getStringExtra("videoPath");
        // Only when VTBStringUtils.lastName returns exactly ".gif" is the image view used. For
        // example, the .mkv output from processing goes to the player.
        if (VTBStringUtils.lastName(input).equals(".gif")){
            binding.iv.setVisibility(View.VISIBLE);
            binding.playerView.setVisibility(View.GONE);
            // Disk caching is off, so the GIF is decoded from its path on each load.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_base_error)
                    .error(R.drawable.ic_base_error)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(mContext).load(input).apply(options).into(binding.iv);
        }else{
            binding.playerView.setVisibility(View.VISIBLE);
            binding.iv.setVisibility(View.GONE);
            initVideo();
        }


        // Non-VIP users trigger statEventActivity for this screen, whichever display was chosen.
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }


    /**
     * Binds the player view to the player, sets the source from input, then starts playback with
     * play(true).
     */
    private void initVideo(){
        mVideoPlayer = new VideoPlayer(this);
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(VideoPlayActivity.this,input);
        mVideoPlayer.play(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer!=null){
            mVideoPlayer.release();
        }
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public void onClickCallback(View view) {

    }
}
