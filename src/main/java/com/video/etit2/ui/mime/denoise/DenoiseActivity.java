/*
 * Runs an FFmpeg noise-reduction pass on the video passed in the "videoPath" extra as soon as the
 * screen opens, writing a timestamped file under the "videoEd" base directory. When FFmpeg reports
 * its end, the wait dialog closes, a player is created for the original input and the path, format
 * and name labels are filled. The output-path row opens a directory picker that only changes the
 * shown label. Save passes outPath to VTBStringUtils.save and closes the screen if it returns
 * true. baseFilePath and input are set in initView before denoise reads them. outPath is set
 * inside denoise before the end callback and the click handlers read it.
 */
package com.video.etit2.ui.mime.denoise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.molihuan.pathselector.PathSelector;
import com.molihuan.pathselector.entity.FileBean;
import com.molihuan.pathselector.entity.FontBean;
import com.molihuan.pathselector.fragment.BasePathSelectFragment;
import com.molihuan.pathselector.listener.CommonItemListener;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityDenoiseBinding;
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
import java.util.List;

public class DenoiseActivity extends WrapperBaseActivity<ActivityDenoiseBinding, BasePresenter> {

    private VideoPlayer mVideoPlayer;
    private boolean isVideoPlaying;
    /**
     * This is resolved in initView before denoise runs, because denoise builds outPath from it.
     */
    private String baseFilePath;
    private String input;
    private String outPath;
    /**
     * The extension without its dot, as initData also stores it. This is read when denoise builds
     * outPath, which happens before initData reassigns it from the input's extension. So the
     * reassignment does not change this screen's output name.
     */
    private String format = "mp4";
    private FFmpegHandler ffmpegHandler;


    /**
     * The "videoPath" key must match the one initView reads.
     */
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, DenoiseActivity.class);
        intent.putExtra("videoPath", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_denoise);
    }

    @Override
    public void initView() {
        baseFilePath = VtbFileUtil.getBaseFilePath(mContext, "videoEd");

        initToolBar("视频降噪");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        input = getIntent().getStringExtra("videoPath");
        // Processing starts straight away, with no user action. The player and labels are not set
        // up until it ends.
        denoise();

        // Only non-VIP users trigger statEventActivity.
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }

    private void denoise() {
        ffmpegHandler = new FFmpegHandler(null);

        // just(1) only moves the blocking executeSync onto an IO thread. An exception thrown
        // inside accept reaches onError, which closes the wait dialog and shows a failure toast.
        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        outPath = baseFilePath + File.separator + "视频降噪" + VTBTimeUtils.getNowDate() + "." + format;
                        // -y lets FFmpeg overwrite an existing output file. -nr 500 is the
                        // encoder's noise-reduction setting, and -preset superfast trades
                        // compression for encoding speed.
                        String[] cmdArray = VTBStringUtils.getFFmpegCmd("ffmpeg -y -threads 5 -i %s -nr 500 -preset superfast %s", input, outPath);


                        if (ffmpegHandler != null && cmdArray != null) {
                            ffmpegHandler.executeSync(cmdArray, new OnHandleListener() {
                                @Override
                                public void onBegin() {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The wait dialog is indeterminate because onProgress
                                            // below does nothing.
                                            WaitDialog.show("降噪中...");
                                        }
                                    });
                                }

                                @Override
                                public void onEnd(int resultCode, String resultMsg) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WaitDialog.dismiss();
                                            // The player and labels are set up on the main thread
                                            // once FFmpeg ends, whatever the resultCode, unless
                                            // the screen is already gone. Until then mVideoPlayer
                                            // is null.
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            initVideo();
                                            initData();
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progress, int duration) {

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

                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        WaitDialog.dismiss();
                        ToastUtils.showShort("处理失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initData() {
        if (!new File(outPath).exists()) {
            new File(outPath).mkdirs();
        }
        binding.tvPath.setText(input);
        // The format label shows lastName of the input. format keeps the same value with every dot
        // removed.
        binding.tvFormte.setText(VTBStringUtils.lastName(input));
        format = VTBStringUtils.lastName(input).replace(".", "");
        binding.tvFileName.setText(new File(input).getName());
        binding.tvOutpath.setText(outPath);


    }

    /**
     * The player shows the original input, not outPath. Its controller is hidden, so playback is
     * toggled only through iv_play.
     */
    private void initVideo() {
        mVideoPlayer = new VideoPlayer(this);
        binding.playerView.setPlayer(mVideoPlayer.getPlayer());
        mVideoPlayer.initMediaSource(this, input);
        binding.playerView.setUseController(false);
    }

    /**
     * isPlaying is read before play is called. So the first branch pauses and shows the play icon,
     * and the second seeks to the current position, resumes and shows the pause icon.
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
    public void bindEvent() {
        // The activity itself is the click listener, and clicks are handled in onClickCallback.
        binding.setOnClickListener(this);

    }

    @Override
    public void onClickCallback(View mView) {
        switch (mView.getId()) {
            case R.id.iv_play:
                playPause();
                break;

            case R.id.cl_outpath:
                // The picker opens with outPath as its root. Its added "选择" item closes the picker
                // and writes currentPath into tvOutpath. Only the label changes, so saving still
                // uses outPath.
                PathSelector
                        .build(mContext, 2)
                        .setRootPath(outPath)
                        .setShowTitlebarFragment(true)
                        .setMaxCount(0)
                        .setSortType(0)
                        .setTitlebarMainTitle(new FontBean("选择目录", 14, Color.WHITE))
                        .setTitlebarBG(mContext.getColor(R.color.colorF5C72A))
                        .setMorePopupItemListeners(new CommonItemListener(new FontBean("选择", 16, Color.WHITE)) {
                            @Override
                            public boolean onClick(View v, TextView tv, List<FileBean> selectedList, String currentPath, BasePathSelectFragment fragment) {
                                fragment.dismiss();
                                binding.tvOutpath.setText(currentPath);
                                return false;
                            }
                        })//更多里面添加选择项
                        .show();
                break;
            case R.id.save:
                // Save does nothing while outPath is empty. The activity closes only when
                // VTBStringUtils.save returns true.
                if (!StringUtils.isEmpty(outPath)) {
                    if (VTBStringUtils.save(mContext, outPath)) {
                        finish();
                    }
                }
                break;

        }
    }

    /**
     * The null check matters because the player exists only after FFmpeg has ended.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

}
