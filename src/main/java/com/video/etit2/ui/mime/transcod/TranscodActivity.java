/*
 * Re-wraps a video into another container format without re-encoding it. The source path arrives
 * as the "videoPath" extra and plays in a VideoPlayer preview with its controller hidden. The
 * source's extension seeds the target format. The user may pick another source video, choose a
 * format from a bottom menu or browse directories. Saving passes a VIP or event gate, then runs an
 * FFmpeg stream-copy command on a worker thread that writes a timestamped file under the videoEd
 * directory or the one chosen, shows a wait dialog meanwhile, and closes the screen once the result
 * is saved.
 */
package com.video.etit2.ui.mime.transcod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.molihuan.pathselector.PathSelector;
import com.molihuan.pathselector.entity.FileBean;
import com.molihuan.pathselector.entity.FontBean;
import com.molihuan.pathselector.fragment.BasePathSelectFragment;
import com.molihuan.pathselector.listener.CommonItemListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityTranscodBinding;
import com.video.etit2.ui.mime.crop.VideoPlayer;
import com.video.etit2.utils.GlideEngine;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频-转码
 */
public class TranscodActivity extends WrapperBaseActivity<ActivityTranscodBinding, BasePresenter> implements VideoPlayer.OnProgressUpdateListener {


    /**
     * Set from the intent in initView and replaced when another video is picked; initData, the
     * player and format() all read it.
     */
    private String input;    //视频输入路径
    /**
     * Base directory obtained from VtbFileUtil for "videoEd", or the one picked in the directory
     * browser; initData creates it if it does not exist.
     */
    private String output;   //视频的输出路径
    /**
     * Held without a leading dot, e.g. "mp4"; initData overwrites it with the source's extension
     * and showDialog with the chosen menu entry.
     */
    private String format = ".mp4";   //输出格式
    private boolean isVideoPlaying;
    private VideoPlayer mVideoPlayer;
    private FFmpegHandler ffmpegHandler;


    //启动页面
    public static void startActivity(Context activity, String videoPath) {
        // The path goes under the "videoPath" key that initView reads back.
        Intent intent = new Intent(activity, TranscodActivity.class);
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_transcod);
    }

    @Override
    public void initView() {
        // output has to be set before initData, which creates and displays this directory.
        output = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
        initToolBar("视频转码");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        // Must be read before initVideo and initData, since both open this path.
        input = getIntent().getStringExtra("videoPath");
        initVideo();
        initData();
        // Users who are not VIP also trigger the activity-level event from VTBEventMgr.
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }

    }

    private void initData() {
        // mkdirs also creates any missing parent directories.
        if (!new File(output).exists()) {
            new File(output).mkdirs();
        }
        binding.tvPath.setText(input);
        // lastName returns the extension with its dot, e.g. ".mp4" for "clip.mp4". The label shows
        // it as is, while format stores it without the dot, so the target starts out equal to the
        // source and must be changed before saving.
        binding.tvFormte.setText(VTBStringUtils.lastName(input));
        format = VTBStringUtils.lastName(input).replace(".", "");
        binding.tvFileName.setText(new File(input).getName());
        binding.tvOutpath.setText(output);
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
        // to its current position before resuming and shows the "pause" icon.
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
    public void bindEvent() {
        binding.setOnClickListener(this);
    }


    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.cl_path:
                // Single-video album picker that only accepts clips of at least 3 seconds.
                // onResult takes the first entry, re-runs initData (which also resets format to
                // the new extension) and reloads the preview. Cancelling changes nothing.
                EasyPhotos.createAlbum(mContext, false, true, new GlideEngine()).onlyVideo().setVideoMinSecond(3).setCount(1).start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        input = photos.get(0).path;
                        initData();
                        mVideoPlayer.initMediaSource(mContext, input);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.iv_play:
                playPause();
                break;
            case R.id.cl_formte:
                showDialog();
                break;
            case R.id.cl_outpath:
                // Opens a directory browser rooted at output with an extra action that closes the
                // browser and makes the current directory the output, shown in tvOutpath.
                PathSelector.build(mContext, 2)
                        .setRootPath(output)
                        .setShowTitlebarFragment(true)// 展示标题栏Fragment
                        .setMaxCount(0)// 文件选择总数量
                        .setSortType(0)
                        .setTitlebarMainTitle(new FontBean("选择目录", 14, Color.WHITE))
//                        设置标题栏背景色
                        .setTitlebarBG(mContext.getColor(R.color.colorF5C72A))
//                        添加扩展功能按钮
                        .setMorePopupItemListeners(new CommonItemListener(new FontBean("选择", 16, Color.WHITE)) {
                            @Override
                            public boolean onClick(View view, TextView textView, List<FileBean> fileBeans, String currentPath, BasePathSelectFragment basePathSelectFragment) {
                                basePathSelectFragment.dismiss();
                                output = currentPath;
                                binding.tvOutpath.setText(currentPath);
                                return false;
                            }
                        })
                        .show();
                break;
            case R.id.save:
                // When needShowVip is true, format() runs only if useFunctionWithFirstFree returns
                // true. Otherwise it runs from the eventFinish callback after statEventCommon.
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


    private void format() {
        // Pauses the preview before converting.
        mVideoPlayer.play(false);
        // A dot is prepended before comparing. For example, format "mp4" with source "a.mp4" gives
        // ".mp4" on both sides, so a toast appears and nothing runs.
        if (("." + format).equals(VTBStringUtils.lastName(input))) {
            ToastUtils.showShort("源格式不能与目标格式一致");
            return;
        }
        //ffmpeg -i input.mp4 -vcodec copy -acodec copy out.avi
        String outPath = output + File.separator + "视频转码" + VTBTimeUtils.getNowDate() + "." + format;
        // "-vcodec copy -acodec copy" copies both streams unchanged into the container implied by
        // outPath's extension. When getFFmpegCmd returns null, the method returns below without
        // any feedback.
        String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -i %s -vcodec copy -acodec copy %s", input, outPath);
        ffmpegHandler = new FFmpegHandler(null);
        if (ffmpegHandler == null || cmd == null) {
            return;
        }
        // The conversion runs on its own thread so the UI stays responsive. Both callbacks post to
        // the UI thread through ThreadUtils because they touch dialogs and the activity. onBegin
        // shows the wait dialog; onEnd dismisses it and reports a nonzero resultCode as a failure.
        new Thread(() -> ffmpegHandler.executeSync(cmd, new OnHandleListener() {
            @Override
            public void onBegin() {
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
            public void onProgress(int progress, int duration) {

            }

            @Override
            public void onEnd(int resultCode, String resultMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        // The screen closes only when FFmpeg and save both report success;
                        // otherwise it stays open.
                        if (resultCode != 0) {
                            ToastUtils.showShort("处理失败");
                        } else if (VTBStringUtils.save(mContext, outPath)) {
                            finish();
                        }
                    }
                });
            }
        })).start();
    }

    private void showDialog() {
        // Five container names are offered. The picked text is stored in format without a dot and
        // shown with one, matching what initData displays.
        BottomMenu.show(new String[]{"mov", "mp4", "avi", "mkv", "3gp"}).setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
            @Override
            public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                format = text.toString();
                binding.tvFormte.setText("." + format);
                return false;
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
