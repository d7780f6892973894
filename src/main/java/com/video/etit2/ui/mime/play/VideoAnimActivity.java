/*
 * Lets the user pick one image or video for the processing mode given in the "mode" intent extra,
 * and passes its path to VideoAnimPresenter. initView reads the mode, uses it as the screen title
 * and sets texts and the banner for one of three known modes. The upload button asks for storage
 * permission, opens a single-item album picker, checks the pick, applies the paid-feature gate and
 * then calls presenter.uploadVideo with the same mode. The presenter reports back only through
 * successVideo, and only a null or empty result shows anything here.
 */
package com.video.etit2.ui.mime.play;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityVideoAnimBinding;
import com.video.etit2.utils.GlideEngine;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.XXPermissionManager;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.util.ArrayList;

public class VideoAnimActivity extends WrapperBaseActivity<ActivityVideoAnimBinding, VideoAnimContract.Presenter> implements VideoAnimContract.View {


    /**
     * Set once in initView from the intent extra. Every later branch, here and in the presenter,
     * compares it with the same three string resources, so a value matching none of them keeps the
     * layout's default texts.
     */
    private String mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_anim);

    }

    @Override
    public void initView() {
        initToolBar("");
        getTopicTitle().setTextColor(Color.WHITE);
        setToolBarBg(null);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        // mContext is passed in as the presenter's Activity. The presenter uses it to read
        // strings, check isFinishing, build the output directory and start the player.
        createPresenter(new VideoAnimPresenter(this, mContext));
        mode = getIntent().getStringExtra("mode");
        getTopicTitle().setText(mode);
        // Only picture_bianhuo also renames the upload button and fills t3. video_koutu sets both
        // texts but keeps the layout's banner image.
        if (mode.equals(getString(R.string.video_dongman))){
            binding.t1.setText(getText(R.string.a_video_dongman));
            binding.t2.setText(getText(R.string.dongman_info));
            binding.iv1.setImageResource(R.mipmap.icon_dongman_bg);
        }else if (mode.equals(getString(R.string.video_koutu))){
            binding.t1.setText(getText(R.string.a_video_koutu));
            binding.t2.setText(getText(R.string.kutou_info));
        }else if (mode.equals(getString(R.string.picture_bianhuo))){
            binding.t1.setText(getText(R.string.a_picture_bianhuo));
            binding.t2.setText(getText(R.string.bianhuo_info));
            binding.upVideo.setText(getText(R.string.up_picture));
            binding.t3.setText(getText(R.string.bianhuo_introduce));
            binding.iv1.setImageResource(R.mipmap.icon_bianhuo_bg);
        }
    }

    @Override
    public void bindEvent() {
        // One listener serves the whole binding, and onClickCallback acts only on the up_video id.
        binding.setOnClickListener(this::onClickCallback);
    }

    @Override
    public void onClickCallback(View view) {
        if (view.getId() == R.id.up_video){
            // Read and write storage permissions are requested behind a confirm prompt, and the
            // answer arrives in requestResult. A denial shows the permission toast instead of
            // opening any picker.
            XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this,true,true,"","当前功能需要使用存储权限,点击确定获取",true, VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                @Override
                public void requestResult(boolean ispersimmions) {
                    if (ispersimmions){
                        // Image mode opens a plain one-item picker. Every other mode opens a
                        // video-only one-item picker with a 10-second limit and GIFs enabled.
                        if (mode.equals(getString(R.string.picture_bianhuo))){
                            EasyPhotos.createAlbum(mContext,false,true,new GlideEngine())
                                    .setCount(1)
                                    .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                            // The first pick must be at most 15*1024*1024 =
                                            // 15728640 bytes, have a non-empty path and exist on
                                            // disk. For example, 15728640 bytes passes and
                                            // 15728641 fails. Any failed check shows the same size
                                            // toast.
                                            if (photos.get(0).size<=15*1024*1024&&!StringUtils.isEmpty(photos.get(0).path)&&new File(photos.get(0).path).exists()){
                                                // When needShowVip is true, the upload runs only if
                                                // useFunctionWithFirstFree returns true. Otherwise
                                                // it runs inside the eventFinish callback of
                                                // statEventCommon, so it starts only when that
                                                // callback fires.
                                                if (VTBUserVipUtil.needShowVip()){
                                                    if (VTBUserVipUtil.useFunctionWithFirstFree(VideoAnimActivity.this)) {
                                                        presenter.uploadVideo(photos.get(0).path,mode);
                                                    }
                                                }else{
                                                    VTBEventMgr.getInstance().statEventCommon(VideoAnimActivity.this, new VTBEventMgr.EventCallback() {
                                                        @Override
                                                        public void eventFinish() {
                                                            presenter.uploadVideo(photos.get(0).path,mode);
                                                        }
                                                    });
                                                }
                                            }else {
                                                ToastUtils.showShort("大小不能超过15MB");
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                        }else {
                            // Same checks and gate as the image branch. It differs only in the
                            // picker options and in taking its size toast from the limit_size
                            // resource.
                            EasyPhotos.createAlbum(mContext,false,true,new GlideEngine())
                                    .onlyVideo()
                                    .setCount(1).setVideoMaxSecond(10).setGif(true)
                                    .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                            if (photos.get(0).size<=15*1024*1024&&!StringUtils.isEmpty(photos.get(0).path)&&new File(photos.get(0).path).exists()){
                                                if (VTBUserVipUtil.needShowVip()){
                                                    if (VTBUserVipUtil.useFunctionWithFirstFree(VideoAnimActivity.this)) {
                                                        presenter.uploadVideo(photos.get(0).path,mode);
                                                    }
                                                }else{
                                                    VTBEventMgr.getInstance().statEventCommon(VideoAnimActivity.this, new VTBEventMgr.EventCallback() {
                                                        @Override
                                                        public void eventFinish() {
                                                            presenter.uploadVideo(photos.get(0).path,mode);
                                                        }
                                                    });
                                                }
                                            }else {
                                                ToastUtils.showShort(getString(R.string.limit_size));
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }


                    }else{
                        ToastUtils.showShort(getString(R.string.permission));
                    }
                }
            },Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Only an empty or null result is handled here. The presenter passes null when polling or the
     * processing of the result fails, and on success it opens the player itself.
     */
    @Override
    public void successVideo(String resultUrl) {
        if (StringUtils.isEmpty(resultUrl)){
            ToastUtils.showLong("生成失败,请重试");
        }
    }

    /**
     * Left empty because the presenter shows and dismisses WaitDialog directly rather than through
     * this view.
     */
    @Override
    public void hideLoading() {

    }
}
