/*
 * Converts a video into a GIF with FFmpeg. The path arrives as the "videoPath" extra and plays in
 * a preview whose controller is hidden. initData reads width, height and duration through
 * FFmpegMediaMetadataRetriever and sets the second seek bar to cover the full length. Two seek
 * bars then update the size fields and the clip length in seconds. Saving passes the same VIP or
 * event gate as the transcode screen, after which format() builds the command on an RxJava io
 * thread, shows a wait dialog, and closes the screen once the GIF is saved. onDestroy releases the
 * player.
 */
package com.video.etit2.ui.mime.transcod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityVideoToGifBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 视频-转GIF
 */
public class VideoToGifActivity extends WrapperBaseActivity<ActivityVideoToGifBinding, BasePresenter> implements VideoPlayer.OnProgressUpdateListener {


    private String input;    //视频输入路径
    private String output;   //视频的输出路径
    private boolean isVideoPlaying;
    private VideoPlayer mVideoPlayer;
    private FFmpegHandler ffmpegHandler;
    /**
     * width and height feed the -s size argument of the command; srcWidth and srcHeight keep the
     * clip's size for the size bar.
     */
    private int width;
    private int height;
    private int srcWidth, srcHeight;
    /**
     * Clip length in whole seconds, passed to -t; set by initData and then by seekbar2.
     */
    private int duration;


    //启动页面
    public static void startActivity(Context activity, String videoPath) {
        // The path goes under the "videoPath" key that initView reads back.
        Intent intent = new Intent(activity, VideoToGifActivity.class);
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_to_gif);
    }

    @Override
    public void initView() {
        // Directory in which format() places the GIF.
        output = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
        initToolBar("视频转GIF");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        // Must be read before initVideo and initData, since both open this path.
        input = getIntent().getStringExtra("videoPath");
        initVideo();
        initData();
    }


    private void initData() {
        // Each of the three metadata keys must be present, because Integer.valueOf throws
        // NumberFormatException on null.
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        retriever.setDataSource(new File(input).getAbsolutePath());
        width = Integer.valueOf(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = Integer.valueOf(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // Milliseconds become whole seconds by integer division, e.g. 7500 gives 7 and 900 gives
        // 0.
        duration = Integer.valueOf(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        retriever.release();
        // Max and starting progress are both equal to duration, so by default the whole video is
        // converted.
        binding.seekbar2.getConfigBuilder().max(duration).progress(duration).build();
        // The longer side becomes 300 and the other keeps the clip's aspect ratio, e.g. 640x360
        // gives 300x168.
        srcWidth = width;
        srcHeight = height;
        if (width > height) {
            height = (int) (height * (300 / (width * 1.00)));
            width = 300;
        } else {
            width = (int) (width * (300 / (height * 1.00)));
            height = 300;
        }
    }


    @Override
    public void bindEvent() {
        binding.setOnClickListener(this);
        // Every progress change sets the longer side to progress and the other side from the
        // clip's aspect ratio.
        binding.seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (width > height) {
                    height = (int) (srcHeight * (progressFloat / srcWidth));
                    width = progress;
                } else {
                    width = (int) (srcWidth * (progressFloat / srcHeight));
                    height = progress;
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        binding.seekbar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Chosen clip length in seconds, used by the -t option.
                duration = progress;
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

    }


    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                playPause();
                break;
            case R.id.save:
                // The same gate as the transcode screen: either the first-free VIP check or the
                // event callback leads to format().
                if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        format();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            format();
                        }
                    });
                }
                break;
        }
    }


    //初始化video
    private void initVideo() {
        mVideoPlayer = new VideoPlayer(this);
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, input);
        mVideoPlayer.setUpdateListener(this);
        // With the built-in controller hidden, iv_play is the only playback control.
        binding.playerView.setUseController(false);
    }

    private void playPause() {
        isVideoPlaying = !mVideoPlayer.isPlaying();
        // When playing, play(false) pauses and the icon shows "play". Otherwise the player seeks
        // to its current position, resumes and shows "pause".
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        } else {
            mVideoPlayer.seekTo(mVideoPlayer.getPlayer().getCurrentPosition());
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
        }
    }


    //视频转GIF
    // ffmpeg -y -ss 0 -t 6 -i input.mp4 -r 5 -s 300x230 -preset superfast out.gif
    private void format() {
        // The handler is created and the preview paused on the calling thread before the work is
        // scheduled.
        ffmpegHandler = new FFmpegHandler(null);
        mVideoPlayer.play(false);
        // The work runs in doOnNext on the io scheduler, so the FFmpeg call stays off the main
        // thread. The observer's methods are all empty, so an exception thrown in accept produces
        // no feedback.
        Observable.just(1).doOnNext(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                String outPath = output + File.separator + "视频转码" + VTBTimeUtils.getNowDate() + ".gif";
                // The command has these parts: -y overwrites an existing file, -ss 0 starts at the
                // beginning, -t limits the length, -r 5 sets 5 frames per second, and -s sets the
                // size. A duration of 6, for example, yields about 30 frames.
                String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -y -ss 0 -t %d -i %s -r 5 -s %dx%d -preset superfast %s", duration, input, width, height, outPath);
                // A null command ends the work silently, with no dialog.
                if (ffmpegHandler == null || cmd == null) {
                    return;
                }
                ffmpegHandler.executeSync(cmd, new OnHandleListener() {
                    @Override
                    public void onBegin() {
                        // The callbacks post to the UI thread through ThreadUtils because they run
                        // during the io-thread work and touch dialogs.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.show("转换中...");
                            }
                        });
                    }

                    @Override
                    public void onMsg(String msg) {

                    }

                    @Override
                    public void onProgress(int progress, int total) {

                    }

                    @Override
                    public void onEnd(int resultCode, String resultMsg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.dismiss();
                                // The screen closes only when FFmpeg and save both report success;
                                // the dialog is dismissed either way.
                                if (resultCode != 0) {
                                    ToastUtils.showShort("处理失败");
                                } else if (VTBStringUtils.save(mContext, outPath)) {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if initVideo has created it.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }


    /**
     * Required by OnProgressUpdateListener; this screen uses no playback timing.
     */
    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {

    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {

    }


}
