/*
 * Runs a remote processing job for one local file: upload it to storage, submit the resulting URL
 * to a processing endpoint, poll every 5 seconds for the result, then download, re-encode and open
 * it. uploadVideo delivers the public URL on the main thread and routes it by mode string to
 * requestVideo (type 0 or 1) or requestVideoBianHuo. Each of those starts getUrl after a 5-second
 * timer, and getUrl reschedules itself until a result URL or a terminal status arrives, then calls
 * translation. translation overlays the download on a black background with FFmpeg and starts
 * VideoPlayActivity. Failures of a poll request or of translation reach the view as
 * successVideo(null).
 */
package com.video.etit2.ui.mime.play;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.video.etit2.R;
import com.video.etit2.common.OkhttpHeaderInterceptor;
import com.video.etit2.common.VtbConstants;
import com.video.etit2.entitys.AnimResult;
import com.video.etit2.entitys.BaseCodeRespone;
import com.video.etit2.oss.OssManager;
import com.video.etit2.oss.OssUploadListener;
import com.video.etit2.utils.DownloadUtil;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.common.api.SimpleMyCallBack;
import com.viterbi.common.base.BaseCommonPresenter;
import com.viterbi.common.entitys.APIException;
import com.viterbi.common.utils.VtbFileUtil;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoAnimPresenter extends BaseCommonPresenter<VideoAnimContract.View> implements VideoAnimContract.Presenter {


    /**
     * Used for string resources, the isFinishing check, the output directory, VTBStringUtils.save
     * and starting the player.
     */
    private Activity context;

    public VideoAnimPresenter(VideoAnimContract.View view, Activity context) {
        super(view);
        this.context = context;
    }

    @Override
    public void uploadVideo(String path, String mode) {

        // A missing file returns at once, with no dialog and no view callback.
        File file = new File(path);
        if (!file.exists()){
            return ;
        }
        String suffix = FileUtils.getFileExtension(file.getName());
        // The storage key is a random UUID with its hyphens removed, plus the original extension.
        // For example, clip.mp4 becomes 32 hex characters followed by .mp4, so each upload gets a
        // fresh name.
        String randomFileName = UUID.randomUUID().toString().replaceAll("-", "")+"."+suffix;
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The dialog text depends only on whether the mode is picture_bianhuo.
                if (mode.equals(context.getString(R.string.picture_bianhuo))){
                    WaitDialog.show("正在上传图片...");
                }else{
                    WaitDialog.show("正在上传视频...");
                }

                OssManager.getInstance().updatePictureFileToIjjStatic(path, randomFileName, new OssUploadListener() {
                    @Override
                    public void success(List<String> pathList) {

                    }

                    @Override
                    public void success(final PutObjectRequest requestKeyList, PutObjectResult resultKeyList) {
                        // The public URL is built from the request's object key under a fixed base
                        // address, not from anything in the upload result.
                        String url ="https://media-bucket.example/"+requestKeyList.getObjectKey();
                        emitter.onNext(url);
                    }

                    @Override
                    public void progress(int progress) {

                    }

                    @Override
                    public void failure() {
                        // An upload failure ends the stream with an error, and the error consumer
                        // below also dismisses the dialog.
                        emitter.onError(new NullPointerException());
                        WaitDialog.dismiss();
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {
                        // Routing by mode: video_koutu submits type 0, video_dongman type 1, and
                        // picture_bianhuo the template request.
                        if (mode.equals(context.getString(R.string.video_koutu))){
                            requestVideo(url,0);
                        }else if (mode.equals(context.getString(R.string.video_dongman))){
                            requestVideo(url,1);
                        }else if (mode.equals(context.getString(R.string.picture_bianhuo))){
                            requestVideoBianHuo(url);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        WaitDialog.dismiss();
                    }
                });
    }

    /**
     * mode 0 sends only videoUrl. Any other value adds mattingType=11, so mode 1 from uploadVideo
     * gets the extra parameter.
     */
    private void requestVideo(String url,int mode){
        String fullUrl;
        if (mode==0){
            fullUrl = VtbConstants.VideoBg+"?videoUrl="+url;
        }else{
            fullUrl = VtbConstants.VideoBg+"?videoUrl="+url+"&mattingType=11";
        }

        newMyConsumer(mApiWrapper.commonRequest_get_object_onHeader(fullUrl, OkhttpHeaderInterceptor.mInterceptor), new SimpleMyCallBack() {
            @Override
            public void onNext(Object o) {
                BaseCodeRespone re = mGson.fromJson(mGson.toJson(o),BaseCodeRespone.class);
                // The job counts as accepted only with code 0 and non-null data, and the data must
                // carry a "taskFlag" field; otherwise the upload is reported as failed.
                if (re.getCode()==0&&re.getData()!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(GsonUtils.toJson(re.getData()));
                        String taskFlag = jsonObject.getString("taskFlag");
                        // The first poll waits 5 seconds and uses getUrl mode 1, which queries the
                        // VideoBgResult endpoint with taskFlag.
                        Observable.timer(5, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Long>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Long value) {
                                        getUrl(taskFlag,1);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        WaitDialog.dismiss();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WaitDialog.dismiss();
                        ToastUtils.showShort("视频上传失败");
                    }
                }else{
                    WaitDialog.dismiss();
                    ToastUtils.showShort("视频上传失败");
                }
            }

            @Override
            public void onError(APIException e) {
                // A failed submit dismisses the dialog, logs, and hands the exception to the base
                // callback. The view is not told.
                WaitDialog.dismiss();
                Log.e("--------",e.toString());
                super.onError(e);
            }
        });
    }

    private void requestVideoBianHuo(String url){
        // templateId is nextInt(9)+1, so it ranges from 1 to 9 inclusive. For example, nextInt
        // returning 0 gives 1 and returning 8 gives 9.
        String fullUrl = VtbConstants.Bianhuo+"?imageUrl="+url+"&templateId="+(new Random().nextInt(9)+1);
        newMyConsumer(mApiWrapper.commonRequest_get_object_onHeader(fullUrl, OkhttpHeaderInterceptor.mInterceptor), new SimpleMyCallBack() {
            @Override
            public void onNext(Object o) {
                BaseCodeRespone re = mGson.fromJson(mGson.toJson(o),BaseCodeRespone.class);
                // Unlike requestVideo, the code field is not checked here; only non-null data is
                // required. That data is itself the task id used for polling in mode 2.
                if (re.getData()!=null){
                    Observable.timer(5, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Long value) {
                                    // Going through BigDecimal expands a scientific-notation
                                    // number string, e.g. "1.23456789E8" becomes "123456789"
                                    // and "1.2345679E8" becomes "123456790".
                                    String taskId = new BigDecimal(re.getData().toString()).toPlainString();
                                    getUrl(taskId,2);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    WaitDialog.dismiss();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }else{
                    WaitDialog.dismiss();
                    ToastUtils.showShort(context.getString(R.string.pic_error));
                }

            }

            @Override
            public void onError(APIException e) {
                WaitDialog.dismiss();
                Log.e("--------",e.toString());
                super.onError(e);
            }
        });
    }

    /**
     * The taskFlag argument holds a taskFlag in mode 1 and a taskId in mode 2. Mode 1 builds a
     * VideoBgResult query and mode 2 a BianhuoResult query.
     */
    private void getUrl(String taskFlag,int mode){
        // Polling stops once the user has left the screen.
        if (context.isFinishing()) {
            return;
        }
        // Called on every poll. The retry branch below never dismisses, so the dialog stays up
        // across the whole wait.
        WaitDialog.show("正在生成...");
        String fullUrl=null;
        if (mode==1){
            fullUrl = VtbConstants.VideoBgResult+"?taskFlag="+taskFlag;
        }
        if (mode==2){
            fullUrl = VtbConstants.BianhuoResult+"?taskId="+taskFlag;
        }

        newMyConsumer(mApiWrapper.commonRequest_get_object_onHeader(fullUrl, OkhttpHeaderInterceptor.mInterceptor), new SimpleMyCallBack() {
            @Override
            public void onNext(Object o) {
                BaseCodeRespone baseCodeRespone = mGson.fromJson(mGson.toJson(o),BaseCodeRespone.class);
                AnimResult re = mGson.fromJson(mGson.toJson(baseCodeRespone.getData()),AnimResult.class);

                String status = re.getStatus();
                // Two terminal statuses end polling, each with its own toast and without calling
                // the view: "2.0" and "fail". Any other status falls through to the URL check.
                if (status.equals("2.0")){
                    WaitDialog.dismiss();
                    ToastUtils.showShort("没有检测到人脸");
                    return;
                }else if (status.equals("fail")){
                    WaitDialog.dismiss();
                    ToastUtils.showShort("处理失败，请更换视频");
                    return;
                }

                // Polling continues with the same id and mode until a URL, a terminal status or a
                // request error arrives, or the screen is left.
                if (!StringUtils.isEmpty(re.getResultUrl())){
                    // A non-empty resultUrl ends polling. This dialog is dismissed before
                    // translation shows its own.
                    WaitDialog.dismiss();
                    translation(re.getResultUrl());
                }else{
                    // result not ready yet, poll again
                    Observable.timer(5, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Long value) {
                                    getUrl(taskFlag,mode);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    WaitDialog.dismiss();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }

            }

            @Override
            public void onError(APIException e) {
                WaitDialog.dismiss();
                // A failed poll request stops polling and reports null, so the view shows its
                // failure toast.
                view.successVideo(null);
                super.onError(e);
            }
        });
    }


    private void translation(String url){
        WaitDialog.show("视频解析中...");
        // Download, metadata probe, FFmpeg run and cleanup all happen inside this Observable,
        // subscribed on the io scheduler. The main-thread subscriber receives either the output
        // path or an error.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The encoded file goes under the app's videoEd base path. The download goes to a
                // videoEd subpath named by the current date string.
                String dataPath = VtbFileUtil.getBaseFilePath(context,"videoEd");
                DownloadUtil.get().download(url,"videoEd"+ File.separator+ VTBTimeUtils.getNowDate(), new DownloadUtil.OnDownloadListener() {

                    @Override
                    public void onDownloadSuccess(String path) {
                        // The output name joins a fixed prefix, the current date string and .mkv.
                        String outPath = dataPath+File.separator+"视频处理"+VTBTimeUtils.getNowDate()+".mkv";

                        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                        retriever.setDataSource(path);
                        // Width and height are read from the stream so the black background
                        // matches the frame. For example, a 720x1280 source gives s=720x1280 in
                        // the command.
                        int w = Integer.valueOf(retriever.extractMetadata("video_width"));
                        int h = Integer.valueOf(retriever.extractMetadata("video_height"));
                        // Duration metadata is in milliseconds and stays whole, e.g. 10500 ms
                        // gives "-t 10500ms", the length of the black source.
                        long duration = Long.valueOf(retriever.extractMetadata("duration"));
                        retriever.release();
                        // overlay the downloaded video on a black background of the same size
                        String[] cmd = VTBStringUtils.getFFmpegCmd("ffmpeg -f lavfi -t %dms -i color=c=black:s=%dx%d -i %s -filter_complex overlay %s",duration,w,h,path,outPath);

                        // The command reads path as input, so the delete below must stay after
                        // this call. A failed run keeps the download and ends as an error.
                        if (RxFFmpegInvoke.getInstance().runCommand(cmd,null) != 0) {
                            emitter.onError(new Exception("Failed to process"));
                            return;
                        }

                        // Cleanup removes the whole parent folder of the downloaded file, not just
                        // the file.
                        FileUtils.delete(new File(path).getParentFile());
                        emitter.onNext(outPath);
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed() {
                        emitter.onError(new Exception("Failed to download"));
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String string) throws Exception {
                        WaitDialog.dismiss();
                        // The encoded path goes to VTBStringUtils.save with flag 1 and is then
                        // opened in VideoPlayActivity. view.successVideo is not called on success.
                        VTBStringUtils.save(context,string,1);
                        VideoPlayActivity.startActivity(context,string);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        WaitDialog.dismiss();
                        // null makes the view show its failure toast.
                        view.successVideo(null);
                    }
                });
    }
}
