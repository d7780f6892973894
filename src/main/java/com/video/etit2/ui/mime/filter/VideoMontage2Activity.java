/*
 * Joins two to four videos into one MP4, starting from the video passed in through the intent.
 * filePathList and selectedFilePath are LiveData shared with the gallery adapter. Changing the
 * selection swaps the video in the preview, and adding a clip re-sets the list so observers
 * refresh. Saving first stops the preview progress. Then, on an IO thread, each clip is
 * stream-copied into an MPEG-TS file, the TS files are joined with FFmpeg's concat protocol, and
 * the temporary files are deleted. The result path, or an empty string on failure, is handled on
 * the main thread.
 */
package com.video.etit2.ui.mime.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.video.etit2.R;
import com.video.etit2.databinding.VbvActivityVideoMontage2Binding;
import com.video.etit2.ui.adapter.VideoGalleryAdapter;
import com.video.etit2.utils.GlideEngine;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.common.widget.dialog.ConfirmDialog;
import com.viterbi.common.widget.dialog.DialogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 *视频拼接
 */
public class VideoMontage2Activity extends WrapperBaseActivity<VbvActivityVideoMontage2Binding, BasePresenter> {


    /**
     * Intent key for the first clip. initData reads it back as both the selected path and the
     * list's first entry.
     */
    public static final String EXTRA_VIDEO_FILE_PATH = "EXTRA_VIDEO_FILE_PATH";
    private VideoGalleryAdapter videoGalleryAdapter;

    /**
     * Starts as an empty list rather than null, so size checks and add() calls can use getValue()
     * directly.
     */
    private MutableLiveData<List<String>> filePathList = new MutableLiveData<>(new ArrayList<>());
    private MutableLiveData<String> selectedFilePath = new MutableLiveData<>();

    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;

    private String videoFilePath;

    private String mKey;//key

    public static void startActivity(Context mContext, String videoFilePath, String key){
        Intent intent = new Intent(mContext, VideoMontage2Activity.class);
        intent.putExtra(EXTRA_VIDEO_FILE_PATH, videoFilePath);
        intent.putExtra("key", key);
        mContext.startActivity(intent);
    }

    public VideoMontage2Activity(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.vbv_activity_video_montage_2);
    }

    @Override
    public void initView() {
        initToolBar(getString(R.string.vbv_title_montage));
        setToolBarBg(null);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        getTopicTitle().setTextColor(ContextCompat.getColor(mContext, R.color.colorYellowFFD));
        showRightImage();
        getRightImageRight().setImageResource(R.mipmap.vbv_ic_save);
        initData();

        // The first clip is loaded at once, before the selection observer is registered in
        // bindEvent.
        binding.videoView.setVideoPath(videoFilePath);
        binding.recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        videoGalleryAdapter = new VideoGalleryAdapter(mContext, filePathList, selectedFilePath, R.layout.vbv_item_video_concat);
        binding.recycler.setAdapter(videoGalleryAdapter);
    }

    private void initData() {
        videoFilePath = getIntent().getStringExtra(EXTRA_VIDEO_FILE_PATH);
        mKey = getIntent().getStringExtra("key");
        selectedFilePath.setValue(videoFilePath);
        List<String> value = filePathList.getValue();
        // The list object is changed in place and then set again, because setValue is what
        // notifies observers and the adapter.
        value.add(videoFilePath);
        filePathList.setValue(value);

        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();
    }

    @Override
    public void bindEvent() {
        binding.videoProgress.setVideoView(binding.videoView);
        setRightImageOnClickListener();
        // Each new selection reloads the preview and resets the progress bar to the start of that
        // clip.
        selectedFilePath.observe(VideoMontage2Activity.this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                binding.videoView.setVideoPath(s);
                binding.videoProgress.reset();

            }
        });
        binding.icAdd.setOnClickListener((v)->{
            // Caps the list at four clips. A fifth tap shows a toast and the picker does not open.
            if (filePathList.getValue().size() >= 4) {
                ToastUtils.showShort(getString(R.string.vbv_toast_14));
            } else {
                chooseVideo();
            }
        });
    }

    private void chooseVideo() {
        // Single selection, videos only, 3 to 3600 seconds long. Only the first returned item's
        // path is appended.
        EasyPhotos.createAlbum(mContext, false, false, new GlideEngine())
                .setCount(1)
                .setVideo(true)
                .onlyVideo()
                .setVideoMaxSecond(60 * 60)
                .setVideoMinSecond(3)
                .start(new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                String path = photos.get(0).path;
                List<String> filePathList = VideoMontage2Activity.this.filePathList.getValue();
                filePathList.add(path);
                VideoMontage2Activity.this.filePathList.setValue(filePathList);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 保存前置条件
     */
    private void beforeSave(){
        // Stops the preview progress tracker before FFmpeg starts reading the files.
        binding.videoProgress.stop();
    }

    /**
     * 将一个视频转换成ts文件
     *
     * @param srcFilePath  视频原file路径
     * @param index        视频的index
     * @return 生成的ts文件
     */
    private String execSingleTask(String srcFilePath, Integer index) {
        // Files are named by position, e.g. index 2 gives "<dir>/input2.ts". Any earlier file with
        // the same name is the target of this write.
        String destFileDir = VtbFileUtil.getBaseFilePath(mContext, getString(R.string.file_name)) + File.separator;
        String destFilePath = destFileDir + String.format("input%s.ts", index);
        // Copies the streams without re-encoding. The h264_mp4toannexb filter rewrites H.264 from
        // MP4 form into the Annex B form MPEG-TS needs.
        String[] ffmpegCmd = VTBStringUtils.getFFmpegCmd(
                "ffmpeg -i %s -c copy -bsf:v h264_mp4toannexb -f mpegts %s"
                , srcFilePath, destFilePath);
        // executeSync blocks this worker thread until FFmpeg finishes, so the returned path is
        // only used after the conversion has ended.
        new FFmpegHandler(null).executeSync(ffmpegCmd, new OnHandleListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(int progress, int max) {
                LogUtil.e("--------------------", progress + "onProgress" + max);
            }


            @Override
            public void onMsg(String msg) {
            }

            @Override
            public void onEnd(int result, String msg) {
                LogUtil.e("--------------------", "onEnd");
                // A failed conversion leaves no ts file behind, so the merge that reads it fails
                // and is reported instead of leaving this clip out.
                if (result != 0) {
                    new File(destFilePath).delete();
                }
            }
        });
        return destFilePath;
    }

    private void saveResult() {
        showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String destFileDir = VtbFileUtil.getBaseFilePath(mContext, getString(R.string.file_name)) + File.separator;
                    String destFilePath = destFileDir + getString(R.string.vbv_title_montage)
                            + VTBTimeUtils.currentDateParserLong() + ".mp4";
                    //将每一个视频转换成.ts文件
                    List<String> files = filePathList.getValue();
                    // Converts the clips one at a time in list order, so each TS file sits at the
                    // same position as its source clip.
                    List<String> tsFiles = files.stream().map(s -> execSingleTask(s, files.indexOf(s))).collect(Collectors.toList());

                    // For three clips the input reads
                    // "concat:<dir>input0.ts|<dir>input1.ts|<dir>input2.ts". aac_adtstoasc turns
                    // the TS audio back into MP4 form, and +faststart puts the index at the front
                    // of the file.
                    String[] ffmpegCmd = VTBStringUtils.getFFmpegCmd("ffmpeg -i concat:%s -c copy -bsf:a aac_adtstoasc -movflags +faststart %s"
                            , tsFiles.stream().collect(Collectors.joining("|")), destFilePath);
                    // onEnd runs before executeSync returns and leaves the merge's result code here.
                    int[] mergeResult = {0};
                    new FFmpegHandler(null).executeSync(ffmpegCmd, new OnHandleListener() {
                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void onProgress(int progress, int max) {
                            LogUtil.e("--------------------", progress + "onProgress" + max);
                        }


                        @Override
                        public void onMsg(String msg) {
                        }

                        @Override
                        public void onEnd(int result, String msg) {
                            LogUtil.e("--------------------", "onEnd");
                            mergeResult[0] = result;
                        }
                    });

                    //删除所有ts文件
                    tsFiles.forEach(s -> new File(s).delete());

                    // A failed merge is reported like any other failure, with an empty string.
                    emitter.onNext(mergeResult[0] == 0 ? destFilePath : "");
                } catch (Exception e) {
                    // Any exception during conversion or merging is reported as an empty path, so
                    // the subscriber shows the failure toast.
                    e.printStackTrace();
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
            @Override
            public void accept(String path) throws Exception {
                hideLoadingDialog();
               // On success the file is added to the album and stored by the save helper, and then
               // the screen closes.
               if(!StringUtils.isEmpty(path)){
                   ToastUtils.showShort(getString(R.string.vbv_toast_warn_success_save));
                   LogUtil.e("--------------------------", path);
                   VtbFileUtil.saveVideoToAlbum(mContext, path);
                   VTBStringUtils.save(mContext, path);
                   finish();
               }else{
                   ToastUtils.showShort(getString(R.string.vbv_toast_09));
               }

            }
        });
    }

    @Override
    public void onClickCallback(View v) {
        if (v.getId() == R.id.iv_title_right) {
            // A montage needs at least two clips. With fewer, a toast is shown and nothing
            // happens.
            if (filePathList.getValue().size() < 2) {
                ToastUtils.showShort(getString(R.string.vbv_toast_15));
            } else {
                DialogUtil.showConfirmRreceiptDialog(mContext, "", getString(R.string.vbv_toast_warn_01), new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        // Runs only after the user confirms. Progress is stopped before the
                        // background save begins.
                        beforeSave();
                        saveResult();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        }
    }

}
