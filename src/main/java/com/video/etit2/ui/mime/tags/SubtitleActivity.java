/*
 * Subtitles: the clip plays on the GL view through a MediaPlayer; the typed line is added as a
 * draggable TextView on the rlTuya layer over the preview; save snapshots that layer to a PNG and overlays it, scaled to the video size, with FFmpeg.
 */
package com.video.etit2.ui.mime.tags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivitySubtitleBinding;
import com.video.etit2.utils.FFmpegSaveTask;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * <p>描述：视频字幕</p>
 */
public class SubtitleActivity extends WrapperBaseActivity<ActivitySubtitleBinding, BasePresenter> {

    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, SubtitleActivity.class);
        intent.putExtra("videoPath", path);
        context.startActivity(intent);
    }

    private String mVideoPath;
    private MediaPlayer mMediaPlayer;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;
    /** The subtitle on the layer; null until the user adds one. */
    private TextView tvSubtitle;
    /**
     * Video size in pixels from the file's metadata; it sizes the preview and sets the overlay
     * scale in the FFmpeg command.
     */
    private int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_subtitle);
    }

    @Override
    public void initView() {
        initToolBar("视频字幕");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        mVideoPath = getIntent().getStringExtra("videoPath");
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        mmr.setDataSource(mVideoPath);
        width = Integer.valueOf(mmr.extractMetadata("video_width"));
        height = Integer.valueOf(mmr.extractMetadata("video_height"));
        // The preview is fitted to the video's shape; the text layer is aligned to it, so positions map to the frame.
        binding.layoutSurfaceView.post(() -> {
            // post waits until layout has sized the container; a 1080x1500 container and 1920x1080
            // video give min(0.5625, 1.389) = 0.5625 and a 1080x607 preview.
            float s = Math.min(binding.layoutSurfaceView.getWidth() / (float) width, binding.layoutSurfaceView.getHeight() / (float) height);
            // A zero-sized container gives s 0 and leaves the layout params unchanged.
            if (s > 0) {
                ViewGroup.LayoutParams lp = binding.glsurfaceview.getLayoutParams();
                lp.width = (int) (width * s);
                lp.height = (int) (height * s);
                binding.glsurfaceview.setLayoutParams(lp);
            }
        });
        // initMediaPlayer is given as the callback that takes a SurfaceTexture; until it runs
        // mMediaPlayer is null, which playPause and addSubtitle check.
        binding.glsurfaceview.init(this::initMediaPlayer);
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
        switch (v.getId()) {
            case R.id.iv_play -> playPause();
            case R.id.tv_add -> addText();
            case R.id.save -> {
                // Save needs the subtitle view; typed text alone is not enough until tv_add adds
                // it.
                if (tvSubtitle == null) {
                    ToastUtils.showShort("请输入字幕");
                } else if (VTBUserVipUtil.needShowVip()) {
                    if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        addSubtitle();
                    }
                } else {
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            addSubtitle();
                        }
                    });
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addText() {
        // Trimmed text, so input of spaces alone counts as empty.
        String text = binding.etText.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtils.showShort("请输入字幕");
            return;
        }
        // The TextView is created and added once; later adds only replace its text, so the layer
        // holds at most one subtitle.
        if (tvSubtitle == null) {
            tvSubtitle = new TextView(this);
            tvSubtitle.setTextColor(Color.WHITE);
            tvSubtitle.setTextSize(20);
            // Wrap-content, centred in the layer at first.
            tvSubtitle.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER));
            // Dragging moves the text inside the layer.
            tvSubtitle.setOnTouchListener(new View.OnTouchListener() {
                float dx, dy;

                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        // Offset between the view's position and the raw finger point, kept so the
                        // text moves with the finger without jumping to it.
                        dx = view.getX() - e.getRawX();
                        dy = view.getY() - e.getRawY();
                    } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                        view.setX(e.getRawX() + dx);
                        view.setY(e.getRawY() + dy);
                    }
                    // Consuming every event keeps the whole gesture on the text.
                    return true;
                }
            });
            binding.rlTuya.addView(tvSubtitle);
        }
        tvSubtitle.setText(text);
        VTBStringUtils.closeSoftKeyboard(this);
    }

    private void initMediaPlayer(SurfaceTexture surfaceTexture) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mVideoPath);
            Surface surface = new Surface(surfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
            // prepare is synchronous, so the playPause call after it starts looping playback at
            // once.
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(true);
            playPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addSubtitle() {
        // Pauses a running preview, which also flips the icon.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            playPause();
        }
        String root = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
        // The PNG gets a millisecond timestamp name in the same folder as the output.
        String imagePath = root + File.separator + System.currentTimeMillis() + ".png";
        String outPath = root + File.separator + "视频字幕" + VTBTimeUtils.getNowDate() + ".mp4";
        // The layer is captured here on the main thread; the bitmap is written to imagePath by the
        // step passed to FFmpegSaveTask as its last argument.
        Bitmap layer = ConvertUtils.view2Bitmap(binding.rlTuya);
        // Input 1 is the PNG scaled to the video's width and height, so a 1080x607 layer grows by
        // about 1.78 to cover a 1920x1080 frame; overlay at 0:0 lays it over the picture, and
        // video and audio are re-encoded.
        String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -y -i %s -i %s -filter_complex [1:v]scale=%s:%s[o];[0:v][o]overlay=0:0 -c:v libx264 -c:a aac %s",
                mVideoPath, imagePath, width, height, outPath);
        FFmpegSaveTask.run(this, builder, dialog, "正在添加字幕", cmd, outPath, () -> ImageUtils.save(layer, imagePath, Bitmap.CompressFormat.PNG));
    }

    private void playPause() {
        // Nothing to toggle before the GL surface has produced the player.
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        } else {
            mMediaPlayer.start();
            binding.ivPlay.setImageResource(R.mipmap.icon_play_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMediaPlayer stays null if the GL surface never delivered its texture.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }
}
