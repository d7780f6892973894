/*
 * Lets the user frame a rectangle over a playing video and then writes a copy with that area
 * blurred out by an FFmpeg delogo filter. Play and save taps arrive through onClickCallback, and a
 * save first passes a VIP or event gate before removeWaterMark runs. That method scales the
 * on-screen crop box into video pixels and runs FFmpeg on an io thread. FFmpeg callbacks are
 * posted back to the UI thread to update and dismiss the progress dialog, then hand the output
 * file to VTBStringUtils.save. The activity closes only when save succeeds.
 */
package com.video.etit2.ui.mime.watermark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityRemoveWatermarkBinding;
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

import wseemann.media.FFmpegMediaMetadataRetriever;

public class RemoveWatermarkActivity extends WrapperBaseActivity<ActivityRemoveWatermarkBinding, BasePresenter> implements VideoPlayer.OnProgressUpdateListener {
    /**
     * @param videoPath 视频地址
     */
    public static void startActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, RemoveWatermarkActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }



    /**
     * Progress dialog built from builder in initView; it is shown when the pipeline subscribes and
     * dismissed in the FFmpeg onEnd callback.
     */
    private FFmepgProgressDialog dialog;
    /**
     * Kept after create() because the FFmpeg callbacks push the title and progress through the
     * builder rather than the dialog.
     */
    private FFmepgProgressDialog.Builder builder;
    /**
     * Source video path, used both for playback and as the FFmpeg input.
     */
    private String input;
    private int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_remove_watermark);
    }

    @Override
    public void initView() {
        initToolBar("视频去水印");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        // input must be set before initVideo, which hands it to the player as its media source.
        input = getIntent().getStringExtra("videoPath");
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();
        initVideo();

        binding.cropView.setShowCrop(true);
        binding.cropView.layout(0,0,binding.playerView.getWidth(),binding.playerView.getHeight());
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
    }

    @Override
    public void onClickCallback(View view) {
        int id = view.getId();
        if (id == R.id.save) {
            // When VIP gating applies, the removal runs only if useFunctionWithFirstFree returns
            // true; otherwise it runs from the event manager's eventFinish callback.
            if (VTBUserVipUtil.needShowVip()) {
                if (VTBUserVipUtil.useFunctionWithFirstFree(RemoveWatermarkActivity.this)) {
                    removeWaterMark();
                }
            } else {
                VTBEventMgr.getInstance().statEventCommon(RemoveWatermarkActivity.this, new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        removeWaterMark();
                    }
                });
            }
        } else if (id == R.id.iv_play) {
            playPause();
        }
    }


    /**
     * Maps the crop box from view coordinates to video pixels, then runs the delogo command
     * synchronously off the main thread.
     */
    private void removeWaterMark() {
        int x;
        int y;
        int w;
        int h;
        try {
            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
            retriever.setDataSource(input);
            int videoWidth = Integer.valueOf(retriever.extractMetadata("video_width"));
            int videoHeight = Integer.valueOf(retriever.extractMetadata("video_height"));
            retriever.release();

            // Each value scales by video size over view size, e.g. a 1920-wide video in a 960-wide
            // view with cropX 100 gives x = 1920 * 100 / 960 = 200.
            x = (int) ((float) videoWidth * binding.cropView.getCropX() / binding.cropView.getWidth());
            y = (int) ((float) videoHeight * binding.cropView.getCropY() / binding.cropView.getHeight());
            w = (int) ((float) videoWidth * binding.cropView.getCropW() / binding.cropView.getWidth());
            h = (int) ((float) videoHeight * binding.cropView.getCropH() / binding.cropView.getHeight());
        } catch (Exception e) {
            ToastUtils.showShort("处理失败");
            return;
        }

        FFmpegHandler ffmpegHandler = new FFmpegHandler(null);
        // Pauses preview playback before encoding starts.
        mVideoPlayer.play(false);
        // The single item only triggers doOnNext, which runs on Schedulers.io(); executeSync
        // blocks that thread until FFmpeg finishes.
        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer o) throws Exception {
                        // Output goes to the "videoEd" folder with a timestamp in the file name,
                        // so repeated runs produce separate files.
                        String output = VtbFileUtil.getBaseFilePath(mContext, "videoEd") + File.separator
                                + "去水印" + VTBTimeUtils.getNowDate() + ".mp4";
                        // getFFmpegCmd splits on the template's own spaces only, so a path
                        // containing spaces stays a single argument.
                        String[] commands = VTBStringUtils.getFFmpegCmd("ffmpeg -i %s -filter_complex delogo=x=%d:y=%d:w=%d:h=%d %s", input, x, y, w, h, output);
                        if (ffmpegHandler != null && commands != null) {
                            ffmpegHandler.executeSync(commands, new OnHandleListener() {
                                @Override
                                public void onBegin() {
                                    // Listener callbacks arrive on the io thread, so every UI
                                    // change is posted to the main thread.
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setTitle("视频去水印");
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progress, int max) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setProgress(progress);
                                        }
                                    });
                                }

                                @Override
                                public void onEnd(int result, String msg) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            // save returns false when the file is missing or its
                                            // duration cannot be read; the screen then stays open
                                            // so the user can frame the area again.
                                            if (VTBStringUtils.save(mContext, output)) {
                                                finish();
                                            }else {
                                                ToastUtils.showShort("水印超出范围，请重新框选");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onMsg(String msg) {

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
                        // onSubscribe runs on the subscribing (main) thread before the io work
                        // begins, so the dialog is already visible when FFmpeg starts.
                        dialog.show();
                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the output path or the command throws; the dialog is
                        // closed and a short failure toast shown.
                        dialog.dismiss();
                        ToastUtils.showShort("处理失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }



    private VideoPlayer mVideoPlayer;
    private boolean isVideoPlaying;
    private void initVideo() {
        mVideoPlayer = new VideoPlayer(this);
        // The player view shows the VideoPlayer's own player, and its built-in controls are
        // disabled so only iv_play controls playback.
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, input);
        mVideoPlayer.setUpdateListener(this);
        binding.playerView.setUseController(false);
    }

    /**
     * Toggles playback and swaps the icon; when resuming, it seeks to the current position first.
     */
    private void playPause() {
        isVideoPlaying = !mVideoPlayer.isPlaying();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        } else {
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
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }
}
