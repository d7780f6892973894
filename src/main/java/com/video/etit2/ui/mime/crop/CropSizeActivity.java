/*
 * Crops a video to a rectangle the user draws on a crop overlay, which can be free-form or locked
 * to a preset aspect ratio, and writes the result with FFmpeg. The source path comes from the
 * "path" extra. initView loads it into a VideoPlayer and reads the width, height and rotation
 * metadata to set up the overlay bounds. A save click passes through a VIP or event gate before
 * cutVideo runs. cutVideo pauses playback, builds a crop command from the overlay rectangle and
 * runs it on an IO thread, while a progress dialog is updated on the UI thread. onDestroy releases
 * the player.
 */
package com.video.etit2.ui.mime.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityCropSizeBinding;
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
import java.util.Objects;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class CropSizeActivity extends WrapperBaseActivity<ActivityCropSizeBinding, BasePresenter> implements VideoPlayer.OnProgressUpdateListener {
    /**
     * inputPath is set once from the intent. outPath is rebuilt on every cutVideo run, and the
     * onEnd callback reads it when saving.
     */
    private String inputPath;
    private String outPath;
    private boolean isVideoPlaying;
    private VideoPlayer mVideoPlayer;
    private FFmpegHandler ffmpegHandler;
    /**
     * The builder creates the dialog once in initView. Later title and progress updates go through
     * the builder while the dialog is shown.
     */
    private FFmepgProgressDialog dialog;
    private FFmepgProgressDialog.Builder builder;

    /**
     * The "path" key must match the one initView reads back.
     */
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, CropSizeActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_crop_size);
    }

    @Override
    public void initView() {
        initToolBar("区域裁剪");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        // The builder is kept as a field because the FFmpeg callbacks update the title and
        // progress through it rather than through the dialog.
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        inputPath = getIntent().getStringExtra("path");
        // If the file is missing, initPlayer finishes the activity and leaves mVideoPlayer null.
        initPlayer(inputPath);
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        // r1 lets the crop rectangle take any shape. Every other option locks it to a width:height
        // ratio, for example r3 gives 3:4 (portrait) and r6 gives 16:9 (landscape).
        binding.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                switch (checkedId) {
                    case R.id.r1:
                        binding.mCropVideoView.setFixedAspectRatio(false);
                        break;
                    case R.id.r2:
                        binding.mCropVideoView.setFixedAspectRatio(true);
                        binding.mCropVideoView.setAspectRatio(1, 1);
                        break;
                    case R.id.r3:
                        binding.mCropVideoView.setFixedAspectRatio(true);
                        binding.mCropVideoView.setAspectRatio(3, 4);
                        break;
                    case R.id.r4:
                        binding.mCropVideoView.setFixedAspectRatio(true);
                        binding.mCropVideoView.setAspectRatio(4, 3);
                        break;
                    case R.id.r5:
                        binding.mCropVideoView.setFixedAspectRatio(true);
                        binding.mCropVideoView.setAspectRatio(9, 16);
                        break;
                    case R.id.r6:
                        binding.mCropVideoView.setFixedAspectRatio(true);
                        binding.mCropVideoView.setAspectRatio(16, 9);
                        break;
                }
            }


        });
    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.mIvPlay:
                playPause();
                break;
            case R.id.save:
                // When needShowVip is true, cutVideo runs only if useFunctionWithFirstFree returns
                // true. Otherwise the event manager records the event and calls cutVideo from
                // eventFinish.
                if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(CropSizeActivity.this)) {
                        cutVideo();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(CropSizeActivity.this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            cutVideo();
                        }
                    });
                }
                break;
        }
    }


    private void cutVideo() {
        // Playback is paused so the preview does not keep running during encoding.
        mVideoPlayer.play(false);
        String baseFilePath = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
        ffmpegHandler = new FFmpegHandler(null);
        // Observable.just(1) only carries the blocking FFmpeg call onto an IO thread through
        // subscribeOn. Because the chain is subscribed from the click handler, onSubscribe runs on
        // the main thread before that work starts.
        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The output file goes in the "videoEd" base directory, named with the
                        // fixed prefix plus the VTBTimeUtils.getNowDate timestamp and ".mp4".
                        outPath = baseFilePath + File.separator + "区域裁剪" + VTBTimeUtils.getNowDate() + ".mp4";
                        // The crop rectangle is read from the overlay at encode time, so it
                        // reflects the final drag position.
                        Rect rect = binding.mCropVideoView.getCropRect();
                        // The crop filter takes w:h:x:y. For example, a rect with left 10, top
                        // 20, right 300 and bottom 400 gives crop=290:380:10:20.
                        String[] cmdArray = VTBStringUtils.getFFmpegCmd("ffmpeg -i %s -strict -2 -vf crop=%d:%d:%d:%d:exact=0 %s", inputPath, rect.width(), rect.height(), rect.left, rect.top, outPath);
                        Log.e("-------", "ffmpeg -i %s -strict -2 -vf crop=%d:%d:%d:%d:exact=0 %s");
                        if (ffmpegHandler != null && cmdArray != null) {
                            // executeSync blocks the IO thread until FFmpeg ends. Its callbacks
                            // arrive off the main thread, so each one posts its UI change through
                            // ThreadUtils.runOnUiThread.
                            ffmpegHandler.executeSync(cmdArray, new OnHandleListener() {
                                @Override
                                public void onBegin() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setTitle("正在裁剪");
                                        }
                                    });
                                }

                                @Override
                                public void onEnd(int resultCode, String resultMsg) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            // onEnd dismisses the dialog and passes outPath to
                                            // VTBStringUtils.save only when FFmpeg succeeded;
                                            // otherwise a failure toast is shown.
                                            if (resultCode == 0) {
                                                VTBStringUtils.save(mContext, outPath);
                                            } else {
                                                ToastUtils.showShort("处理失败");
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progress, int duration) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The progress value is passed to the builder as
                                            // received.
                                            builder.setProgress(progress);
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
                        // The dialog appears as soon as the chain is subscribed, before the
                        // doOnNext work begins on the IO thread.
                        dialog.show();
                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception on the IO thread closes the dialog with a failure toast.
                        dialog.dismiss();
                        ToastUtils.showShort("处理失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * The file must exist. If it does not, a toast is shown, RESULT_CANCELED is set and the
     * activity finishes before any player is created. onDestroy's null check covers that case.
     */
    private void initPlayer(String uri) {
        if (!new File(uri).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mVideoPlayer = new VideoPlayer(this);
        // The crop overlay renders this player's output underneath the rectangle.
        binding.mCropVideoView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, uri);
        // The activity is registered for progress callbacks, but both handlers below do nothing.
        mVideoPlayer.setUpdateListener(this);
        fetchVideoInfo(uri);
    }

    /**
     * Integer.valueOf throws NumberFormatException if the width or height key returns null or
     * non-numeric text. A missing "rotate" entry counts as 0.
     */
    private void fetchVideoInfo(String uri) {
        FFmpegMediaMetadataRetriever metaRetriever = new FFmpegMediaMetadataRetriever();
        metaRetriever.setDataSource(new File(uri).getAbsolutePath());
        int w = Integer.valueOf(metaRetriever.extractMetadata("video_width"));
        int h = Integer.valueOf(metaRetriever.extractMetadata("video_height"));
        int rotation = Integer.valueOf(Objects.toString(metaRetriever.extractMetadata("rotate"), "0"));
        metaRetriever.release();
        binding.mCropVideoView.initBounds(w, h, rotation);
    }

    /**
     * isPlaying is read before play is called. So in the first branch play(!isPlaying) is
     * play(false), a pause that shows the play icon. In the second branch it is play(true),
     * preceded by a seek to the current position, and it shows the pause icon.
     */
    private void playPause() {
        isVideoPlaying = !mVideoPlayer.isPlaying();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.mIvPlay.setImageResource(R.mipmap.icon_play_play);

        } else {
            mVideoPlayer.seekTo(mVideoPlayer.getPlayer().getCurrentPosition());
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.mIvPlay.setImageResource(R.mipmap.icon_play_pause);

        }
    }


    /**
     * The player is released only when initPlayer got far enough to create it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }


    /**
     * These two callbacks are required by VideoPlayer.OnProgressUpdateListener and do no work
     * here.
     */
    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {

    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, long bufferedPosition) {

    }
}
