/*
 * Lists saved video records from the record DAO, filtered by an integer type taken from the
 * launching intent, and shows an error/empty text when none match. Tapping a row opens a bottom
 * menu to play, export to the system album, share or delete the entry. The adapter calls back into
 * setName to rename both the file on disk and its record. After a delete or a successful rename,
 * getdata re-queries the database and replaces the adapter contents, so the list always mirrors
 * the stored rows for the current type.
 */
package com.video.etit2.ui.mime.detail;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.FileUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnIconChangeCallBack;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.kongzue.dialogx.util.InputInfo;
import com.video.etit2.R;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.databinding.ActivityDetailBinding;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.adapter.HistoryAdapter;
import com.video.etit2.ui.mime.play.VideoPlayActivity;
import com.video.etit2.utils.MyFileUtils;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.BaseRecylerAdapter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.widget.view.ItemDecorationPading;

import java.io.File;
import java.util.List;

/**
 * Implements HistoryAdapter.reNameCilck so the adapter can hand a row's entity to setName.
 */
public class DetailActivity extends WrapperBaseActivity<ActivityDetailBinding, BasePresenter> implements HistoryAdapter.reNameCilck {

    private HistoryAdapter adapter;

    /**
     * Read from the intent extra "type", defaulting to 0 when absent. 0 selects the first title
     * and any other value the second. The same value is the filter passed to queryAll.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding used by initView and bindEvent (ry, tvError) comes from this layout.
        setDataBindingLayout(R.layout.activity_detail);
    }

    @Override
    public void initView() {
        initToolBar("");
        setToolBarBg(null);
        getImageViewLeft().setImageResource(R.mipmap.icon_back);

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            getTopicTitle().setText("我的作品");
        } else {
            getTopicTitle().setText("视频处理");
        }
        // The adapter starts with no data and is filled by getdata at the end of initView; this
        // activity is passed in as the rename callback.
        adapter = new HistoryAdapter(mContext, null, R.layout.item_history, this);
        binding.ry.setAdapter(adapter);
        binding.ry.setLayoutManager(new LinearLayoutManager(mContext));
        binding.ry.addItemDecoration(new ItemDecorationPading(16));
        // Must run after the adapter is created, because getdata calls adapter.addAllAndClear.
        getdata();
    }

    @Override
    public void onClickCallback(View view) {
    }

    @Override
    public void bindEvent() {
        adapter.setOnItemClickLitener(new BaseRecylerAdapter.OnItemClickLitener<VideoHistoryEntity>() {
            @Override
            public void onItemClick(View view, int position, VideoHistoryEntity recordEntity) {
                // The menu order here fixes the indices 0 to 3 handled in the switch below.
                BottomMenu.show(new String[]{"播放", "导出", "分享","删除"})
                        .setOnIconChangeCallBack(new OnIconChangeCallBack(true) {
                            @Override
                            public int getIcon(BaseDialog dialog, int index, String menuText) {
                                return 0;
                            }
                        })
                        .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                            @Override
                            public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                                switch (index){
                                    case 0:
                                        VideoPlayActivity.startActivity(mContext,recordEntity.getPath());
                                        break;
                                    case 1:
                                        MyFileUtils.saveVideoToAlbum(mContext, recordEntity.getPath());
                                        ToastUtils.showShort("已导出为系统相册");
                                        break;
                                    case 2:
                                        VtbShareUtils.shareFile(mContext,"com.wyone.blblysvtw.fileProvider",recordEntity.getPath());
                                        break;
                                    case 3:
                                        // Only the database row is deleted here; nothing in this
                                        // branch removes the file at getPath(). getdata then
                                        // reloads the list without it.
                                        DatabaseManager.getInstance(mContext).getRecordDao().delete(recordEntity);
                                        getdata();
                                        break;
                                }
                                // Runs for every index, so the menu closes after any choice.
                                dialog.dismiss();
                                return false;
                            }
                        });
            }
        });

    }

    /**
     * Re-reads every record of the current type and replaces the adapter contents. An empty result
     * shows tvError and any other result hides it. Called at start, after delete and after rename.
     */
    private void getdata() {
        List<VideoHistoryEntity> videoRecordEntity = DatabaseManager.getInstance(mContext).getRecordDao().queryAll(type);
        if (videoRecordEntity.isEmpty() || videoRecordEntity.size() == 0) {
            binding.tvError.setVisibility(View.VISIBLE);
        } else {
            binding.tvError.setVisibility(View.GONE);
        }
        adapter.addAllAndClear(videoRecordEntity);
    }

    @Override
    public void setName(VideoHistoryEntity videoHistoryEntity) {
        // Only the input's bottom line colour is customised.
        InputInfo inputInfo = new InputInfo();
        inputInfo.setBottomLineColor(mContext.getResources().getColor(R.color.colorF5C72A));
        // setCancelable(false) keeps the dialog from being dismissed by tapping outside it.
        new InputDialog("重命名", "请输入你要修改的文件名","确定", "取消")
                .setCancelable(false).setInputInfo(inputInfo).setOkButton(new OnInputDialogButtonClickListener<InputDialog>() {
                    @Override
                    public boolean onClick(InputDialog baseDialog, View v, String inputStr) {
                        // The typed text plus the suffix that lastName returns for the old name.
                        // For example, input "clip" plus that suffix becomes both the file name
                        // and the stored video_name.
                        String newName = inputStr + VTBStringUtils.lastName(videoHistoryEntity.getVideo_name());
                            // The record is changed and the dialog dismissed only when the file
                            // rename succeeds. On failure nothing is updated and the dialog stays
                            // open.
                            if (FileUtils.rename(videoHistoryEntity.getPath(), newName)) {
                                videoHistoryEntity.setVideo_name(newName);
                                // Rebuilds the path as the old parent directory, the separator,
                                // the input and the suffix from the already-updated name, so the
                                // record points at the renamed file.
                                videoHistoryEntity.setPath(new File(videoHistoryEntity.getPath()).getParent() + File.separator + inputStr +VTBStringUtils.lastName(videoHistoryEntity.getVideo_name()));
                                DatabaseManager.getInstance(mContext).getRecordDao().update(videoHistoryEntity);
                                baseDialog.dismiss();
                                getdata();
                            }
                        return false;
                    }
                }).show();

    }
}
