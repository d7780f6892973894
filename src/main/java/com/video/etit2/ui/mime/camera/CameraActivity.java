/*
 * Runs a camera screen built on CameraView: it takes photos or records videos, saves them to app
 * folders and the system album, and can pass a gallery video to VideoEditActivity. initView
 * measures the screen and configures the camera and the photo/video tab strip; bindEvent wires the
 * click handler, a settings dialog for bit rate and preview size, and the camera listener. The
 * take button first asks for storage permission, then shoots at once or after a countdown, and
 * take() branches on the camera mode, starting and stopping video on alternate presses. Captures
 * come back through MyCameraListener, and the editor's result comes back through launcher. The
 * camera is opened, closed and destroyed with the activity lifecycle.
 */
package com.video.etit2.ui.mime.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.example.videoedit.VideoEditActivity;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.filter.Filters;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.internal.CropHelper;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.Size;
import com.video.etit2.R;
import com.video.etit2.common.App;
import com.video.etit2.databinding.ActivityCameraBinding;
import com.video.etit2.utils.GlideEngine;
import com.video.etit2.utils.VTBStringUtils;
import com.video.etit2.utils.VTBTimeUtils;
import com.video.etit2.widget.view.CameraIndicator;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.common.utils.XXPermissionManager;
import com.viterbi.modulepay.util.VTBUserVipUtil;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * @function 相机界面
 */

public class CameraActivity extends WrapperBaseActivity<ActivityCameraBinding, BasePresenter> {
    //视频保存的公共路径
    public static final String VIDEO_PATHS =  VtbFileUtil.getBaseFilePath(App.myContext,"videos");
    //照片保存的路径
    public static final String PHOTO_PATHS = VtbFileUtil.getBaseFilePath(App.myContext,"photos");
    //屏幕宽
    public static int screenWidth;
    //高
    public static int screenHeight;
    //对角线的距离
    public static double screenInches;
    //相机监听器
    private MyCameraListener listener;
    //闪光灯
    private boolean flashlight = false;
    //定时器
    private boolean count_down = false;
    //美颜
    private boolean meiyan = false;
    //设置宽高
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Holds the running countdown subscription so a new countdown can cancel the old one and
     * onDestroy can stop it. The counter secondsLeft declared next starts at 3 and is reset to 3
     * after each shot.
     */
    Disposable countdown=null;
    //倒计时长
    private int secondsLeft=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_camera);
    }

    @Override
    public void initView() {
        //获取屏幕的宽，高，对角线等内容
        DisplayMetrics metric = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        // Diagonal in pixels divided by dots per inch gives the diagonal in inches, e.g. 1080×1920
        // at 480 dpi: sqrt(1080²+1920²) ≈ 2202.9 px, divided by 480 ≈ 4.59. The static width and
        // height set here are what setSize sizes the preview from.
        screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2)) / metric.densityDpi;
        binding.camera.setLifecycleOwner(mContext);
        listener=new MyCameraListener();
        initToolBar("");
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        getRightImageRight().setImageResource(R.mipmap.icon_setting);
        getRightImageRight().setVisibility(View.VISIBLE);
        setToolBarBg(null);
        // The camera starts in picture mode here, matching the first tab of the indicator that is
        // set up next.
        setCamera();
        initIndicator();
        // The stat event is recorded only for users who are not VIP.
        if (!(VTBUserVipUtil.isVip())){
            VTBEventMgr.getInstance().statEventActivity(this);
        }

    }


    @Override
    public void bindEvent() {
        // Data-binding clicks go to onClickCallback, which dispatches on the view id.
        binding.setOnClickListener(this::onClickCallback);
        //设置
        getRightImageRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings dialog is built anew on every tap, and its controls change the
                // camera at once, with no separate apply step.
                CustomDialog.build()
                        .setCustomView(new OnBindView<CustomDialog>(R.layout.dialog_camera_setting) {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {
                                RadioGroup rg = v.findViewById(R.id.rg);
                                BubbleSeekBar seekbar = v.findViewById(R.id.seekbar);
                                v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                //值改变监听
                                seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                                    @Override
                                    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                                        // The raw seek bar progress is passed straight in as the
                                        // video bit rate, so the bar's range is the bit-rate
                                        // range.
                                        binding.camera.setVideoBitRate(i);
                                    }

                                    @Override
                                    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                                    }

                                    @Override
                                    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                                    }
                                });
                                //大小
                                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // Each radio button maps to a key that setSize
                                        // understands: "full" or a width:height ratio.
                                        switch (checkedId) {
                                            case R.id.rb1:
                                                setSize("full");
                                                break;
                                            case R.id.rb2:
                                                setSize("4:3");
                                                break;
                                            case R.id.rb3:
                                                setSize("9:16");
                                                break;
                                            case R.id.rb4:
                                                setSize("1:1");
                                                break;
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
        //相机监听
        binding.camera.addCameraListener(listener);


    }

    /**
     * 设置大小
     *
     * @param size 尺寸
     */
    private void setSize(String size) {
        // Full mode sizes the preview to the screen's pixel width and height measured in initView;
        // the return skips the ratio path.
        if (size.equals("full")) {
            params.width = screenWidth;
            params.height = screenHeight;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            binding.camera.setLayoutParams(params);
            return;
        }

        //根据aspectRatio，获得还有一边的尺寸,宽，高
        AspectRatio aspectRatio=AspectRatio.parse(size);
        Rect rect = CropHelper.computeCrop(new Size(screenWidth,screenHeight),aspectRatio);
        params.width =rect.width();
        params.height = rect.height();
        // params is one shared field reused on every size change, so the same centering rule is
        // added again each time.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        binding.camera.setLayoutParams(params);

    }

    @Override
    public void onClickCallback(View view) {
        // Dispatch on the clicked view id. The beauty and countdown toggles only flip a field and
        // swap an icon, while flash and facing also change the camera.
        switch (view.getId()) {
            case R.id.imageView8://美颜
                if (meiyan) {
                    //关闭
                    binding.imageView8.setImageResource(R.mipmap.icon_photo4);
                } else {
                    binding.imageView8.setImageResource(R.mipmap.icon_maicg);
                }
                meiyan = !meiyan;

                break;
            case R.id.iv_flash://闪光灯
                // Flash flips between OFF and ON; take() reads the camera's flash value to choose
                // between a full picture and a snapshot.
                if (flashlight) {
                    binding.camera.setFlash(Flash.OFF);
                    binding.ivFlash.setImageResource(R.mipmap.icon_photo2);
                } else {
                    binding.camera.setFlash(Flash.ON);
                    binding.ivFlash.setImageResource(R.mipmap.icon_light);

                }
                flashlight = !flashlight;

                break;
            // Opens the gallery to pick one video for editing, but only after storage permission
            // is granted.
            case R.id.iv_photots://创作

                //跳转到视频编辑界面
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this, true, true, "", "当前功能需要使用存储权限,点击确定获取", true,
                        VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                            @Override
                            public void requestResult(boolean isSuccess) {
                                if (isSuccess){
                                    // The picker shows only videos of at least 3 seconds and
                                    // returns a single item, so index 0 is the only result.
                                    EasyPhotos.createAlbum(mContext, false, true, new GlideEngine())
                                            .onlyVideo()
                                            .setVideoMinSecond(3)
                                            .setCount(1)
                                            .start(new SelectCallback() {
                                                @Override
                                                public void onResult(ArrayList<Photo> resultPhotos, boolean isOriginal) {
                                                    // The limit is 50 * 1024 * 1024 = 52,428,800 bytes;
                                                    // a larger video only shows a toast and the editor
                                                    // is not opened.
                                                    if (resultPhotos.get(0).size<=50*1024*1024){
                                                        Intent intent=new Intent(mContext, VideoEditActivity.class);
                                                        intent.putExtra("videoPath",resultPhotos.get(0).path);
                                                        intent.putExtra("duration",resultPhotos.get(0).duration);
                                                        // The editor is started through launcher so that the
                                                        // path it returns reaches the result callback below.
                                                        launcher.launch(intent);
                                                    }else {
                                                        ToastUtils.showShort(getString(R.string.limit_size));
                                                    }
                                                }
                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;
            case R.id.iv_reversal://反转
                // BACK switches to FRONT; any other facing switches to BACK.
                if (binding.camera.getFacing().equals(Facing.BACK)) {
                    binding.camera.setFacing(Facing.FRONT);
                } else {
                    binding.camera.setFacing(Facing.BACK);
                }
                break;
            case R.id.iv_time://倒计时
                // The countdown toggle only records the choice and swaps the icon; the take button
                // reads count_down to decide whether to wait.
                if (count_down) {
                    binding.ivTime.setImageResource(R.mipmap.icon_photo1);
                } else {
                    binding.ivTime.setImageResource(R.mipmap.icon_undertime);
                }
                count_down = !count_down;
                break;
            case R.id.take://开始拍照或者录像
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this, true, true, "", "当前功能需要使用存储权限,点击确定获取", true,
                        VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                            @Override
                            public void requestResult(boolean isSuccess) {
                                if (isSuccess){
                                    // Both paths run only after permission is granted; with the
                                    // countdown on, startCountdown calls take() after the delay
                                    // instead of now.
                                    if (count_down){
                                        startCountdown();
                                    }else {
                                        take();
                                    }
                                }
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;
        }
    }

    /**
     * 拍照或者录像
     */
    private void take() {
        // The mode comes from the indicator tabs: picture mode takes one shot per press, while
        // video mode starts or stops recording on alternate presses.
        if (binding.camera.getMode().equals(Mode.PICTURE)) {
            // With flash set to anything but OFF a full takePicture is used; with flash OFF a
            // preview snapshot is taken instead. Either result arrives in
            // MyCameraListener.onPictureTaken.
            if (!binding.camera.getFlash().equals(Flash.OFF)){
                binding.camera.takePicture();
            }else {
                binding.camera.setFlash(Flash.OFF);
                binding.camera.takePictureSnapshot();
            }

        } else if (binding.camera.getMode().equals(Mode.VIDEO)) {//录像
            // A press while recording stops it, resets the on-screen timer to 00:00 and brings
            // back the hidden controls; the finished file is delivered to onVideoTaken.
            if (binding.camera.isTakingVideo()){
                binding.camera.stopVideo();
                binding.time.stopTimer();
                binding.time.setText("00:00");
                show();
            }else {
                binding.time.startTimer();
                // The file name is the current date string from VTBTimeUtils plus .mp4 in the
                // app's videos folder. Controls are hidden so that mode and facing can't be tapped
                // during recording.
                binding.camera.takeVideoSnapshot(new File(VIDEO_PATHS, VTBTimeUtils.getNowDate()+".mp4"));
                hide();
            }
        }
    }


    /**
     * Countdown before a shot: controls are hidden and the take button is disabled so a second
     * countdown can't be started from it, then a tick arrives once a second on the main thread.
     */
    private void startCountdown() {
        hide();
        binding.take.setEnabled(false);
        binding.tvTime.setText("3");
        binding.tvTime.setVisibility(View.VISIBLE);
        // An earlier subscription is disposed first so a previous timer doesn't keep ticking
        // alongside the new one.
        if (countdown != null) {
            countdown.dispose();
            countdown = null;
        }
        // interval first emits after 1000 ms. "3" is shown at once; ticks at 1, 2 and 3 s show 3,
        // 2 and 1 while secondsLeft falls to 0; the tick at about 4 s finds 0 and fires.
        countdown = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        if (secondsLeft==0){
                            // Disposing inside the callback stops further ticks. secondsLeft is
                            // reset to 3 after take() so the next countdown starts from the same
                            // value.
                            countdown.dispose();
                            binding.tvTime.setVisibility(View.GONE);
                            //开始拍照或者录像
                            show();
                            take();
                            binding.take.setEnabled(true);
                            secondsLeft=3;
                        }else {
                            // The post-decrement shows the current value and then lowers it.
                            binding.tvTime.setText(secondsLeft-- + "");
                        }
                    }

                } );
    }


    /**
     * 拍照时隐藏
     */
    private void hide() {
        // INVISIBLE keeps each view's layout space so nothing shifts, and invisible views receive
        // no taps.
        binding.indicator.setVisibility(View.INVISIBLE);
        //隐藏其他控件
        binding.llFunction.setVisibility(View.INVISIBLE);
        binding.ivReversal.setVisibility(View.INVISIBLE);
        binding.ivPhotots.setVisibility(View.INVISIBLE);
    }

    /**
     * 可见
     */
    private void show() {
        // Restores everything hide() hid. After a countdown this runs just before take(), which in
        // video mode hides the controls again as recording starts.
        binding.llFunction.setVisibility(View.VISIBLE);
        binding.ivReversal.setVisibility(View.VISIBLE);
        binding.ivPhotots.setVisibility(View.VISIBLE);
        binding.indicator.setVisibility(View.VISIBLE);
    }

    /**
     * 相机设置
     */
    private void setCamera() {
        // Frame-processing settings come first, then gestures: pinch zooms, tap focuses, long
        // press takes a picture and vertical scroll adjusts exposure.
        binding.camera.setFrameProcessingExecutors(3);
        binding.camera.setFrameProcessingPoolSize(3);
        binding.camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM); // 捏合 - 放大
        binding.camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS); // 点击 - 聚焦
        binding.camera.mapGesture(Gesture.LONG_TAP, GestureAction.TAKE_PICTURE);// 长按 - 拍照
        binding.camera.mapGesture(Gesture.SCROLL_VERTICAL, GestureAction.EXPOSURE_CORRECTION);   // 滑动 - 调节曝光
        // Starting in picture mode matches the indicator's first tab; after this only the
        // indicator listener changes the mode.
        binding.camera.setMode(Mode.PICTURE);
        binding.camera.setFilter(Filters.NONE.newInstance());
        binding.camera.setPreview(Preview.GL_SURFACE);
        binding.camera.setEngine(Engine.CAMERA2);
        binding.camera.setPreviewFrameRate(60.0F);
        binding.camera.setPlaySounds(false);
    }

    //底部切换指示
    private void initIndicator() {
        // Two tabs labelled photo and video; their array index is the position passed to onChange.
        CameraIndicator.Tab[] tabs = new CameraIndicator.Tab[2];
        tabs[0] = new CameraIndicator.Tab() {

            @Override
            public String getText() {
                return "拍照";
            }
        };
        tabs[1] = new CameraIndicator.Tab() {

            @Override
            public String getText() {
                return "视频";
            }
        };
        binding.indicator.setTabs(tabs);
        binding.indicator.setOnSelectedChangedListener(new CameraIndicator.OnSelectedChangedListener() {
            @Override
            public void onChange(int position, CameraIndicator.Tab tab) {
                // Position 0 switches to picture mode and stops and hides the recording timer;
                // position 1 switches to video mode and shows the timer.
                if (position == 0) {
                    binding.camera.setMode(Mode.PICTURE);
                    binding.time.stopTimer();
                    binding.time.setVisibility(View.INVISIBLE);
                }
                if (position == 1) {
                    binding.camera.setMode(Mode.VIDEO);
                    binding.time.setTag("00:00");
                    binding.time.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened in onResume and closed in onPause, so it is held only while the
        // screen is in the foreground; onDestroy releases it.
        binding.camera.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.camera.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.camera.destroy();
        // A pending countdown is stopped so its callback can't touch the views or the camera after
        // destroy.
        if (countdown != null) {
            countdown.dispose();
            countdown = null;
        }


    }

    /**
     * Registered in a field initializer so it exists before the activity is started, as
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only an OK result with a non-empty "videoPath" extra is saved through
            // VTBStringUtils.save; a cancel or a missing path is ignored.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data!=null){
                    String path = data.getStringExtra("videoPath");
                    if (!StringUtils.isEmpty(path)){
                        VTBStringUtils.save(mContext,path);
                        LogUtil.e("----------------------","存储路径"+path);
                    }
                }


            }
        }
    });


    /**
     * 相机事件回调
     */
    class MyCameraListener extends CameraListener {
        /**
         * The closed and error callbacks only pass through to the base class.
         */
        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
        }

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
        }

        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            super.onPictureTaken(result);
            // The picture is written to the app's photos folder, named by the current date plus
            // .jpg; the file callback then inserts it into the system image gallery.
            result.toFile(new File(PHOTO_PATHS,VTBTimeUtils.getNowDate()+".jpg"), new FileCallback() {
                @Override
                public void onFileReady(@Nullable File file) {
                    // A picture that could not be written arrives as null and is reported, not saved.
                    if (file == null) {
                        ToastUtils.showShort("保存失败");
                        return;
                    }
                    //保存到系统相册
                    try {
                        // If insertImage throws FileNotFoundException, the stack trace is printed
                        // and no toast is shown.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(),file.getAbsolutePath(),file.getName(),null);
                        ToastUtils.showShort("已保存至相册");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public void onVideoTaken(@NonNull VideoResult result) {
            super.onVideoTaken(result);

            // This is the file passed to takeVideoSnapshot in take(), under the videos folder; it
            // is then copied into the system album.
            String path = result.getFile().getAbsolutePath();
            //保存到系统相册
            VtbFileUtil.saveVideoToAlbum(mContext,path);
            ToastUtils.showShort("已保存至相册");
        }
    }
}
