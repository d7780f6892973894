/*
 * Lets the user preview a video at a chosen playback rate and then re-encode it at that rate with
 * FFmpeg. The path arrives as the "videoPath" extra. initView stores it and builds the progress
 * dialog before initVideo binds the preview player, so both exist before any click. The ruler
 * writes the shared speed field, which drives both the preview rate and the FFmpeg filters that
 * run when save calls speed(). The encode runs on an RxJava IO thread, and its progress and
 * completion are posted back to the UI thread. onDestroy releases the preview player.
 */
package com.video.etit2.ui.mime.speed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.example.videoedit.view.RulerView;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivitySpeedBinding;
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
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

/**
 * <pre>
 *     desc   :视频变速
 * </pre>
 */
public class SpeedActivity extends WrapperBaseActivity<ActivitySpeedBinding, BasePresenter> implements VideoPlayer.OnProgressUpdateListener {

    private VideoPlayer mVideoPlayer;
    private int mode = 1;
    private float speed = 1.0f;
    private boolean isVideoPlaying;

    /**
     * Opens this screen for one video; initView reads the path back under the same "videoPath"
     * key.
     */
    public static void startActivity(Context mContext, String path) {
        Intent intent = new Intent(mContext, SpeedActivity.class);
        intent.putExtra("videoPath", path);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_speed);
    }

    @Override
    public void initView() {
        initToolBar("视频变速");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        // input must be set before initVideo, which hands it to the player's media source.
        input = getIntent().getStringExtra("videoPath");
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();
        initVideo();
        // The statEventActivity call is made only for users who are not VIP.
        if (!VTBUserVipUtil.isVip()){
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        // Limits the ruler to 0.5..2, so speed always lies between half rate and double rate.
        binding.rulerView.setMinScale(0.5f);
        binding.rulerView.setMaxScale(2);
        binding.rulerView.setOnChooseResulterListener(new RulerView.OnChooseResulterListener() {
            @Override
            public void onScrollResult(String result) {

            }

            @Override
            public void onEndResult(String result) {
                // Only the value at the end of a scroll is applied. The same number drives the
                // preview and, later, the FFmpeg filters, so the preview matches the output. A
                // result string that is not numeric would make Float.valueOf throw.
                speed = Float.valueOf(result);
                mVideoPlayer.setSpeed(speed);
            }
        });
    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.iv_play: {
                playPause();
                break;
            }
            case R.id.save: {
                speed();
                break;
            }
        }
    }

    private void initVideo() {
        mVideoPlayer = new VideoPlayer(this);
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, input);
        mVideoPlayer.setUpdateListener(this);
        binding.playerView.setUseController(false);
    }


    private void playPause() {
        // isVideoPlaying records the state the toggle is about to enter.
        isVideoPlaying = !mVideoPlayer.isPlaying();
        // While playing, play(!true) pauses. Otherwise the player seeks to its own current
        // position and play(true) resumes. The icon is swapped to match the new state.
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        } else {
            mVideoPlayer.seekTo(mVideoPlayer.getPlayer().getCurrentPosition());
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
        }
    }

    private String input;

    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {

    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {

    }

    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;

    private void speed() {
        // The preview is paused before encoding starts; the speed used below is the one last set
        // by the ruler.
        mVideoPlayer.play(false);

        final FFmpegHandler ffmpegHandler = new FFmpegHandler(null);
        // Observable.just(1) only carries the work. Because of subscribeOn, doOnNext runs on an IO
        // thread, and executeSync blocks that thread until FFmpeg finishes.
        Observable.just(1).doOnNext(integer -> {
            // The output goes under the "videoEd" base folder with the current date in its name.
            // The -y flag lets FFmpeg overwrite a file of the same name.
            String outPath = VtbFileUtil.getBaseFilePath(mContext, "videoEd") + File.separator + "视频变速" +
                    VTBTimeUtils.getNowDate() + ".mp4";
            // setpts=PTS/speed divides every video timestamp, and atempo=speed changes the audio
            // tempo by the same factor, so both streams stay in step. For example, speed 2.0 is
            // formatted as 2.000000 and turns a 10 s clip into 5 s; 0.5 makes it 20 s. The two
            // -map options keep only the filtered streams.
            String[] cmds = VTBStringUtils.getFFmpegCmd("ffmpeg -y -threads 5 -i %s -filter_complex [0:v]setpts=PTS/%f[v];[0:a]atempo=%f[a] -map [v] -map [a] -preset superfast %s"
                    , input, speed, speed, outPath);
            if (ffmpegHandler != null && cmds != null) {
                ffmpegHandler.executeSync(cmds, new OnHandleListener() {
                    @Override
                    public void onBegin() {
                        // The callbacks may arrive off the main thread, so each dialog update is
                        // posted through runOnUiThread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.setTitle("视频变速中");
                            }
                        });

                    }

                    @Override
                    public void onMsg(String msg) {

                    }

                    @Override
                    public void onProgress(int progress, int duration) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onEnd(int resultCode, String resultMsg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed whatever resultCode says. A nonzero one
                                // shows a failure toast; otherwise the activity closes when
                                // VTBStringUtils.save returns true for the output path.
                                dialog.dismiss();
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
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // onSubscribe runs on the thread that called subscribe, which is the main
                        // thread here because the click started it. So the dialog is visible
                        // before encoding begins.
                        dialog.show();
                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An exception on the IO thread closes the dialog with a failure toast.
                        dialog.dismiss();
                        ToastUtils.showShort("处理失败");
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

}
