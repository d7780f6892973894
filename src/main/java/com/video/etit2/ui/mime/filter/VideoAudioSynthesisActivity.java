/*
 * Video + audio synthesis: the clip previews, an audio file is picked with the path selector, and
 * save writes the clip's picture with that audio as its sound (cut to the shorter) with FFmpeg.
 */
package com.video.etit2.ui.mime.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.molihuan.pathselector.PathSelector;
import com.molihuan.pathselector.entity.FileBean;
import com.molihuan.pathselector.entity.FontBean;
import com.molihuan.pathselector.fragment.BasePathSelectFragment;
import com.molihuan.pathselector.listener.CommonItemListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityVideoAudioSynthesisBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.FFmpegSaveTask;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.util.List;


/**
 * <p>描述：音视频合成</p>
 */
public class VideoAudioSynthesisActivity extends WrapperBaseActivity<ActivityVideoAudioSynthesisBinding, BasePresenter> {

    public static void startActivity(Context context, String videoPath, String key) {
        Intent intent = new Intent(context, VideoAudioSynthesisActivity.class);
        // Puts the clip path under the videoPath extra that initView reads back.
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    private String input;
    /** The chosen audio file; null until the user picks one. */
    private String audioPath;
    private VideoPlayer mVideoPlayer;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_audio_synthesis);
    }

    @Override
    public void initView() {
        initToolBar("音视频合成");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        // Clip path from the launching intent; it is both the preview source and FFmpeg input 0.
        input = getIntent().getStringExtra("videoPath");
        // The dialog and its builder are created once here and handed to FFmpegSaveTask on each
        // save.
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        mVideoPlayer = new VideoPlayer(this);
        // The layout's player view shows the ExoPlayer with its own controller turned off; iv_play
        // toggles playback instead.
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, input);
        binding.playerView.setUseController(false);
        // Non-VIP users trigger the screen event on entry.
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }

    @Override
    public void bindEvent() {
        // One listener for all clicks in the layout, dispatched by view id in onClickCallback.
        binding.setOnClickListener(this::onClickCallback);
    }

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.iv_play -> playPause();
            // Opens the path selector for one file; its extra title-bar menu item reports the
            // pick.
            case R.id.cl_audio -> PathSelector.build(mContext, 2)
                    .setShowTitlebarFragment(true)
                    .setMaxCount(1)
                    .setTitlebarMainTitle(new FontBean("选择音频", 14, Color.WHITE))
                    .setTitlebarBG(mContext.getColor(R.color.colorF5C72A))
                    .setMorePopupItemListeners(new CommonItemListener(new FontBean("选择", 16, Color.WHITE)) {
                        @Override
                        public boolean onClick(View view, TextView textView, List<FileBean> fileBeans, String currentPath, BasePathSelectFragment basePathSelectFragment) {
                            // An empty selection keeps the selector open and shows a toast.
                            if (fileBeans == null || fileBeans.isEmpty()) {
                                ToastUtils.showShort("请先选择音频");
                                return false;
                            }
                            basePathSelectFragment.dismiss();
                            // Takes the first selected file and shows its path in tv_audio.
                            audioPath = fileBeans.get(0).getPath();
                            binding.tvAudio.setText(audioPath);
                            return false;
                        }
                    })
                    .show();
            case R.id.save -> {
                // Save needs an audio file first; without one nothing runs.
                if (audioPath == null) {
                    ToastUtils.showShort("请先选择音频");
                } else if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        synthesis();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            synthesis();
                        }
                    });
                }
            }
        }
    }

    private void synthesis() {
        // Pauses the preview before encoding starts.
        mVideoPlayer.play(false);
        // The output sits in the videoEd folder under a name built from a fixed prefix and
        // getNowDate.
        String outPath = VtbFileUtil.getBaseFilePath(mContext, "videoEd") + File.separator + "音视频合成" + VTBTimeUtils.getNowDate() + ".mp4";
        // Maps the video of input 0 and the audio of input 1, copies the picture without
        // re-encoding, encodes the sound to AAC, and -shortest ends at the shorter stream; -y
        // overwrites an existing output.
        String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -y -i %s -i %s -map 0:v -map 1:a -c:v copy -c:a aac -shortest %s", input, audioPath, outPath);
        // The last argument is null here; the subtitle screen passes its PNG-writing step in that
        // slot.
        FFmpegSaveTask.run(this, builder, dialog, "正在合成音视频", cmd, outPath, null);
    }

    private void playPause() {
        // The icon follows the new state: the play icon when paused, the pause icon while playing.
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(false);
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        } else {
            mVideoPlayer.play(true);
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initView made the player; release also removes
        // the progress tick.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }
}
