/*
 * Previews a video and re-encodes it on a worker thread with VideoProcessor into a new mp4 under
 * the "videoEd" folder, at a size, bitrate and frame rate derived from the chosen mode and the
 * source's width, height and bitrate, which initView reads with MediaMetadataRetriever. After a
 * successful run the output path goes into a Handler.Callback that switches to the UI thread,
 * closes the wait dialog and passes the file to VTBStringUtils.save, finishing the activity when
 * that returns true; a failed run closes the dialog with a failure toast. Three radio groups share
 * one listener that records mode, resolution and rate choices in fields and shows the extra panel
 * only for custom mode. initView must run before saving, because it sets input, width, height and
 * bitrate.
 */
package com.video.etit2.ui.mime.pass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.hw.videoprocessor.VideoProcessor;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityCompressVideoBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.io.IOException;

/**
 * Both player progress callbacks are empty; one radio listener serves all three groups.
 */
public class CompressVideoActivity extends WrapperBaseActivity<ActivityCompressVideoBinding, BasePresenter> implements VideoPlayer.OnProgressUpdateListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The path goes under the "videoPath" extra, which initView reads into input.
     */
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, CompressVideoActivity.class);
        intent.putExtra("videoPath", path);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_compress_video);
    }
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;
    @Override
    public void initView() {
        initToolBar("视频压缩");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
         // Read before initVideo and the metadata lookup, since both depend on it.
         input = getIntent().getStringExtra("videoPath");


        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();

        initVideo();

        // Each label array is in the same order as its radio buttons, and that order matches the
        // values set in onCheckedChanged.
        binding.radio01.setText(modeTexts[0]);
        binding.radio02.setText(modeTexts[1]);
        binding.radio03.setText(modeTexts[2]);
        binding.radio04.setText(modeTexts[3]);

        binding.radio05.setText(compressionTexts[0]);
        binding.radio06.setText(compressionTexts[1]);
        binding.radio07.setText(compressionTexts[2]);
        binding.radio08.setText(compressionTexts[3]);

        binding.radio09.setText(rateTexts[0]);
        binding.radio10.setText(rateTexts[1]);
        binding.radio11.setText(rateTexts[2]);
        binding.radio12.setText(rateTexts[3]);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // The source must expose width, height and bitrate metadata. A missing key makes
        // extractMetadata return null, and parseInt then throws NumberFormatException.
        mmr.setDataSource(input);
        width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // Overwrites the default of 60 with the source bitrate in bits per second, from which the
        // output bitrate is derived.
        bitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        binding.tvSize.setText(VTBStringUtils.formetFileSize(new File(input).length()));
        binding.tvRatio.setText(width+" * "+height);
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }


    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        binding.group01.setOnCheckedChangeListener(this);
        binding.group02.setOnCheckedChangeListener(this);
        binding.group03.setOnCheckedChangeListener(this);
    }
    private String input;
    private boolean isVideoPlaying;
    @Override
    public void onClickCallback(View view) {
        int id = view.getId();
        if (id == R.id.iv_play) {
            playPause();
        } else if (id == R.id.save) {
            compressVideo(callback);
        }
    }
    private VideoPlayer mVideoPlayer;
    private String[] modeTexts = {"智能","清晰","缩小","自定"};
    private String[] compressionTexts = {"原始","480P","720","1080"};
    private String[] rateTexts = {"原始","30","60","90"};
    private int width, height;
    /**
     * Default used only until initView replaces it with the source bitrate.
     */
    private int bitrate = 60;
    /**
     * mode runs 1 to 4 for the four mode buttons; compression holds 1 for the original size or a
     * line count such as 720; rateIndex runs 1 to 4.
     */
    private int mode = 1;
    private int compression = 1;
    private int rateIndex = 1;
    private void initVideo(){
        mVideoPlayer = new VideoPlayer(this);
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this,input);
        mVideoPlayer.setUpdateListener(this);
        binding.playerView.setUseController(false);
    }
    private void playPause(){
        // Records the state the player will be in after this toggle.
        isVideoPlaying = !mVideoPlayer.isPlaying();
        if (mVideoPlayer.isPlaying()){
            // While playing, this becomes play(false) and pauses; in the else branch it becomes
            // play(true).
            mVideoPlayer.play(!mVideoPlayer.isPlaying());
            binding.ivPlay.setImageResource(R.mipmap.icon_play_play);
        }else{
            // Seeks to the current position before resuming, so playback restarts from where it
            // paused.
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

    private void compressVideo(Handler.Callback callback){
        // The output name is a fixed prefix plus the string from VTBTimeUtils.getNowDate(), inside
        // the app folder returned for "videoEd".
        String resFile = VtbFileUtil.getBaseFilePath(mContext,"videoEd")+ File.separator+"视频压缩"+VTBTimeUtils.getNowDate()+".mp4";
        WaitDialog.show("压缩中");
        new Thread(() -> {
            // VideoProcessor should be put in work thread
            boolean success = false;
            long start = System.currentTimeMillis();
            try {
                // Smart halves the source bitrate and clear keeps three quarters of it. Shrink halves
                // both sides and custom scales the short side to the chosen line count, each with
                // the bitrate scaled by the area; custom also sets the chosen frame rate, where 0
                // keeps the source's. process() blocks until the file is written and throws on
                // failure, which the catch turns into success = false.
                float scale = mode == 3 ? 0.5f : mode == 4 && compression > 1 ? compression / (float) Math.min(width, height) : 1;
                VideoProcessor.processor(mContext)
                        .input(input)
                        .output(resFile)
                        .bitrate((int) (bitrate * (mode == 1 ? 0.5f : mode == 2 ? 0.75f : scale * scale)))
                        .outWidth((int) (width * scale))
                        .outHeight((int) (height * scale))
                        .frameRate(mode == 4 && rateIndex > 1 ? Integer.parseInt(rateTexts[rateIndex - 1]) : 0)
                        .process();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // The callback runs only on success; on an exception the stack trace is printed and the
            // wait dialog closes with a failure toast.
            if (success) {
                // Integer division drops the fraction, so 12,500 ms logs as 12 seconds.
                long cost = (System.currentTimeMillis() - start) / 1000;
                Log.e("aaa","压缩耗时："+cost+"秒");
                // Sizes are truncated to whole megabytes, so 3,500,000 bytes logs as 3MB.
                Log.e("aaa","视频压缩后大小："+new File(resFile).length()/1024/1024+"MB");
                Log.e("aaa","视频大小："+new File(input).length()/1024/1024+"MB");
                Message message = Message.obtain();
                message.obj = resFile;
                // Called directly on the worker thread, not through a Handler, which is why the
                // callback switches to the UI thread itself.
                callback.handleMessage(message);
            } else {
                ThreadUtils.runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    ToastUtils.showShort("处理失败");
                });
            }

        }).start();
    }
private  Handler.Callback callback = new  Handler.Callback(){
    @Override
    public boolean handleMessage(Message msg) {
        // The dialog and finish() must run on the main thread, but handleMessage is called from
        // the worker.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog.dismiss();
                String outPath = (String) msg.obj;
                Log.e("aaa","视频"+new File(outPath).length());
                if (StringUtils.isEmpty(outPath))return;
                // The activity closes only when save reports true; otherwise the user stays on
                // this screen.
                if (VTBStringUtils.save(mContext,outPath)){
                    finish();
                }
            }
        });

        // The caller ignores this return value.
        return false;
    }
};
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // All three groups share this switch, which works because every radio ID is distinct.
        switch (checkedId) {
            case R.id.radio01:
                binding.clMore.setVisibility(View.GONE);
                mode = 1;
                break;
            case R.id.radio02:
                binding.clMore.setVisibility(View.GONE);
                mode = 2;
                break;
            case R.id.radio03:
                binding.clMore.setVisibility(View.GONE);
                mode = 3;
                break;
            case R.id.radio04:
                // Only the custom mode shows the extra options panel; the other modes hide it.
                binding.clMore.setVisibility(View.VISIBLE);
                mode = 4;
                break;
            case R.id.radio05:
                compression = 1;
                break;
            case R.id.radio06:
                // compression stores the target line count, with 1 for the original size.
                compression = 480;
                break;
            case R.id.radio07:
                compression = 720;
                break;
            case R.id.radio08:
                compression = 1080;
                break;
            case R.id.radio09:
                rateIndex = 1;
                break;
            case R.id.radio10:
                rateIndex = 2;
                break;
            case R.id.radio11:
                rateIndex = 3;
                break;
            case R.id.radio12:
                rateIndex = 4;
                break;
        }
    }
}
