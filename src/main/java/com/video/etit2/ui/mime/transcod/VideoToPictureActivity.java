/*
 * Lets the user pick a time range of a video on a seek bar, loop-preview that range in a player,
 * and export its frames as images with FFmpeg. initView reads the video path and duration, then
 * builds the player. bindEvent turns seek bar moves into startTime, endTime and duration.
 * onProgressUpdate uses them to keep playback inside the range, and videoToPicture() uses them for
 * the export. The export runs on an RxJava io thread, and each FFmpeg callback is posted back to
 * the UI thread so the shared progress dialog is only touched there. onDestroy disposes a running
 * export, after which its end is no longer reported.
 */
package com.video.etit2.ui.mime.transcod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityVideoToPictureBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * <p>描述：视频转图片</p>
 */
public class VideoToPictureActivity extends WrapperBaseActivity<ActivityVideoToPictureBinding, BasePresenter> implements  VideoPlayer.OnProgressUpdateListener{

    /**
     * Passes the video path under the "videoPath" extra, which initView reads back.
     */
    public static void startActivity(Context context,String videoPath) {
        Intent intent = new Intent(context, VideoToPictureActivity.class);
        intent.putExtra("videoPath",videoPath);
        context.startActivity(intent);
    }

    /**
     * Path of the source video from the intent; both the player and the FFmpeg command read it.
     */
    private String input;
    private VideoPlayer mVideoPlayer;
    private boolean isVideoPlaying;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;
    private Disposable disposable;
    /**
     * All times are in milliseconds. endTime starts as the full video length, so the whole video
     * is selected until the user moves the bar.
     */
    private long startTime = 0,videoDuration,endTime,duration = 1;//videoDuration视频时长，开始时间，结束时间

    private int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_to_picture);
    }

    @Override
    public void initView() {
        initToolBar("视频转图片");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        input = getIntent().getStringExtra("videoPath");

        // One builder and dialog pair is kept for the whole activity. The FFmpeg callbacks update
        // it through the builder, and the Rx observer and onEnd show and dismiss it.
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        fFmpegMediaMetadataRetriever.setDataSource(input);
        // The duration metadata is a string of milliseconds. Long.valueOf throws if the retriever
        // returns null for it.
        videoDuration = Long.valueOf(fFmpegMediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
        fFmpegMediaMetadataRetriever.release();
        binding.bar1.setProgressLeft(0);
        // The right thumb starts at the video length. endTime is set to match, so the selection
        // begins as the whole clip.
        binding.bar1.setProgressRight((int)videoDuration);
        endTime = videoDuration;

        // The player is built last, after input is set, because initMediaSource reads it.
        initVideo();
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        binding.bar1.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only moves made by the user update the times, so the programmatic setup in
                // initView leaves them as they are.
                if (isFromUser){
                    // min and max are treated as percentages of the video length. For a 60000 ms
                    // video, min 25 and max 75 give startTime 15000, endTime 45000 and duration
                    // 30000.
                    startTime = (long)(min /100f * videoDuration);
                    endTime = (long)(max /100f * videoDuration);

                    Log.e("minPercentage---maxPercentage",startTime + "-----" + endTime);

                    duration = endTime - startTime;

                    // Jumps the preview to the new start, so the loop in onProgressUpdate plays
                    // from there.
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
            case R.id.save -> {
                // When the VIP check applies, the export runs only if useFunctionWithFirstFree
                // returns true. Otherwise it runs after the event manager calls eventFinish.
                if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        videoToPicture();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            videoToPicture();
                        }
                    });
                }
            }

            case R.id.iv_play -> playPause();
        }
    }

    private void videoToPicture() {
        // Pauses the preview before the export starts.
        mVideoPlayer.play(false);

        // Builds the output folder as the "videoEd" base path, a title prefix, the video file name
        // without its extension, and then an "image" subfolder.
        String outPath = VtbFileUtil.getBaseFilePath(mContext, "videoEd")+ File.separator+
                "视频转图片"+ VTBStringUtils.getFileNameNoEx(new File(input).getName()) + File.separator + "image";
        FFmpegHandler ffmpegHandler = new FFmpegHandler(null);

        // A one-item Observable moves the blocking FFmpeg run onto Schedulers.io(). subscribe() is
        // called from the click handler, so onSubscribe shows the dialog on the main thread.
        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        //判断输出文件夹存在与否
                        File file = new File(outPath);
                        // FFmpeg writes into this folder, so it is created first, with any missing
                        // parent folders.
                        if(!file.exists()){
                            file.mkdirs();
                        }

                        int rate = 20;

                        // Converts milliseconds to whole seconds by integer division, which drops
                        // the fraction. For example, a startTime of 15500 becomes 15 and a
                        // duration of 30900 becomes 30. The rate of 20 is passed along as the
                        // frame rate.
                        String[] fFmpegCmd = FFmpegUtil.videoToImage(input, (int) (startTime / 1000), (int) (duration / 1000), rate, outPath);
                        if (ffmpegHandler != null&& fFmpegCmd != null) {
                            // executeSync blocks this io thread until FFmpeg ends, so each
                            // listener callback posts its UI work with ThreadUtils.runOnUiThread.
                            ffmpegHandler.executeSync(fFmpegCmd, new OnHandleListener() {
                                @Override
                                public void onBegin() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setTitle("正在视频转图片");
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(final int progress, final int duration) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setProgress(progress);
                                        }
                                    });
                                }

                                @Override
                                public void onMsg(String msg) {

                                }

                                @Override
                                public void onEnd(int resultCode, String resultMsg) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Nothing is reported once the screen has been
                                            // destroyed. Otherwise the dialog is dismissed and a
                                            // zero resultCode shows the success toast with the
                                            // folder path, any other a failure toast.
                                            if (disposable.isDisposed()) {
                                                return;
                                            }
                                            dialog.dismiss();
                                            if (resultCode == 0) {
                                                ToastUtils.showLong("处理成功-->图片路径：" + outPath);
                                            } else {
                                                ToastUtils.showShort("处理失败");
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        dialog.show();
                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception on the io thread closes the dialog with a failure toast.
                        dialog.dismiss();
                        ToastUtils.showShort("处理失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initVideo(){
        mVideoPlayer = new VideoPlayer(this);

        // Puts the VideoPlayer's player into the layout's view and registers this activity for
        // progress callbacks. The built-in controls are turned off, so iv_play is the only play or
        // pause control.
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, input);
        mVideoPlayer.setUpdateListener(this);
        binding.playerView.setUseController(false);//去除自带的控制条

    }

    private void playPause(){
        // isVideoPlaying holds the state after the toggle: true when playback is about to resume.
        isVideoPlaying = !mVideoPlayer.isPlaying();

        if(mVideoPlayer.isPlaying()){
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        } else {
            // Before resuming, seeks to the current position and then starts playback.
            mVideoPlayer.seekTo(mVideoPlayer.getPlayer().getCurrentPosition());
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);

        }
    }

    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {

    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {
        Log.e("-------------currentPosition-------------",currentPosition + "     start" + startTime+ "    end" + endTime);
        // Keeps the preview looping inside the selection. Once playback passes endTime, it jumps
        // back to startTime, but only while playing.
        if(currentPosition > endTime){
            if(mVideoPlayer.isPlaying()){
                mVideoPlayer.seekTo(startTime);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the player built in initVideo and disposes a running export. The null checks
        // cover an activity destroyed before initView ran or before any export.
        if(mVideoPlayer != null){
            mVideoPlayer.release();
        }
        if(disposable != null){
            disposable.dispose();
        }
    }
}
