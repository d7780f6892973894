/*
 * Lets the user draw over a playing video and then burns the drawing into the video with FFmpeg. A
 * GL surface view supplies a SurfaceTexture that a MediaPlayer renders into. Once the player is
 * prepared, the surface is resized to fit its container, and the ratios between the video's stored
 * size and its on-screen size are kept in widthScale and heightScale. Strokes are drawn on
 * tvVideo inside the rlTuya layer, with width from the seek bar and colour from a picker. Saving
 * snapshots that layer to a PNG, scales it with those ratios, and overlays it at the top-left of
 * the video in a background FFmpeg run.
 */
package com.video.etit2.ui.mime.tags;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.example.videoedit.utils.VideoTimeUtils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityDoodleBinding;
import com.video.etit2.utils.VTBStringUtils;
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
 * <pre>
 *     desc   :视频涂鸦
 * </pre>
 */
public class DoodleActivity extends WrapperBaseActivity<ActivityDoodleBinding, BasePresenter> {

    private String mVideoPath;
    private MediaPlayer mMediaPlayer;
    private FFmpegHandler ffmpegHandler;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;
    /**
     * These hold video pixels per displayed pixel, horizontally and vertically. They stay 0 until
     * the player's onPrepared has run.
     */
    private float widthScale, heightScale;

    public static void startActivity(Context mContext, String videoPath) {
        Intent intent = new Intent(mContext, DoodleActivity.class);
        intent.putExtra("videoPath", videoPath);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_doodle);
    }

    @Override
    public void initView() {
        initToolBar("视频涂鸦");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        mVideoPath = getIntent().getStringExtra("videoPath");

        // White matches the picker's initialColor, so the brush and the picker start out in
        // agreement.
        binding.tvVideo.setNewPaintColor(Color.WHITE);
        binding.tvVideo.setDrawMode(true);

        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();
        // The player is created only when the GL view hands over its SurfaceTexture. Until then
        // mMediaPlayer is null, and playPause, videoStart and videoPause do nothing.
        binding.glsurfaceview.init(surface -> initMediaPlayer(surface));
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);

        binding.seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // The progress value is used directly as the stroke width, whether or not the user
                // moved the bar.
                binding.tvVideo.setStrokeWidth(progress);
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
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Calls backPath on the drawing view; the strokes themselves live in tvVideo.
                binding.tvVideo.backPath();
                break;
            case R.id.cl_color:
                ColorPickerDialogBuilder
                        .with(mContext, R.style.MyDialog)
                        .setTitle("画笔颜色")
                        .initialColor(Color.WHITE)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)

                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Only OK applies a colour, updating both the brush and the swatch
                                // view. Live selection and cancel change nothing.
                                binding.tvVideo.setNewPaintColor(selectedColor);
                                binding.view.setBackgroundColor(selectedColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.iv_play: {
                playPause();
                break;
            }
            case R.id.save:
                // When needShowVip is true, addTags runs only if useFunctionWithFirstFree returns
                // true. Otherwise it runs once VTBEventMgr calls eventFinish.
                if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        addTags();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            addTags();
                        }
                    });
                }
                break;
        }
    }

    private void addTags() {
        ffmpegHandler = new FFmpegHandler(null);
        Observable.just(1).doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        // The snapshot PNG and the output video share the "videoEd" base folder.
                        // The PNG is named by the current millisecond time so it does not clash
                        // with earlier snapshots.
                        String root = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
                        //处理得图片路径
                        String path = root + File.separator + System.currentTimeMillis() + ".png";
                        Bitmap rlTuya;
                        // Captures the doodle layer's current pixels and passes them to
                        // VTBStringUtils.small with heightScale first, then widthScale. Both are 0
                        // if the player was never prepared.
                        rlTuya = VTBStringUtils.small(ConvertUtils.view2Bitmap(binding.rlTuya), heightScale, widthScale);
                        // PNG keeps the bitmap's alpha channel, which FFmpeg's overlay filter uses
                        // when blending the image onto each frame.
                        ImageUtils.save(rlTuya, path, Bitmap.CompressFormat.PNG);

                        //输出保存得视频
                        String outpath = root + File.separator + "视频涂鸦" + VideoTimeUtils.currentDateParserLong() + ".mp4";

                        // 将水印添加到某个视频的某个位置命令
                        // ffmpeg -i  inputVideo  -i   inputImage -filter_complex overlay=x:y   outputFile
                        final String[] cmds = VTBStringUtils.getFFmpegCmd("ffmpeg -y -threads 5 -i %s -i %s -filter_complex overlay=0:0 -preset superfast %s",
                                mVideoPath, path, outpath);
                        Log.e("-------", "ffmpeg -y -threads 5 -i %s -i %s -filter_complex overlay=0:0 -preset superfast %s");

                        // If getFFmpegCmd returns null, nothing runs and the dialog shown in
                        // onSubscribe stays open.
                        if (ffmpegHandler != null && cmds != null) {
                            ffmpegHandler.executeSync(cmds, new OnHandleListener() {
                                @Override
                                public void onBegin() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            builder.setTitle("正在添加涂鸦");
                                        }
                                    });
                                }

                                @Override
                                public void onMsg(String message) {
                                    Log.d("addTags", "onMsg: " + message);
                                }

                                @Override
                                public void onProgress(int progress, int progressTime) {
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
                                            // The dialog is closed regardless of resultCode. The
                                            // screen finishes only when VTBStringUtils.save
                                            // accepts the output file.
                                            dialog.dismiss();
                                            if (VTBStringUtils.save(mContext, outpath)) {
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

                        // Called synchronously on the main thread that subscribed, so the dialog
                        // appears before the IO work starts.
                        dialog.show();
                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown inside accept ends up here: the stack trace is
                        // printed, the dialog is closed, and a short failure toast is shown.
                        e.printStackTrace();
                        dialog.dismiss();
                        ToastUtils.showShort("处理失败");
                    }

                    @Override
                    public void onComplete() {


                    }
                });


    }


    private void playPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                videoPause();
            } else {
                videoStart();
            }
        }

    }

    private void initMediaPlayer(SurfaceTexture surface) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mVideoPath);
            Surface surfaces = new Surface(surface);
            mMediaPlayer.setSurface(surfaces);
            surfaces.release();
            // Reads the width and height stored in the file's metadata. If either is missing,
            // Integer.valueOf throws and control jumps to the catch, so the player is never
            // prepared or started.
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(new File(mVideoPath).getAbsolutePath());
            String vw = mmr.extractMetadata("video_width");
            String vh = mmr.extractMetadata("video_height");
            mmr.release();
            int widths = Integer.valueOf(vw);
            int heights = Integer.valueOf(vh);
            // The listener is registered before prepare() so the prepared event is not missed.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ViewGroup.LayoutParams layoutParams = binding.glsurfaceview.getLayoutParams();
                    //循环播放
                    mediaPlayer.setLooping(true);
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    // Fits the video inside the container while keeping its aspect ratio. Example:
                    // a 1920x1080 video gives 1.778 and a 1080x1920 container gives 0.5625. The
                    // video is wider, so the width becomes 1080 and the height
                    // (int)(1080/1.778)=607.
                    float videoProportion = (float) videoWidth / (float) videoHeight;
                    int screenWidth = binding.layoutSurfaceView.getWidth();
                    int screenHeight = binding.layoutSurfaceView.getHeight();
                    float screenProportion = (float) screenWidth / (float) screenHeight;
                    if (videoProportion > screenProportion) {
                        layoutParams.width = screenWidth;
                        layoutParams.height = (int) ((float) screenWidth / videoProportion);
                    } else {
                        layoutParams.width = (int) (videoProportion * (float) screenHeight);
                        layoutParams.height = screenHeight;
                    }
                    // Continuing the example: widthScale=1920/1080≈1.778 and
                    // heightScale=1080/607≈1.779. These values convert the doodle layer's
                    // displayed pixels into video pixels when saving.
                    widthScale = (float) widths / layoutParams.width;
                    heightScale = (float) heights / layoutParams.height;
                    binding.glsurfaceview.setLayoutParams(layoutParams);
                    Log.e("videoView", "videoWidth:" + videoWidth + ", videoHeight:" + videoHeight);
                    // After any later seek completes, playback restarts through videoStart, which
                    // also resets the icon.
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            videoStart();

                        }
                    });
                }
            });
            // prepare() blocks until the source is ready, so the videoStart call right after it
            // begins playback at once.
            mMediaPlayer.prepare();
            videoStart();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void videoStart() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);

        }
    }

    /**
     * Pauses only while playing, so the icon changes only on a real state change.
     */
    private void videoPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and nulls the field, so the null guards in the playback helpers skip
        // any later calls.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
