/*
 * Shows the home tab: a list of saved video history records plus a grid of tool entries that each
 * open a video or image picker and hand the picked files to an editing screen. Tool taps ask for
 * permissions through XXPermissionManager, open the EasyPhotos album, and then route on an integer
 * type constant in start() to the matching activity. The video_edit entry instead goes through a
 * VIP or event gate and launches the editor via an activity-result launcher, which saves any
 * returned path. The history list is rebuilt by getdata() on resume and after a delete or rename.
 * Tapping a row opens a play/export/share/delete menu, and the adapter calls back into setName for
 * renames.
 */
package com.video.etit2.ui.mime.main.fra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.videoedit.VideoEditActivity;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnIconChangeCallBack;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.kongzue.dialogx.util.InputInfo;
import com.video.etit2.R;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.databinding.FraMainOneBinding;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.adapter.HistoryAdapter;
import com.video.etit2.ui.mime.bitmap2Video.Bitmap2VideoActivity;
import com.video.etit2.ui.mime.camera.CameraActivity;
import com.video.etit2.ui.mime.crop.CropDurationActivity;
import com.video.etit2.ui.mime.crop.CropSizeActivity;
import com.video.etit2.ui.mime.denoise.DenoiseActivity;
import com.video.etit2.ui.mime.extract.AudioExtractActivity;
import com.video.etit2.ui.mime.filter.FilterActivity;
import com.video.etit2.ui.mime.filter.VideoAudioSynthesisActivity;
import com.video.etit2.ui.mime.filter.VideoMontage2Activity;
import com.video.etit2.ui.mime.pass.CompressVideoActivity;
import com.video.etit2.ui.mime.play.VideoPlayActivity;
import com.video.etit2.ui.mime.scale.ScaleActivity;
import com.video.etit2.ui.mime.speed.SpeedActivity;
import com.video.etit2.ui.mime.tags.DoodleActivity;
import com.video.etit2.ui.mime.tags.EmojiActivity;
import com.video.etit2.ui.mime.tags.SubtitleActivity;
import com.video.etit2.ui.mime.transcod.TranscodActivity;
import com.video.etit2.ui.mime.transcod.VideoToGifActivity;
import com.video.etit2.ui.mime.transcod.VideoToPictureActivity;
import com.video.etit2.ui.mime.upend.UpendActivity;
import com.video.etit2.ui.mime.watermark.RemoveWatermarkActivity;
import com.video.etit2.utils.GlideEngine;
import com.video.etit2.utils.MyFileUtils;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.basecore.EventStatConstant;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.BaseRecylerAdapter;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.utils.XXPermissionManager;
import com.viterbi.common.widget.view.ItemDecorationPading;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's rename callback, so HistoryAdapter can hand a row's entity back to
 * setName when the user asks to rename it.
 */
public class OneMainFragment extends BaseFragment<FraMainOneBinding, BasePresenter> implements HistoryAdapter.reNameCilck {
    /**
     * Created in initView, so bindEvent and getdata both depend on initView having run first.
     */
    private HistoryAdapter adapter;
    /**
     * Picker routing codes passed to start() and compared with == in its result callback, so they
     * only need to be distinct; their numeric order carries no meaning, since VIDEO_DOODLE is 1005
     * and VIDEO_PAINT is 1006.
     */
    public static final int VIDEO_CROP = 1001, VIDEO_CROP_DURATION = 1002, VIDEO_TRANSFER = 1004, VIDEO_PAINT = 1006,
        VIDEO_DOODLE = 1005, VIDEO_GIF = 1007, VIDEO_SUBTITLE = 1008, VIDEO_EXTRACT = 1009,
        VIDEO_LAYOUT = 10010, VIDEO_UPEND = 10011, VIDEO_SPEED = 10012, VIDEO_REMOVE_WATERMARK = 10013,
        VIDEO_COMPRESS = 10014, VIDEO_FILTER = 10015, VIDEO_DENOISE = 10016, VIDEO_TO_PICTURE = 10017, VIDEO_MONTAGE = 10018, IMAGE_TO_VIDEO = 10019, VIDEO_VIDEO_AUDIO_SYNTHESIS = 10020;
    public static OneMainFragment newInstance() {
        return new OneMainFragment();
    }

    @Override
    public void initView() {
        // Starts with no data; rows arrive through getdata(). Passing this registers the fragment
        // as the rename callback.
        adapter = new HistoryAdapter(mContext, null, R.layout.item_history, this);
        binding.ryHistory.setAdapter(adapter);
        binding.ryHistory.setLayoutManager(new LinearLayoutManager(mContext));
        // Adds padding of 16 between history rows through the library decoration.
        binding.ryHistory.addItemDecoration(new ItemDecorationPading(16));
        // Hands container5 to the event manager together with the host activity.
        VTBEventMgr.getInstance().statEventExpress(getLifecycleActivity(), binding.container5);
    }

    @Override
    public void bindEvent() {
        // Registers this fragment as the binding's click listener, which is how the tool views end
        // up in onClickCallback.
        binding.setOnClickListener(this);
        adapter.setOnItemClickLitener(new BaseRecylerAdapter.OnItemClickLitener<VideoHistoryEntity>() {
            @Override
            public void onItemClick(View view, int position, VideoHistoryEntity o) {
                // The menu labels mean play, export, share and delete, and their positions 0–3 are
                // the indexes the switch below acts on.
                BottomMenu.show(new String[]{"播放", "导出", "分享", "删除"})
                    .setOnIconChangeCallBack(new OnIconChangeCallBack(true) {
                        @Override
                        public int getIcon(BaseDialog dialog, int index, String menuText) {
                            // Returning 0 for every index supplies no icon resource for any menu
                            // entry.
                            return 0;
                        }
                    })
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                        @Override
                        public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                            // Each branch works on the tapped entity's stored path; an index
                            // outside 0–3 does nothing but dismiss.
                            switch (index) {
                                case 0:
                                    VideoPlayActivity.startActivity(mContext, o.getPath());
                                    break;
                                case 1:
                                    // Copies the video into the system album and then shows a
                                    // toast saying it was exported to the album; the toast is
                                    // shown whatever saveVideoToAlbum does.
                                    MyFileUtils.saveVideoToAlbum(mContext, o.getPath());
                                    ToastUtils.showShort("已导出为系统相册");
                                    break;
                                case 2:
                                    // Shares the file through the app's FileProvider authority,
                                    // which must match the provider declared for the app or
                                    // sharing cannot build a content URI.
                                    VtbShareUtils.shareFile(mContext, "com.wyone.blblysvtw.fileProvider", o.getPath());
                                    break;
                                case 3:
                                    // Only the database record is removed here; getdata() then
                                    // re-queries so the list and the empty-state text match the
                                    // table.
                                    DatabaseManager.getInstance(mContext).getRecordDao().delete(o);
                                    getdata();
                                    break;
                            }
                            // Dismisses explicitly after any choice, including an unmatched index.
                            dialog.dismiss();
                            return false;
                        }
                    });
            }
        });
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_one;
    }

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.video_edit:
                // The full editor needs storage read/write permission; the picker opens only when
                // the permission result is true, and a denial does nothing further.
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this, true, true,
                    "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {

                        @Override
                        public void requestResult(boolean bool) {
                            if (bool) {
                                // Video-only album limited to clips of at least 3 seconds and a
                                // single selection.
                                EasyPhotos.createAlbum(mContext, false, true,
                                    new GlideEngine())
                                    .onlyVideo()
                                    .setVideoMinSecond(3)
                                    .setCount(1)
                                    .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                            // The limit 50 * 1024 * 1024 equals 52,428,800 bytes;
                                            // a 60 MB clip fails this test and only gets the
                                            // limit_size toast.
                                            if (photos.get(0).size <= 50 * 1024 * 1024) {
                                                // When the VIP check applies, the editor opens only
                                                // if useFunctionWithFirstFree returns true for this
                                                // activity; otherwise nothing is launched.
                                                if (VTBUserVipUtil.needShowVip()) {
                                                    if (VTBUserVipUtil.useFunctionWithFirstFree(getLifecycleActivity())) {
                                                        Intent intent = new Intent(mContext, VideoEditActivity.class);
                                                        intent.putExtra("videoPath", photos.get(0).path);
                                                        intent.putExtra("duration", photos.get(0).duration);
                                                        // Goes through the launcher rather than
                                                        // startActivity so the editor's result, a videoPath
                                                        // extra, can be saved when it returns.
                                                        launcher.launch(intent);
                                                    }
                                                } else {
                                                    // Outside the VIP branch the launch waits for the
                                                    // common event callback, then builds the same intent
                                                    // with path and duration.
                                                    VTBEventMgr.getInstance().statEventCommon(getLifecycleActivity(), new VTBEventMgr.EventCallback() {
                                                        @Override
                                                        public void eventFinish() {
                                                            Intent intent = new Intent(mContext, VideoEditActivity.class);
                                                            intent.putExtra("videoPath", photos.get(0).path);
                                                            intent.putExtra("duration", photos.get(0).duration);
                                                            launcher.launch(intent);
                                                        }
                                                    });
                                                }

                                            } else {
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
            case R.id.tab1:
                // The camera screen needs audio recording and camera permissions rather than
                // storage.
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this,
                    true, true, "", "当前功能需要使用相机和录音权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext),
                    new XXPermissionManager.PermissionListener() {

                        @Override
                        public void requestResult(boolean bool) {
                            if (bool) {
                                skipAct(CameraActivity.class);
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                break;
            case R.id.tab2://视频裁剪
                // The second argument is the maximum picker selection; every tool except the
                // multi-window layout passes 1.
                start(VIDEO_CROP, 1);
                break;
            case R.id.tab3://视频时长裁剪
                start(VIDEO_CROP_DURATION, 1);
                break;
            case R.id.tab17://视频压缩
                start(VIDEO_COMPRESS, 1);
                break;

            case R.id.tab18://美艳滤镜
                start(VIDEO_FILTER, 1);
                break;
            case R.id.tab20://智能降噪
                start(VIDEO_DENOISE, 1);
                break;

            case R.id.tab5://视频转码
                start(VIDEO_TRANSFER, 1);
                break;
            case R.id.tab6://视频绘图
                start(VIDEO_DOODLE, 1);
                break;
            case R.id.tab7://视频贴图
                start(VIDEO_PAINT, 1);
                break;
            case R.id.tab8://视频转gif
                start(VIDEO_GIF, 1);
                break;
            case R.id.tab9://视频加字幕
                start(VIDEO_SUBTITLE, 1);
                break;
            case R.id.tab10://视频音频合成
                start(VIDEO_VIDEO_AUDIO_SYNTHESIS, 1);
                break;
            case R.id.tab11://提取音频
                start(VIDEO_EXTRACT, 1);
                break;
            case R.id.tab12://视频多窗口播放
                // The layout tool allows two selections, and start() rejects any result other than
                // exactly two.
                start(VIDEO_LAYOUT, 2);
                break;
            case R.id.tab13://视频翻转
                start(VIDEO_UPEND, 1);
                break;
            case R.id.tab14://视频变速
                start(VIDEO_SPEED, 1);
                break;
            case R.id.tab15://视频去水印
                start(VIDEO_REMOVE_WATERMARK, 1);
                break;
            case R.id.tab21://视频转图片
                start(VIDEO_TO_PICTURE, 1);
                break;
            case R.id.tab19://视频混剪
                start(VIDEO_MONTAGE, 1);
                break;
            case R.id.tab4://图集转视频
                // Image-to-video uses its own picker setup instead of start(), because start()
                // always restricts the album to videos.
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this,
                    true, true, "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext),
                    new XXPermissionManager.PermissionListener() {

                        @Override
                        public void requestResult(boolean bool) {
                            if (bool) {
                                // This album allows up to three items and is not restricted to
                                // videos.
                                EasyPhotos.createAlbum(mContext, false, false,
                                    new GlideEngine())
                                    .setCount(3)
                                    .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> paths, boolean isOriginal) {
                                            // A single image is refused with the toast_01 message,
                                            // so Bitmap2VideoActivity always receives two or three
                                            // paths in selection order.
                                            if (paths.size() >= 2) {
                                                ArrayList<String> names = new ArrayList<>();
                                                for (Photo photo : paths) {
                                                    names.add(photo.path);
                                                }

                                                // The third argument is passed as an empty string.
                                                Bitmap2VideoActivity.startActivity(mContext, names, "");
                                            } else {
                                                ToastUtils.showShort(getString(R.string.toast_01));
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
        }
    }

    /**
     * Registered as a field initializer so it exists before the fragment is started, which
     * registerForActivityResult requires; only the video_edit flow launches it.
     */
    private ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Anything but RESULT_OK with a data intent is ignored, so backing out of the editor saves
        // nothing.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String videoPath = result.getData().getStringExtra("videoPath");
            // A missing or empty videoPath extra is skipped; otherwise the path is passed to
            // VTBStringUtils.save and logged.
            if (!StringUtils.isEmpty(videoPath)) {
                VTBStringUtils.save(mContext, videoPath);
                LogUtil.e("----------------------", "存储路径" + videoPath);
            }
        }
    });


    /**
     * Shared entry for single-purpose tools: asks for storage permission, opens a video-only
     * picker with a 3-second minimum and the given count, then dispatches on type to one activity.
     * A denied permission or a cancelled picker leaves the screen unchanged.
     */
    private void start(int type, int count) {
        XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this,
            true, true, "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext),
            new XXPermissionManager.PermissionListener() {

                @Override
                public void requestResult(boolean bool) {
                    if (bool) {
                        EasyPhotos.createAlbum(mContext, false, true,
                            new GlideEngine())
                            .onlyVideo()
                            .setVideoMinSecond(3)
                            .setCount(count)
                            .start(new SelectCallback() {
                                @Override
                                public void onResult(ArrayList<Photo> paths, boolean isOriginal) {
                                    // Reads the first selection before branching, so every branch
                                    // assumes the result list holds at least one photo.
                                    String path = paths.get(0).path;
                                    if (type == VIDEO_CROP) {
                                        // The size-crop tool has the same 52,428,800-byte cap as
                                        // the editor, but larger clips are skipped here without a
                                        // toast.
                                        if (paths.get(0).size <= 50 * 1024 * 1024) {
                                            CropSizeActivity.startActivity(mContext, path);
                                        }
                                    } else if (type == VIDEO_CROP_DURATION) {
                                        CropDurationActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_TRANSFER) {
                                        TranscodActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_DOODLE) {
                                        DoodleActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_PAINT) {
                                        EmojiActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_GIF) {
                                        VideoToGifActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_SUBTITLE) {
                                        SubtitleActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_EXTRACT) {
                                        AudioExtractActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_LAYOUT) {
                                        // The only branch that uses the whole list; exactly two
                                        // paths go to ScaleActivity, and anything else shows a
                                        // toast asking for two videos.
                                        if (paths.size() == 2) {
                                            ArrayList<String> names = new ArrayList<>();
                                            for (Photo photo : paths) {
                                                names.add(photo.path);
                                            }

                                            ScaleActivity.startActivity(mContext, names);
                                        } else {
                                            ToastUtils.showShort("请选择两个视频");
                                        }
                                    } else if (type == VIDEO_UPEND) {
                                        UpendActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_SPEED) {
                                        SpeedActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_REMOVE_WATERMARK) {
                                        RemoveWatermarkActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_COMPRESS) {
                                        CompressVideoActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_FILTER) {
                                        FilterActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_DENOISE) {
                                        DenoiseActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_TO_PICTURE) {
                                        VideoToPictureActivity.startActivity(mContext, path);
                                    } else if (type == VIDEO_MONTAGE) {
                                        // The montage and audio-synthesis screens both take the
                                        // single path plus an empty second string.
                                        VideoMontage2Activity.startActivity(mContext, path, "");
                                    } else if (type == VIDEO_VIDEO_AUDIO_SYNTHESIS) {
                                        VideoAudioSynthesisActivity.startActivity(mContext, path, "");
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    }
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from any tool screen or
        // the editor.
        getdata();
        // Reports this tab as PAGE_TAB1 to the event manager each time it resumes.
        VTBEventMgr.getInstance().statEventTab(getLifecycleActivity(), EventStatConstant.PAGE_TAB1);
    }

    private void getdata() {
        // Queries every record the DAO returns for argument 0 and uses that list as the full list
        // contents.
        List<VideoHistoryEntity> videoHistoryEntities = DatabaseManager.getInstance(mContext).getRecordDao().queryAll(0);
        // The empty-state text is visible only when the query returns no rows and hidden
        // otherwise.
        if (videoHistoryEntities.isEmpty() || videoHistoryEntities.size() == 0) {
            binding.tvError.setVisibility(View.VISIBLE);
        } else {
            binding.tvError.setVisibility(View.GONE);
        }
        // Replaces the adapter's rows with the fresh query instead of appending, so deleted or
        // renamed rows never linger.
        adapter.addAllAndClear(videoHistoryEntities);
    }

    @Override
    public void setName(VideoHistoryEntity entity) {
        InputInfo inputInfo = new InputInfo();
        // Tints the input's bottom line with the app colour colorF5C72A.
        inputInfo.setBottomLineColor(mContext.getResources().getColor(R.color.colorF5C72A));
        new InputDialog("重命名", "请输入你要修改的文件名", "确定", "取消")
            .setCancelable(false)
            .setInputInfo(inputInfo)
            .setOkButton(new OnInputDialogButtonClickListener<InputDialog>() {
                @Override
                public boolean onClick(InputDialog baseDialog, View v, String inputStr) {
                    // Keeps the old extension by appending lastName of the stored name to the
                    // typed text; if lastName gives ".mp4" for "a.mp4", typing "trip" yields
                    // "trip.mp4".
                    String s = inputStr + VTBStringUtils.lastName(entity.getVideo_name());
                    // FileUtils.rename takes the new file name, not a full path, so the file stays
                    // in its current directory; a false result leaves the entity and the dialog
                    // untouched.
                    boolean rename = FileUtils.rename(entity.getPath(), s);
                    if (rename) {
                        entity.setVideo_name(s);
                        // getPath() still returns the old path here, so getParent() gives the
                        // file's directory, and the new name is joined to it with the platform
                        // separator.
                        entity.setPath(new File(entity.getPath()).getParent() + File.separator + inputStr + VTBStringUtils.lastName(entity.getVideo_name()));
                        // Persists the new name and path before reloading the list, so getdata()
                        // reads the updated row.
                        DatabaseManager.getInstance(mContext).getRecordDao().update(entity);
                        baseDialog.dismiss();
                        getdata();
                    }
                    // Returns false on both outcomes; the dialog is dismissed explicitly only
                    // after a successful rename.
                    return false;
                }
            })
            .show();
    }
}
