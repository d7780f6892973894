/*
 * Lists saved video records from the local database in a RecyclerView, toggling an empty-state
 * view, and reloads them on every resume and after each delete or rename. Tapping an entry opens a
 * bottom menu whose item index picks play, save to album, share or delete. The adapter calls back
 * into setName, which renames the file on disk first and updates the stored record only if that
 * succeeds. Three header buttons open VideoAnimActivity, passing a mode string.
 */
package com.video.etit2.ui.mime.main.fra;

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
import com.video.etit2.databinding.FraMainTwoBinding;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.adapter.HistoryAdapter;
import com.video.etit2.ui.mime.play.VideoAnimActivity;
import com.video.etit2.ui.mime.play.VideoPlayActivity;
import com.video.etit2.utils.MyFileUtils;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.BaseRecylerAdapter;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.widget.view.ItemDecorationPading;

import java.io.File;
import java.util.List;

/**
 * Implements the adapter's rename callback so the adapter can ask this fragment to open the rename
 * dialog for a given entity.
 */
public class TwoMainFragment extends BaseFragment<FraMainTwoBinding, BasePresenter> implements HistoryAdapter.reNameCilck {
    private HistoryAdapter adapter;
    public static TwoMainFragment newInstance(){
        return new TwoMainFragment();
    }
    @Override
    public void initView() {
        // The adapter starts with no data; rows only arrive when getdata runs from onResume.
        adapter  = new HistoryAdapter(mContext,null,R.layout.item_history,this);
        binding.ry.setAdapter(adapter);
        binding.ry.setLayoutManager(new LinearLayoutManager(mContext));
        binding.ry.addItemDecoration(new ItemDecorationPading(16));
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
        adapter.setOnItemClickLitener(new BaseRecylerAdapter.OnItemClickLitener<VideoHistoryEntity>() {
            @Override
            public void onItemClick(View view, int position, VideoHistoryEntity entity) {
                // The order of these labels fixes the index values handled in the switch below, so
                // the two must be changed together.
                BottomMenu.show(new String[]{"播放", "导出", "分享", "删除"})
                        .setOnIconChangeCallBack(new OnIconChangeCallBack(true) {
                            @Override
                            public int getIcon(BaseDialog dialog, int index, String menuText) {
                                // Returns 0 for every item instead of an icon resource.
                                return 0;
                            }
                        })
                        .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                            @Override
                            public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                                switch (index){
                                    case 0:
                                        VideoPlayActivity.startActivity(mContext,entity.getPath());
                                        break;
                                    case 1:
                                        MyFileUtils.saveVideoToAlbum(mContext,entity.getPath());
                                        ToastUtils.showShort("已导出为系统相册");
                                        break;
                                    case 2:
                                        VtbShareUtils.shareFile(mContext,"com.wyone.blblysvtw.fileProvider",entity.getPath());
                                        break;
                                    case 3:
                                        // The row is deleted from the database and the list is
                                        // then queried again, which also brings back the empty
                                        // view if this was the last entry.
                                        DatabaseManager.getInstance(mContext).getRecordDao().delete(entity);
                                        getdata();
                                        break;
                                }
                                // The menu is closed by hand after any choice, whichever index was
                                // picked.
                                dialog.dismiss();
                                return false;
                            }
                        });
            }
        });
    }

    @Override
    public void onClickCallback(View view) {
        int id = view.getId();
        // Each button sends its own localized label as the "mode" extra, so VideoAnimActivity
        // tells the modes apart by string value.
        if (id == R.id.picture_bianhuo) {
            videoStart(getString(R.string.picture_bianhuo));
        } else if (id == R.id.video_dongman) {
            videoStart(getString(R.string.video_dongman));
        } else if (id == R.id.video_koutu) {
            videoStart(getString(R.string.video_koutu));
        }
    }
    private void videoStart(String mode){
        Bundle bundle = new Bundle();
        bundle.putString("mode",mode);
        skipAct(VideoAnimActivity.class,bundle);
    }
    @Override
    public void onResume() {
        // Querying on each resume picks up records added by other screens while this fragment was
        // hidden.
        super.onResume();
        getdata();
    }

    private void getdata() {
        List<VideoHistoryEntity> list = DatabaseManager.getInstance(mContext).getRecordDao().queryAll(1);
        // Both checks test the same condition; the empty view shows only when the query returns no
        // rows.
        if (list.isEmpty()||list.size()==0){
            binding.tvError.setVisibility(View.VISIBLE);
        }else {
            binding.tvError.setVisibility(View.GONE);
        }
        // Replaces the adapter's contents with the new result, so stale rows are not kept.
        adapter.addAllAndClear(list);
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_two;
    }
    @Override
    public void setName(VideoHistoryEntity entity) {

        InputInfo info = new InputInfo();
        info.setBottomLineColor(mContext.getResources().getColor(R.color.colorF5C72A));

        // Not cancelable, so the dialog closes only through its buttons.
        new InputDialog("重命名", "请输入你要修改的文件名",  "确定","取消")
                .setCancelable(false)
                .setInputInfo(info)
                .setOkButton(new OnInputDialogButtonClickListener<InputDialog>() {
                    @Override
                    public boolean onClick(InputDialog baseDialog, View v, String inputStr) {
                        // The new file name is the typed text plus whatever
                        // VTBStringUtils.lastName returns for the current name, so the user types
                        // only the base part.
                        String s = inputStr + VTBStringUtils.lastName(entity.getVideo_name());
                        // FileUtils.rename keeps the file in its directory; if it returns false,
                        // the record is left unchanged.
                        if (FileUtils.rename(entity.getPath(),s)){
                            entity.setVideo_name(s);
                            // The path is rebuilt from the old parent folder, the typed text and
                            // the suffix. Because the name was just set, lastName now reads the
                            // new name, which carries the same suffix.
                            entity.setPath(new File(entity.getPath()).getParent()+File.separator+inputStr+VTBStringUtils.lastName(entity.getVideo_name()));
                            // The updated name and path are saved so the list matches the renamed
                            // file.
                            DatabaseManager.getInstance(mContext).getRecordDao().update(entity);

                            baseDialog.dismiss();
                            getdata();
                        }
                        return false;
                    }
                }).show();
    }
}
