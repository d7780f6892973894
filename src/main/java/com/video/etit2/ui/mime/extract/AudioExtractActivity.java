/*
 * Extracts the audio track of the video given in the "videoPath" extra to a WAV file with FFmpeg,
 * then lets the user preview and save it. getAudio runs the command on an io thread; on the main
 * thread it reads the result's duration and calls load to decode and draw the waveform. It also
 * starts startProgressTimer's 100 ms timer, which keeps the seek bar and time label in step with
 * playback. The play button lazily creates the player on the first press and toggles pause/resume
 * afterwards. Seek-bar progress scrolls the waveform proportionally, and onDestroy releases the
 * player and stops the timer.
 */
package com.video.etit2.ui.mime.extract;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.example.videoedit.utils.UIUtils;
import com.example.videoedit.view.wave02.SoundFile02;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityAudioExtract2Binding;
import com.video.etit2.utils.MediaPlayerUtil;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.common.widget.dialog.ConfirmDialog;
import com.viterbi.common.widget.dialog.DialogUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 音频提取
 **/
public class AudioExtractActivity extends WrapperBaseActivity<ActivityAudioExtract2Binding, BasePresenter> {
    /**
     * Source video path from the intent, set in initView.
     */
    private String path;

    /**
     * Launch helper; the extra key must match the one read in initView.
     */
    public static void startActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, AudioExtractActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    /**
     * Flipped by the play button and cleared on completion and destroy. The timer updates the UI
     * only while this is true and the player is actually playing.
     */
    private boolean isPlay;
    /**
     * Set on the io thread inside getAudio, then used as the playback source and as the file
     * passed to save.
     */
    private String outPath;
    /**
     * Duration of the extracted file in milliseconds. It stays 0 until extraction finishes, so
     * play is rejected until then.
     */
    private int  audioDuration;
    private FFmpegHandler ffmpegHandler = null;
    private MediaPlayerUtil playerUtil;

    /**
     * Cached pixel width of the waveform view. It is measured lazily and re-measured while 0,
     * since the view may not be laid out yet.
     */
    private BigDecimal widthB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_audio_extract2);
    }

    @Override
    public void initView() {
        playerUtil = new MediaPlayerUtil(null);
        ffmpegHandler = new FFmpegHandler(null);
        initToolBar("音频提取");
        setToolBarBg(null);
        getTopicTitle().setTextColor(ContextCompat.getColor(mContext, R.color.colorWhiteFFF));
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        path = getIntent().getStringExtra("videoPath");
        // Extraction starts as soon as the screen opens.
        getAudio(path);

        // Non-VIP users trigger an event-statistics call for this activity.
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }
    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        setRightTitleOnClickListener();
        binding.seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Progress is ignored until the player exists, which happens only on the first
                // play.
                if (playerUtil.isPlayerNull()) {
                    return;
                }
                // Only user drags seek the player and update the label. Timer-driven changes skip
                // this and just scroll the waveform.
                if (fromUser) {
                    binding.tvCurrent.setText(VTBTimeUtils.durationToString(progress));
                    playerUtil.seekTo(progress);
                }

                if (widthB == null || widthB.intValue() == 0) {
                    widthB = new BigDecimal(binding.waveview.getWidth());
                }

                // Scroll offset is progress/max, computed to 5 decimals and rounded up, then
                // multiplied by the view width. For example, progress 3000 with max 12000 on an
                // 800 px wave gives 0.25 × 800 = 200 px. max is set to the player's duration in
                // onPrepared.
                int width = new BigDecimal(progress).divide(new BigDecimal(binding.seekBar.getMax()), 5, BigDecimal.ROUND_CEILING).multiply(widthB).intValue();
                binding.hlvScroll.scrollTo(width, 0);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });


    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                // Files shorter than 1000 ms are rejected. This also covers the time before
                // extraction sets audioDuration.
                if (audioDuration<1000){
                    ToastUtils.showShort("当前音频文件时长不足1秒,请更换");
                    return;
                }

                // The flag is toggled first, so the branch below reflects the new state.
                isPlay = !isPlay;
                if (isPlay) {
                    // The first play prepares the player on outPath; later presses just resume the
                    // existing player.
                    if (playerUtil.isPlayerNull()) {
                        playerUtil.startMusic(outPath, new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                playerUtil.rePlayMusic();
                                int duration = playerUtil.getDuration();
                                // Resets the seek-bar range to the player's duration so progress
                                // and the scroll fraction use the same scale.
                                binding.seekBar.getConfigBuilder().max(duration).min(0).build();
                                binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
                            }
                        }, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // On completion the state resets so the next press takes the
                                // resume path, starting from position 0 on the bar.
                                isPlay = false;
                                binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
                                binding.seekBar.setProgress(0);
                                binding.tvCurrent.setText("00:00");
                            }
                        });
                    } else {

                        playerUtil.rePlayMusic();
                        binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
                    }
                } else {

                    playerUtil.pauseMusic();
                    binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
                }
                break;
            case R.id.save:
                // Asks for confirmation, then saves outPath through VTBStringUtils.save and closes
                // the screen.
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始保存", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        VTBStringUtils.save(mContext, outPath);
                        finish();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
        }
    }


    /**
     * Subscription of the playback-polling timer. It is created at most once and disposed in
     * onDestroy.
     */
    Disposable progressTimer = null;

    /** Subscription of the running extraction, disposed in onDestroy. */
    Disposable extraction = null;

    /**
     * Ticks every 100 ms on the io scheduler and delivers on the main thread. Each tick copies the
     * player's current position into the seek bar and label, which also moves the waveform through
     * the progress listener.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())               // 在子在线程
                    .observeOn(AndroidSchedulers.mainThread())      // 在主线程
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            if (isPlay && playerUtil.isPlaying()) {
                                LogUtil.e("-------------------", "定时器" + playerUtil.getCurrentPosition());
                                binding.seekBar.setProgress(playerUtil.getCurrentPosition());
                                binding.tvCurrent.setText(VTBTimeUtils.durationToString(playerUtil.getCurrentPosition()));
                            }
                        }
                    });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlay = false;
        if (playerUtil != null) {
            playerUtil.release();
        }

        if (null != progressTimer) {
            // Stops the timer so no tick touches the binding after the activity is destroyed.
            progressTimer.dispose();
        }
        if (null != extraction) {
            // An extraction still running no longer reaches the destroyed screen.
            extraction.dispose();
        }
    }


    private void getAudio(String videoPath) {
        // Playback state is reset before a new extraction starts.
        isPlay = false;
        extraction = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        //音频
                        String basePath = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
                        // Timestamped output name inside the "videoEd" base directory, so repeated
                        // extractions don't overwrite each other.
                        outPath = basePath + File.separator + "音频提取" + VTBTimeUtils.getNowDate() + ".wav";
                        // Produces 16-bit little-endian PCM, mono, 16000 Hz, written as a WAV file
                        // at outPath.
                        String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -i %s -acodec pcm_s16le -f s16le -ac 1 -ar 16000 -f wav %s", videoPath, outPath);
                        WaitDialog.show("提取中...");
                        // executeSync blocks this io thread until FFmpeg finishes. The wait dialog
                        // stays up until the consumer dismisses it.
                        ffmpegHandler.executeSync(cmd, new OnHandleListener() {
                            @Override
                            public void onBegin() {

                            }

                            @Override
                            public void onProgress(int progress, int progressTotal) {
                                LogUtil.e("--------------------", progress + "onProgress" + progressTotal);
                            }

                            @Override
                            public void onMsg(String msg) {

                            }

                            @Override
                            public void onEnd(int resultCode, String resultMsg) {
                                // onEnd passes outPath downstream, or an empty path when FFmpeg
                                // failed.
                                emitter.onNext(resultCode == 0 ? outPath : "");
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        WaitDialog.dismiss();
                        // The failure toast appears only when the emitted path string is empty.
                        if (!StringUtils.isEmpty(s)) {
                            FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
                            fFmpegMediaMetadataRetriever.setDataSource(new File(s).getAbsolutePath());
                            // The "duration" metadata is parsed as an integer number of
                            // milliseconds.
                            audioDuration = Integer.valueOf(fFmpegMediaMetadataRetriever.extractMetadata("duration"));
                            fFmpegMediaMetadataRetriever.release();
                            String duStr = VTBTimeUtils.millisecondsConvertToHMS(audioDuration);
                            binding.tvDuration.setText(duStr);
                            // The waveform is built and the polling timer started only after a
                            // path has been received.
                            load(s);
                            startProgressTimer();
                        } else {
                            ToastUtils.showShort("音频提取失败,请重试");
                        }

                    }
                });
    }

    /**
     * Decodes the WAV into a SoundFile02 on an io thread, then sizes the waveform container and
     * the per-second time row on the main thread.
     */
    private void load(String path) {
        WaitDialog.show("提取中...");
        Observable.create(new ObservableOnSubscribe<SoundFile02>() {
            @Override
            public void subscribe(ObservableEmitter<SoundFile02> emitter) throws Exception {
                // For an empty path nothing is emitted, so the consumer below never runs.
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                emitter.onNext(SoundFile02.create(path, null));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SoundFile02>() {
                    @Override
                    public void accept(SoundFile02 soundFile) throws Exception {
                        WaitDialog.dismiss();
                        binding.waveview.setLine_offset(42);
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;

                        // Pads both sides by half the screen width minus 5 dp, so the first and
                        // last samples can scroll to the horizontal centre. For example, a 1080 px
                        // screen at density 3 gives 540 − 15 = 525 px per side.
                        binding.llWaveContent.setPadding(screenWidth / 2 - UIUtils.dp2Px(5), 0,
                                screenWidth / 2 - UIUtils.dp2Px(5), 0);
                        if (soundFile != null) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            binding.waveview.setSoundFile(soundFile);
                            // Wave heights are recomputed for the screen density after the sound
                            // file is attached.
                            binding.waveview.recomputeHeights(metrics.density);

                            // Whole seconds of audio, truncated. For example, 12500 ms gives 12.
                            int time = binding.waveview.pixelsToMillisecsTotal() / 1000;
                            binding.llTimeCounter1.removeAllViews();
                            // The content is 60 dp wide per whole second, so 12 s gives 720 dp.
                            // Any fractional second is not given width.
                            binding.llWaveContent.setLayoutParams(new FrameLayout.LayoutParams(time * UIUtils.dp2Px(60), LinearLayout.LayoutParams.MATCH_PARENT));
                            for (int i = 0; i < time; i++) {
                                TextView textView = new TextView(mContext);
                                // One blank cell per second, each 2 px narrower than the 60 dp
                                // step.
                                textView.setWidth(UIUtils.dp2Px(60) - 2);
                                binding.llTimeCounter1.addView(textView);

                            }
                        }
                    }
                });
    }


}
