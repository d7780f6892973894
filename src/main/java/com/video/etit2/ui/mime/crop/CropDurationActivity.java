/*
 * Duration trim: the clip loops inside the range chosen on bar1, save cuts that span with FFmpeg
 * on an io thread and records the result.
 */
package com.video.etit2.ui.mime.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityCropDurationBinding;
import com.video.etit2.utils.FFmpegSaveTask;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * <p>描述：视频时长裁剪</p>
 */
public class CropDurationActivity extends WrapperBaseActivity<ActivityCropDurationBinding, BasePresenter> implements VideoPlayer.OnProgressUpdateListener {

    /**
     * The path goes under "videoPath", the key initView reads back as input.
     */
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, CropDurationActivity.class);
        intent.putExtra("videoPath", path);
        context.startActivity(intent);
    }

    private String input;
    /**
     * Supplies the player shown in playerView; it is created in initView and released in
     * onDestroy.
     */
    private VideoPlayer mVideoPlayer;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;
    /** Milliseconds; the whole clip is selected until the user moves the bar. */
    private long startTime = 0, endTime, videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_crop_duration);
    }

    @Override
    public void initView() {
        initToolBar("时长裁剪");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        input = getIntent().getStringExtra("videoPath");
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        mmr.setDataSource(input);
        // The retriever reports the duration in milliseconds as a string. A source without it
        // makes Long.valueOf throw NumberFormatException, so the input must be a readable video.
        videoDuration = Long.valueOf(mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
        binding.bar1.setProgressLeft(0);
        binding.bar1.setProgressRight((int) videoDuration);
        endTime = videoDuration;

        mVideoPlayer = new VideoPlayer(this);
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, input);
        mVideoPlayer.setUpdateListener(this);
        // Hides the built-in controls, so playback is driven only by iv_play through playPause.
        binding.playerView.setUseController(false);
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        binding.bar1.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // min and max are percentages of the clip, as on the video-to-picture screen.
                if (isFromUser) {
                    // Moves made in code, such as the ones in initView, are skipped so they do not
                    // overwrite the times. With a 60000 ms clip, min 25 and max 50 give startTime
                    // 15000 and endTime 30000, and the preview jumps to 15000.
                    startTime = (long) (min / 100f * videoDuration);
                    endTime = (long) (max / 100f * videoDuration);
                    mVideoPlayer.seekTo(startTime);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            // Arrow cases do not fall through, so a save tap never toggles playback.
            case R.id.save -> {
                // With needShowVip true, crop runs only when useFunctionWithFirstFree allows it;
                // otherwise it runs after the event manager's eventFinish callback.
                if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        crop();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            crop();
                        }
                    });
                }
            }
            case R.id.iv_play -> playPause();
        }
    }

    private void crop() {
        // Pauses the preview, so the loop in onProgressUpdate stops seeking while FFmpeg works.
        mVideoPlayer.play(false);
        String outPath = VtbFileUtil.getBaseFilePath(mContext, "videoEd") + File.separator + "时长裁剪" + VTBTimeUtils.getNowDate() + ".mp4";
        // -ss before -i seeks the input to the start and -t takes the span, both in seconds, and
        // the streams are re-encoded. Start 15000 and end 30000 give -ss 15.0 and -t 15.0.
        String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -y -ss %s -i %s -t %s -c:v libx264 -c:a aac %s",
                String.valueOf(startTime / 1000f), input, String.valueOf((endTime - startTime) / 1000f), outPath);
        FFmpegSaveTask.run(this, builder, dialog, "正在裁剪视频", cmd, outPath, null);
    }

    private void playPause() {
        // The icon shows the state after the toggle: the play icon once paused, the pause icon
        // once playing.
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(false);
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        } else {
            mVideoPlayer.seekTo(mVideoPlayer.getPlayer().getCurrentPosition());
            mVideoPlayer.play(true);
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
        }
    }

    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {
    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {
        // Keeps the preview looping inside the chosen span.
        if (currentPosition > endTime && mVideoPlayer.isPlaying()) {
            // This runs only while playing. With a span of 15000 to 30000 ms, the first update
            // past 30000 sends playback back to 15000.
            mVideoPlayer.seekTo(startTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mVideoPlayer is null if the activity is destroyed before initView runs, so the release
        // is guarded.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }
}
