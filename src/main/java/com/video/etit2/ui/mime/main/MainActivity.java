/*
 * Hosts the three main tabs in a ViewPager2 and keeps the bottom radio buttons and the current
 * page in step. initView creates the fragments, wires the adapter and both directions of sync, and
 * disables swiping, so pages change only through the buttons. The buttons drive the pages through
 * onCheckedChangeListener, and the pages drive the buttons through onPageSelected, which detaches
 * that listener while it checks a button to avoid a loop. bindEvent refreshes the user info when a
 * stored VIP_PAY flag marks a payment still to be confirmed. Back needs two presses within two
 * seconds to exit.
 */
package com.video.etit2.ui.mime.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityMainBinding;
import com.video.etit2.ui.mime.main.fra.MyMainFragment;
import com.video.etit2.ui.mime.main.fra.OneMainFragment;
import com.video.etit2.ui.mime.main.fra.TwoMainFragment;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.baseUi.baseAdapter.MainPager2Adapter;
import com.viterbi.common.utils.SharedPreferencesUtil;
import com.viterbi.modulenet.listener.TokenErrorBackListener;
import com.viterbi.modulepay.util.VTBUserVipUtil;
import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.model.RequestInfoModel;
import com.viterbibi.module_user.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity<ActivityMainBinding, MainContract.Presenter> implements MainContract.View {
    private OneMainFragment oneFra;
    private TwoMainFragment twoFra;
    private MyMainFragment myFra;

    /**
     * Time of the last unconfirmed Back press in milliseconds; 0 means there has been no press
     * yet, so the first press always shows the toast.
     */
    private long firstTime = 0L;
    /**
     * Indexed by page position, so it must stay in the same order as mFragmentList.
     */
    List<RadioButton> radiobuttons = new ArrayList<>();
    List<Fragment> mFragmentList = new ArrayList<>();


    /**
     * Maps each checked button to a page index; events for a button becoming unchecked are
     * ignored, so only the newly checked button moves the pager.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_one:
                        // Passing false switches pages without the scroll animation.
                        binding.mainPage.setCurrentItem(0, false);
                        break;
                    case R.id.rb_my:
                        binding.mainPage.setCurrentItem(1, false);
                        break;
                    case R.id.rb_two:
                        binding.mainPage.setCurrentItem(2, false);
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_main);
    }

    @Override
    public void initView() {
        oneFra = OneMainFragment.newInstance();
        twoFra = TwoMainFragment.newInstance();
        myFra = MyMainFragment.newInstance();

        //装载页面数据
        mFragmentList.add(oneFra);
        // Page order is one, my, two, which matches indexes 0, 1 and 2 in onCheckedChangeListener
        // and the order of the button list below.
        mFragmentList.add(myFra);
        mFragmentList.add(twoFra);

        //按钮状态记录用于和ViewPager关联
        radiobuttons.add(binding.rbOne);
        radiobuttons.add(binding.rbMy);
        radiobuttons.add(binding.rbTwo);
        //创建适配器
        MainPager2Adapter mainPager2Adapter = new MainPager2Adapter(mContext, mFragmentList);
        //指定ViewPager2的缓存数量
        binding.mainPage.setOffscreenPageLimit(3);
        //ViewPage和适配器绑定
        binding.mainPage.setAdapter(mainPager2Adapter);
        //绑定滑动效果关联按钮选择
        binding.mainPage.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Relies on radiobuttons having an entry for every page position.
                RadioButton radioButton = radiobuttons.get(position);
                // Removing the listener first stops setChecked from calling setCurrentItem again
                // for the page already being shown.
                radioButton.setOnCheckedChangeListener(null);
                radioButton.setChecked(true);
                radioButton.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        });
        //禁止手动滑动
        binding.mainPage.setUserInputEnabled(false);
        binding.rbOne.setOnCheckedChangeListener(onCheckedChangeListener);
        binding.rbMy.setOnCheckedChangeListener(onCheckedChangeListener);
        binding.rbTwo.setOnCheckedChangeListener(onCheckedChangeListener);

        // Non-VIP users have the first-screen event reported each time initView runs.
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventFirst(this);
        }
    }

    @Override
    public void bindEvent() {
        // Checks for a pending payment confirmation whenever this activity binds its events.
        checkVipStatus();
    }

    @Override
    public void networkstateChange(boolean is) {

    }

    @Override
    public void onClickCallback(View view) {

    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // Example: a press at 10000 ms after one at 9000 ms gives 1000, which is not over 2000, so
        // the app exits. A press at 12000 ms after one at 9000 ms gives 3000, so it only shows the
        // toast again and restarts the two-second window.
        if (secondTime - firstTime > 2000) {
            ToastUtils.showShort("再按一次退出应用");
            firstTime = secondTime;
            return;
        } else {
            AppUtils.exitApp();
        }
    }

    public void skipMy(View view) {
        binding.mainPage.setCurrentItem(3, false);
    }

    private void checkVipStatus() {
        // VIP_PAY defaults to 0; a value of 1 marks a payment whose user info has not yet been
        // refreshed.
        int vipPay = SharedPreferencesUtil.getInt(this, "VIP_PAY", 0);
        UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();
        // Without a stored user entity there is no token to send, so the request is skipped and
        // the flag stays as it is.
        if (vipPay == 1 && userInfoEntity != null) {
            RequestInfoModel.getUserInfo(this, userInfoEntity.getToken(), new TokenErrorBackListener<UserInfoEntity>() {
                @Override
                public void tokenError(int code, String msg) {

                }

                // Only success clears the flag. Token errors and failures leave it at 1, so the
                // refresh is tried again the next time bindEvent runs.
                @Override
                public void onSuccess(UserInfoEntity data) {
                    //当成功返回后，将值还原
                    SharedPreferencesUtil.putInt(MainActivity.this, "VIP_PAY", 0);
                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onHandlerStart() {

                }
            });
        }
    }
}
