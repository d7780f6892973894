/*
 * Runs the "my" tab: cache size and clearing, a personalised-ad switch, links to feedback, about,
 * privacy, terms and a detail page, and the VIP and login entries. initView fills the cache label,
 * restores the ad switch from preferences and reports its state once. It also hides the VIP and
 * login rows when needShowVip() is false. onResume refreshes the nickname under the same check and
 * reports the tab view each time the fragment resumes. bindEvent attaches the row clicks, and
 * onClickCallback branches on the clicked view id.
 */
package com.video.etit2.ui.mime.main.fra;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.video.etit2.R;
import com.video.etit2.common.App;
import com.video.etit2.databinding.FraMainMyBinding;
import com.video.etit2.ui.mime.detail.DetailActivity;
import com.video.etit2.utils.CacheUtils;
import com.viterbi.basecore.EventStatConstant;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.baseUi.AboutActivity;
import com.viterbi.common.baseUi.FeedbackActivity;
import com.viterbi.common.baseUi.UserPrivacyOrAgreementActivity;
import com.viterbi.common.utils.SharedPreferencesUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.widget.dialog.ConfirmDialog;
import com.viterbi.common.widget.dialog.DialogUtil;
import com.viterbi.modulepay.activity.VipActivity;
import com.viterbi.modulepay.util.VTBUserVipUtil;
import com.viterbibi.module_user.activity.login.LoginActivity;
import com.viterbibi.module_user.activity.userinfo.UserInfoActivity;
import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;

/**
 * 我的
 * */
public class MyMainFragment extends BaseFragment<FraMainMyBinding, BasePresenter> {
    /**
     * Preference key for the personalised-ad switch; reading and writing both use it, so they
     * always refer to the same entry.
     */
    private String gxhAd = "gxhAd";

    public static MyMainFragment newInstance() {
        MyMainFragment fragment = new MyMainFragment();
        return fragment;
    }

    @Override
    public void initView() {
        try {
            // If the size cannot be computed, the exception is only logged and the label keeps its
            // layout text.
            binding.tvCache.setText(CacheUtils.getTotalCacheSize(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 第一次主动拉取个性化广告开关并上报，之后如果广告开关有变动主动上报
         * */
        boolean isPersonal = SharedPreferencesUtil.getBoolean(getLifecycleActivity(), gxhAd);
        // The switch is set before its listener is attached, so restoring the saved value neither
        // writes it back nor reports it a second time.
        binding.stGxh.setChecked(isPersonal);
        VTBEventMgr.getInstance().statEventPersonalType(getLifecycleActivity(), isPersonal);
        binding.stGxh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.putBoolean(getLifecycleActivity(), gxhAd, isChecked);
                // Each toggle by the user saves the new value and reports it, so the stored and
                // reported states stay the same.
                VTBEventMgr.getInstance().statEventPersonalType(getLifecycleActivity(), isChecked);
            }
        });
        if (!VTBUserVipUtil.needShowVip())
        {
           /*不需要显示会员时，隐藏会员和登录入口*/
            binding.llVip.setVisibility(View.GONE);
            binding.clLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When VIP is hidden the login row is gone as well, so the nickname is not refreshed.
        if (VTBUserVipUtil.needShowVip()) {
            showUserInfo(null);
        }
        // Reported on every resume, not only on the first display.
        VTBEventMgr.getInstance().statEventTab(getLifecycleActivity(), EventStatConstant.PAGE_TAB2);
    }

    private void showUserInfo(UserInfoEntity info) {
        // A null argument means read the stored user; onResume always passes null, so the label
        // follows whatever user is stored at that moment.
        if (info == null) {
            info = UserInfoUtils.getInstance().getUserInfoEntity();
        }
        if (info != null) {
            String nickName = info.getUserInfo().getNickname();
            binding.tvNickName.setText(nickName);
        } else {
            // No stored user means nobody is logged in, so the label invites the user to log in or
            // register instead.
            binding.tvNickName.setText("登陆/注册");
        }

    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.ll_mine_clear:
                DialogUtil.showConfirmRreceiptDialog(mContext, "清理缓存", "是否清除缓存", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        CacheUtils.clearAllCache(mContext);
                        ToastUtils.showShort("已清除缓存");
                        // The label is set to zero directly rather than measured again after
                        // clearing.
                        binding.tvCache.setText("0KB");
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.ll_mine_message:
                skipAct(FeedbackActivity.class);
                break;
            case R.id.ll_mine_about_us:
                skipAct(AboutActivity.class);
                break;
            case R.id.ll_mine_yinsi:
                // The privacy page receives the channel and privacy extras on top of the type and
                // names, the same extras that the launcher's consent dialog sends.
                Intent intent_privacy = new Intent(getContext(), UserPrivacyOrAgreementActivity.class);
                intent_privacy.putExtra("type", UserPrivacyOrAgreementActivity.PRIVACY.privacy.name());
                intent_privacy.putExtra("replayCompanyName", "示例企业");
                intent_privacy.putExtra("replayAppName", "一闪");
                intent_privacy.putExtra("channelType", App.viterbi_app_channel);
                intent_privacy.putExtra("app_privacy", App.APP_PRIVACY);
                startActivity(intent_privacy);
                break;
            case R.id.ll_mine_tiaokuan:
                Intent intent_user = new Intent(getContext(), UserPrivacyOrAgreementActivity.class);
                intent_user.putExtra("type", UserPrivacyOrAgreementActivity.PRIVACY.agreement.name());
                intent_user.putExtra("replayCompanyName", "示例企业");
                intent_user.putExtra("replayAppName", "一闪");
                startActivity(intent_user);
                break;
            case R.id.wdzp:
                startDetail(0);
                break;
            case R.id.ll_vip: {
                Intent intent = new Intent(getLifecycleActivity(), VipActivity.class);
                startActivity(intent);
            }
            break;
            // The same row opens the login page or the user info page, depending on whether a user
            // entity is stored at the time of the click.
            case R.id.clLogin: {
                //未登录跳转登录页，已登录跳转用户信息页
                if (UserInfoUtils.getInstance().getUserInfoEntity() == null) {
                    Intent intent = new Intent(getLifecycleActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getLifecycleActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }

            }
            break;
        }
    }

    /**
     * Passes type as an int extra named "type"; the only caller here passes 0.
     */
    private void startDetail(int type) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_my;
    }

    @Override
    public void bindEvent() {
        binding.llMineClear.setOnClickListener(this);
        binding.llMineMessage.setOnClickListener(this);
        binding.llMineAboutUs.setOnClickListener(this);
        binding.llMineYinsi.setOnClickListener(this);
        binding.llMineTiaokuan.setOnClickListener(this);
        // This row is wired with a method reference straight to onClickCallback, while the other
        // rows pass the fragment itself as the listener.
        binding.wdzp.setOnClickListener(this::onClickCallback);
        binding.clLogin.setOnClickListener(this);
        binding.llVip.setOnClickListener(this);
    }

}
