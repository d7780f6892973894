/*
 * Previews a video and exports a reversed copy of it with FFmpeg, using one of three audio
 * handling modes picked from a radio group. initView sets up the player and dialog, and bindEvent
 * keeps mode in step with the checked radio button. upend() reads mode when the export starts and
 * runs the command on an RxJava io thread. The FFmpeg callbacks update the shared progress dialog
 * on the UI thread, and the activity closes once the saved file is reported as stored; a failed
 * export shows a failure toast.
 */
package com.video.etit2.ui.mime.upend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityUpendBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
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

/**
 * <p>描述：视频倒放</p>
 */
public class UpendActivity extends WrapperBaseActivity<ActivityUpendBinding, BasePresenter> implements  VideoPlayer.OnProgressUpdateListener{

    /**
     * Passes the video path under the "videoPath" extra, which initView reads back.
     */
    public static void startActivity(Context context,String videoPath) {
        Intent intent = new Intent(context, UpendActivity.class);
        intent.putExtra("videoPath",videoPath);
        context.startActivity(intent);
    }

    /**
     * Path of the source video from the intent; the preview player and the FFmpeg command both
     * read it.
     */
    private String input;
    private VideoPlayer mVideoPlayer;
    private boolean isVideoPlaying;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;

    /**
     * Selected reverse mode, 1 to 3, set by the radio group. It starts at 1, so mode 1 is used if
     * no other button is picked.
     */
    private int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_upend);
    }

    @Override
    public void initView() {
        initToolBar("视频倒放");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        input = getIntent().getStringExtra("videoPath");

        // One builder and dialog pair serves every export. Progress goes through the builder, and
        // the Rx observer and onEnd show and dismiss the dialog.
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        // The player is built after input is set, because initMediaSource reads it.
        initVideo();

        // For users who are not VIP, the event manager is notified once when the screen opens. The
        // save button itself is not gated here.
        if(!VTBUserVipUtil.isVip()){
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        binding.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id leaves mode unchanged.
                switch (checkedId){
                    case R.id.rb1:
                        mode = 1;
                        break;
                    case R.id.rb2:
                        mode = 2;
                        break;
                    case R.id.rb3:
                        mode = 3;
                        break;
                }
            }
        });

    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            // Unlike the video-to-picture screen, save starts the export right away with no VIP or
            // event check.
            case R.id.save -> upend();

            case R.id.iv_play -> playPause();
        }
    }

    private void upend() {
        // Pauses the preview before the export starts.
        mVideoPlayer.play(false);

        FFmpegHandler ffmpegHandler = new FFmpegHandler(null);

        // A one-item Observable moves the blocking FFmpeg run onto Schedulers.io(). subscribe() is
        // called from the click handler, so onSubscribe shows the dialog on the main thread.
        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The output name adds VTBTimeUtils.getNowDate() to the "videoEd" base
                        // path. The path is built inside accept, so it is computed on the io
                        // thread when the export runs.
                        String outPath = VtbFileUtil.getBaseFilePath(mContext, "videoEd")+ File.separator+
                                "视频倒放"+ VTBTimeUtils.getNowDate() + ".mp4";

                        // Each template has two %s slots, passed input and outPath. Mode 1
                        // reverses the video and drops audio with -an. Mode 2 reverses through
                        // filter_complex and maps only the reversed video stream, so there is no
                        // audio either. Mode 3 reverses both the video and the audio with
                        // areverse.
                        String[] commands = VTBStringUtils.getFFmpegCmd(mode == 1?"ffmpeg -i %s -vf reverse -an -preset superfast %s":
                                (mode == 2? "ffmpeg -y -threads 5 -i %s -filter_complex [0:v]reverse[v] -map [v] -preset superfast %s"
                                        :"ffmpeg -y -threads 5 -i %s -vf reverse -af areverse -preset superfast %s"),
                                input, outPath);

                        if (ffmpegHandler != null&& commands != null) {
                            // executeSync blocks the io thread until FFmpeg ends, so each listener
                            // callback posts its UI work with ThreadUtils.runOnUiThread.
                            ffmpegHandler.executeSync(commands, new OnHandleListener() {
                                @Override
                                public void onBegin() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setTitle("正在视频倒放");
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
                                            // The dialog is always dismissed. A nonzero resultCode
                                            // shows a failure toast; otherwise the activity closes
                                            // when VTBStringUtils.save returns true for the output
                                            // file.
                                            dialog.dismiss();
                                            if(resultCode != 0){
                                                ToastUtils.showShort("处理失败");
                                            } else if(VTBStringUtils.save(mContext, outPath)){
                                                finish();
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
        // progress callbacks. The built-in controls are hidden, so iv_play is the only play or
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

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the player built in initVideo. The null check covers an activity destroyed
        // before initView ran.
        if(mVideoPlayer != null){
            mVideoPlayer.release();
        }
    }
}
