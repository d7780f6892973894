/*
 * Shows the launch screen, makes startup wait for privacy consent, then hands off to the main
 * screen. onCreate binds the layout, creates the presenter and checks the stored consent flag.
 * Without the flag it shows a PermissionsDialog; with it, it asks the presenter to initialise
 * straight away. toMain initialises VTBEventMgr for the app channel and runs the splash only from
 * that init callback, and the splash's finish callback opens MainActivity and closes this
 * activity. The consent flag persists across launches, so the dialog appears only until the user
 * accepts once.
 */
package com.video.etit2.ui.mime.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.video.etit2.R;
import com.video.etit2.common.App;
import com.video.etit2.databinding.ActivityLauncherBinding;
import com.video.etit2.ui.mime.main.MainActivity;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.baseUi.UserPrivacyOrAgreementActivity;
import com.viterbi.common.utils.SharedPreferencesUtil;
import com.viterbi.common.widget.dialog.PermissionsDialog;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity<ActivityLauncherBinding, LauncherContract.Presenter> implements LauncherContract.View {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_launcher);
        // The presenter must exist before permissionsCheck runs, because the branch for an
        // already-consented user calls presenter.initWithPermissions immediately.
        createPresenter(new LauncherPresenter(LauncherActivity.this));
        permissionsCheck();
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindEvent() {
        // Returning true consumes every touch on the masker while statWebStatus() reports true, so
        // views underneath get no input; returning false lets touches pass through.
        binding.masker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (VTBEventMgr.getInstance().statWebStatus()) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Must run only after VTBEventMgr.init has finished, which is why toMain calls it from
     * initFinish; the splash is drawn into binding.container.
     */
    private void start() {
        VTBEventMgr.getInstance().statEventSplash(this, binding.container, new VTBEventMgr.EventCallback() {
            @Override
            public void eventFinish() {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                // Finishing removes the launcher from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();
            }
        });
    }


    /**
     * 未同意隐私协议时展示隐私权限弹窗
     */
    private void permissionsCheck() {
        if (!SharedPreferencesUtil.getArgeePrivacy(this)) {
            showPermissionsDialog();
        } else {
            presenter.initWithPermissions();
        }
    }

    private void showPermissionsDialog() {
        PermissionsDialog permissionsDialog = new PermissionsDialog(this, new PermissionsDialog.Callback() {
            @Override
            public void onYes() {
                // The third-party SDKs and the presenter are set up only after consent. The flag
                // is saved last, so the next launch takes the else branch of permissionsCheck and
                // skips the dialog.
                App.getInstance().initThirdSdk();
                presenter.initWithPermissions();
                SharedPreferencesUtil.setArgeePrivacy(LauncherActivity.this, true);
            }

            @Override
            public void onNo() {
                // Declining exits the app instead of continuing without consent.
                App.getInstance().exit();
            }

            @Override
            public void onYinsi() {
                Intent intent = new Intent(LauncherActivity.this, UserPrivacyOrAgreementActivity.class);
                // The privacy page also receives the channel and privacy extras, while the
                // agreement page below receives only the type and the two names.
                intent.putExtra("type", UserPrivacyOrAgreementActivity.PRIVACY.privacy.name());
                intent.putExtra("replayCompanyName", "示例企业");
                intent.putExtra("replayAppName", "一闪");
                intent.putExtra("channelType", App.viterbi_app_channel);
                intent.putExtra("app_privacy", App.APP_PRIVACY);
                startActivity(intent);
            }

            @Override
            public void onXieyi() {
                Intent intent = new Intent(LauncherActivity.this, UserPrivacyOrAgreementActivity.class);
                intent.putExtra("type", UserPrivacyOrAgreementActivity.PRIVACY.agreement.name());
                intent.putExtra("replayCompanyName", "示例企业");
                intent.putExtra("replayAppName", "一闪");
                startActivity(intent);
            }
        });
        permissionsDialog.show();
    }

    @Override
    public void onClickCallback(View view) {

    }

    @Override
    public void toMain() {
        VTBEventMgr.getInstance().init(this, App.viterbi_app_channel, new VTBEventMgr.VTBCoreInitCallback() {
            @Override
            public void initFinish() {
                start();
            }
        });
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }
}
