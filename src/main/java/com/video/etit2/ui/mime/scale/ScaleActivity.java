/*
 * Split screen: previews the two picked clips and saves one video with them side by side, both
 * scaled to the first clip's height, with FFmpeg on an io thread.
 */
package com.video.etit2.ui.mime.scale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityScaleBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.FFmpegSaveTask;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.util.ArrayList;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * <p>描述：视频分屏</p>
 */
public class ScaleActivity extends WrapperBaseActivity<ActivityScaleBinding, BasePresenter> {

    public static void startActivity(Context context, ArrayList<String> paths) {
        Intent intent = new Intent(context, ScaleActivity.class);
        // initView reads the list back and uses indexes 0 and 1, so it must hold at least two
        // paths.
        intent.putStringArrayListExtra("paths", paths);
        context.startActivity(intent);
    }

    private ArrayList<String> paths;
    /**
     * One player per clip, each shown in its own player view without a controller.
     */
    private VideoPlayer mVideoPlayer, mVideoPlayer2;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_scale);
    }

    @Override
    public void initView() {
        initToolBar("视频分屏");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        paths = getIntent().getStringArrayListExtra("paths");
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        mVideoPlayer = new VideoPlayer(this);
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, paths.get(0));
        binding.playerView.setUseController(false);
        mVideoPlayer2 = new VideoPlayer(this);
        binding.playerView2.setPlayer(mVideoPlayer2.getPlayer());
        mVideoPlayer2.initMediaSource(this, paths.get(1));
        binding.playerView2.setUseController(false);
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
    }

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.iv_play -> playPause();
            case R.id.save -> {
                // When needShowVip is true, scale runs only if useFunctionWithFirstFree returns
                // true; otherwise it runs from the eventFinish callback of statEventCommon.
                if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        scale();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            scale();
                        }
                    });
                }
            }
        }
    }

    private void scale() {
        // Both previews pause before the metadata read and the encode.
        mVideoPlayer.play(false);
        mVideoPlayer2.play(false);
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        mmr.setDataSource(paths.get(0));
        // Height of the first clip rounded down to even, since yuv420p needs even sizes; 1081
        // becomes 1080.
        int h = Integer.valueOf(mmr.extractMetadata("video_height")) / 2 * 2;
        String outPath = VtbFileUtil.getBaseFilePath(mContext, "videoEd") + File.separator + "视频分屏" + VTBTimeUtils.getNowDate() + ".mp4";
        // Both inputs scale to that height with width -2, which keeps each aspect ratio at an even
        // width, and hstack puts them left and right. 0:a? takes the first clip's audio if it has
        // any and skips it otherwise.
        String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -y -i %s -i %s -filter_complex [0:v]scale=-2:%s[a];[1:v]scale=-2:%s[b];[a][b]hstack[v] -map [v] -map 0:a? -c:v libx264 -pix_fmt yuv420p -c:a aac %s",
                paths.get(0), paths.get(1), h, h, outPath);
        // No step is passed in the last slot; the output goes to the videoEd folder.
        FFmpegSaveTask.run(this, builder, dialog, "正在合成分屏", cmd, outPath, null);
    }

    private void playPause() {
        // Both players follow the first one's state, so they start and stop together.
        boolean play = !mVideoPlayer.isPlaying();
        mVideoPlayer.play(play);
        mVideoPlayer2.play(play);
        binding.ivPlay.setImageResource(play ? R.mipmap.icon_play_pause : R.mipmap.icon_play_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The second player is released with the first, since initView creates both together.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer2.release();
        }
    }
}
