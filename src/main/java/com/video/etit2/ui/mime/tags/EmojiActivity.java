/*
 * Plays a video as a looping preview, lets the user place draggable sticker images over it, and
 * burns those stickers into a new MP4 with FFmpeg. initView reads the video path, and the surface
 * view calls initMediaPlayer once its texture exists. When the player is prepared, the preview is
 * resized to the video's aspect ratio and the widthScale/heightScale factors are recorded. Tapping
 * a grid sticker adds a TouchView to the rlTuya layer. Saving snapshots that layer, scales it by
 * widthScale/heightScale to a PNG, and runs an overlay command on an IO thread while a progress
 * dialog tracks it.
 */
package com.video.etit2.ui.mime.tags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.example.videoedit.utils.UIUtils;
import com.example.videoedit.utils.VideoTimeUtils;
import com.example.videoedit.view.TouchView;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityEmojiBinding;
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

public class EmojiActivity extends WrapperBaseActivity<ActivityEmojiBinding, BasePresenter> {
    /**
     * The path travels under the key "videoPath", which initView reads back into mVideoPath.
     */
    public static void startActivity(Context activity, String path){
        Intent intent = new Intent(activity, EmojiActivity.class);
        intent.putExtra("videoPath", path);
        activity.startActivity(intent);
    }

    /**
     * Used both as the MediaPlayer data source and as the first FFmpeg input in addTags.
     */
    private String mVideoPath;
    private MediaPlayer mMediaPlayer;

    /**
     * Sticker drawables for the picker; index i lands at column i % 5 and row i / 5, so these 16
     * entries fill three rows of five plus one on a fourth.
     */
    private int[] expressions = new int[]{
            R.mipmap.sticker,
            R.mipmap.sticker1,
            R.mipmap.sticker2,
            R.mipmap.sticker3,
            R.mipmap.sticker4,
            R.mipmap.sticker5,
            R.mipmap.sticker6,
            R.mipmap.sticker7,
            R.mipmap.sticker8,
            R.mipmap.sticker9,
            R.mipmap.sticker10,
            R.mipmap.sticker11,
            R.mipmap.sticker12,
            R.mipmap.sticker13,
            R.mipmap.sticker14,
            R.mipmap.sticker15
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_emoji);
    }

    @Override
    public void initView() {
        initToolBar("视频贴图");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        mVideoPath = getIntent().getStringExtra("videoPath");
        // Player setup is handed to the surface view, which calls initMediaPlayer with its
        // SurfaceTexture; until then mMediaPlayer stays null and the play/pause button does
        // nothing.
        binding.glsurfaceview.init(this::initMediaPlayer);
        // One dialog is built here and reused for every save; the builder is kept because the
        // FFmpeg callbacks update title and progress through it.
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        initExpression();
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
        switch (v.getId()){
            case R.id.iv_play:
                playPause();
                break;
            case R.id.save:
                addTags();
                break;
        }
    }

    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;
    private FFmpegHandler ffmpegHandler;

    /**
     * Ratio of the source video's pixel size to the preview's on-screen size, assigned only in
     * onPrepared; addTags scales the sticker snapshot by them so the PNG matches the video frame,
     * e.g. a 1920-wide video shown 960 px wide gives widthScale 2.0.
     */
    private float widthScale,heightScale;
    private void addTags(){
        // A fresh handler is built for each save.
        ffmpegHandler = new FFmpegHandler(null);

        // Observable.just(1) only carries the work: subscribeOn(io) runs doOnNext off the main
        // thread, onSubscribe shows the dialog first, and any exception thrown in doOnNext reaches
        // onError on the main thread.
        Observable
                .just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        String baseFilePath = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
                        // A millisecond timestamp keeps each saved snapshot name distinct.
                        String imagePath = baseFilePath + File.separator + System.currentTimeMillis() + ".png";
                        // Captures the sticker layer rlTuya as a bitmap, passes it through
                        // VTBStringUtils.small with heightScale and widthScale in that order, and
                        // writes it as the PNG that becomes FFmpeg's second input.
                        ImageUtils.save(VTBStringUtils.small(ConvertUtils.view2Bitmap(binding.rlTuya),heightScale,widthScale), imagePath, Bitmap.CompressFormat.PNG);

                        String outPath = baseFilePath + File.separator +
                                "视频贴纸" + VideoTimeUtils.currentDateParserLong() + ".mp4";

                        // The %s slots are filled with the video, the sticker PNG and the output
                        // path, in that order; overlay=0:0 pins the PNG's top-left to the frame's
                        // top-left, so stickers line up only if the snapshot matches the frame
                        // size.
                        String[] cmds = VTBStringUtils.getFFmpegCmd("ffmpeg -y -threads 5 -i %s -i %s -filter_complex overlay=0:0 -preset superfast %s", mVideoPath, imagePath,outPath);
                        Log.e("-------","ffmpeg -y -threads 5 -i %s -i %s -filter_complex overlay=0:0 -preset superfast %s");
                        if (ffmpegHandler != null && cmds != null) {
                            // FFmpeg callbacks may arrive off the main thread, so each one posts
                            // to the UI thread before touching the dialog.
                            ffmpegHandler.executeSync(cmds, new OnHandleListener() {
                                @Override
                                public void onBegin() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setTitle("正在添加贴纸");
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progressMs, int totalMs) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the elapsed milliseconds reach the dialog;
                                            // totalMs is not passed along.
                                            builder.setProgress(progressMs);
                                        }
                                    });
                                }

                                @Override
                                public void onMsg(String msg) {

                                }

                                @Override
                                public void onEnd(int result, String resultMsg) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            // The activity closes only when VTBStringUtils.save
                                            // reports success; otherwise the user stays on this
                                            // screen.
                                            if(VTBStringUtils.save(mContext, outPath)){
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
                        // Runs on the subscribing thread before the IO work starts, so the dialog
                        // is visible before FFmpeg begins.
                        dialog.show();
                    }

                    @Override
                    public void onNext(Integer i) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Reached when the snapshot or command building throws; the dialog is
                        // closed and a short failure toast shown.
                        dialog.dismiss();
                        ToastUtils.showShort("处理失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void playPause() {
        // Null until the surface is ready and initMediaPlayer has run.
        if (mMediaPlayer == null){
            return;
        }
        if (mMediaPlayer.isPlaying()){
            videoPause();
        }else {
            videoStart();
        }
    }

    /**
     * Called by the surface view with its texture; any exception here, including a missing or
     * non-numeric width or height from the metadata retriever, is caught below, skips prepare
     * and the first start, and releases the player.
     */
    private void initMediaPlayer(SurfaceTexture surfaceTexture){
        mMediaPlayer = new MediaPlayer();
        try {
            //设置需要播放的视频
            mMediaPlayer.setDataSource(mVideoPath);
            //把surfaceTexture转成surface对象传入mediaplayer
            Surface surface = new Surface(surfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();

            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(new File(mVideoPath).getAbsolutePath());
            // The original pixel size from the file is kept apart from the player's size, because
            // widthScale and heightScale must relate the real frame size to the preview.
            final int width = Integer.valueOf(mmr.extractMetadata("video_width"));
            final int height = Integer.valueOf(mmr.extractMetadata("video_height"));
            mmr.release();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ViewGroup.LayoutParams layoutParams = binding.glsurfaceview.getLayoutParams();

                    mediaPlayer.setLooping(true);
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();

                    // Fits the preview inside layoutSurfaceView: e.g. a 1920x1080 video (videoRatio
                    // 1.78) in a 1080x1500 container (layoutRatio 0.72) takes the first branch,
                    // giving 1080x607; a taller video fills the height and narrows the width.
                    float videoRatio = (float) videoWidth / videoHeight;

                    int measuredWidth = binding.layoutSurfaceView.getWidth();
                    int measuredHeight = binding.layoutSurfaceView.getHeight();

                    float layoutRatio = (float) measuredWidth / measuredHeight;

                    if (videoRatio > layoutRatio){
                        layoutParams.width = measuredWidth;
                        layoutParams.height = (int) (measuredWidth / videoRatio);
                    }else {
                        layoutParams.width = (int) (measuredHeight * videoRatio);
                        layoutParams.height = measuredHeight;
                    }

                    // 原视频尺寸与显示尺寸的缩放比例
                    widthScale = width / (float) layoutParams.width;
                    heightScale = height / (float) layoutParams.height;

                    binding.glsurfaceview.setLayoutParams(layoutParams);
                    //打印视频宽高
                    Log.e("videoView","videoWidth:"+videoWidth+", videoHeight:"+videoHeight);
                    // Playback resumes on its own after any seek.
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            videoStart();
                        }
                    });
                }
            });
            // prepare runs synchronously, so the player can be started right after it.
            mMediaPlayer.prepare();
            videoStart();
        } catch (Exception e) {
            e.printStackTrace();
            // A player that could not be prepared is dropped, so play/pause leaves it alone.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    private void videoStart(){
        // Also switches the play button to the pause icon, keeping it in step with the player
        // state.
        if (mMediaPlayer != null){
            mMediaPlayer.start();
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
        }
    }

    private void videoPause(){
        if (mMediaPlayer != null){
            // The icon is changed only while playing, so a repeated pause leaves it as is.
            if (mMediaPlayer.isPlaying()){
                binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
                mMediaPlayer.pause();
            }
        }
    }

    private void initExpression(){
        // dp50 is used as both the cell height and the row step.
        int height = (int) getResources().getDimension(R.dimen.dp50);
        int dp5 = (int) getResources().getDimension(R.dimen.dp5);
        for (int i = 0; i < expressions.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setPadding(dp5, dp5, dp5, dp5);
            // The loop index is copied into a final local so each click listener adds its own
            // sticker.
            int finalI = i;
            imageView.setImageResource(expressions[i]);
            // Each cell is one fifth of the display width, so five fit across.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(mContext.getWindowManager().getDefaultDisplay().getWidth() / 5, height));
            // 每行5个贴纸
            imageView.setX((i % 5) * mContext.getWindowManager().getDefaultDisplay().getWidth() / 5);
            imageView.setY(((i / 5) * height));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addExpressionToWindow(expressions[finalI]);
                }
            });
            binding.llSt.addView(imageView);
        }
    }

    /**
     * Adds a 100dp draggable sticker centred in the drawing layer.
     */
    private void addExpressionToWindow(int res){
        TouchView touchView = new TouchView(this);
        touchView.setBackgroundResource(res);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UIUtils.dp2Px(100), UIUtils.dp2Px(100));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        touchView.setLayoutParams(layoutParams);
        // Drag bounds run across the full display width and from the top down to the delete hint;
        // crossing them fires OnOutLimits, which turns the hint red.
        touchView.setLimitsX(0, mContext.getWindowManager().getDefaultDisplay().getWidth());
        touchView.setLimitsY(0, binding.tvHintDelete.getTop());

        touchView.setOnLimitsListener(new TouchView.OnLimitsListener() {
            @Override
            public void OnOutLimits(float dx, float dy) {
                binding.tvHintDelete.setTextColor(Color.RED);
            }

            @Override
            public void OnInnerLimits(float dx, float dy) {
                binding.tvHintDelete.setTextColor(Color.WHITE);
            }
        });

        touchView.setOnTouchListener(new TouchView.OnTouchListener() {
            @Override
            public void onDown(TouchView view, MotionEvent motionEvent) {
                binding.tvHintDelete.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMove(TouchView view, MotionEvent motionEvent) {
            }

            @Override
            public void onUp(TouchView view, MotionEvent motionEvent) {
                // The hint shows only while a sticker is held.
                binding.tvHintDelete.setVisibility(View.INVISIBLE);
                // 拖出范围的贴纸被删除
                if (view.isOutLimits()){
                    binding.rlTuya.removeView(view);
                }
            }
        });
        // Stickers go into rlTuya, the same view addTags turns into the overlay PNG.
        binding.rlTuya.addView(touchView);
    }

    @Override
    protected void onDestroy() {
        // Releases the looping player and nulls the field, so the null guards in the playback
        // helpers skip any later calls.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
