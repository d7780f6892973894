/*
 * Exercises the Mine tab, the AI tab with back-to-exit, and the GIF tool's one free save, all
 * under Robolectric. Most checks go through opened, which clicks a view, runs the main looper and
 * returns the oldest started intent not yet read. The Mine test writes cache files and a stored
 * user into app storage, then builds a new home screen to see the stored state. The exit check
 * installs a SecurityManager that turns System.exit into an exception, so the test process keeps
 * running.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.mime.detail.DetailActivity;
import com.video.etit2.ui.mime.main.MainActivity;
import com.video.etit2.ui.mime.play.VideoAnimActivity;
import com.viterbi.common.baseUi.AboutActivity;
import com.viterbi.common.baseUi.FeedbackActivity;
import com.viterbi.common.baseUi.UserPrivacyOrAgreementActivity;
import com.viterbi.common.utils.SharedPreferencesUtil;
import com.viterbi.modulepay.activity.VipActivity;
import com.viterbibi.module_user.activity.login.LoginActivity;
import com.viterbibi.module_user.activity.userinfo.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Mine tab, main screen (AI tab, back-to-exit) and the paid-feature gate. */
@RunWith(RobolectricTestRunner.class)
public class MainAndMineTest {

    @Test
    public void mineTabCacheSwitchEntriesAndLogin() throws Exception {
        Context ctx = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // 1024 bytes in a subfolder of the internal cache and 512 in the external cache make 1536
        // bytes, shown as 1.50KB at 1024 bytes per KB.
        File inner = new File(ctx.getCacheDir(), "sub/a.bin");
        inner.getParentFile().mkdirs();
        Files.write(inner.toPath(), new byte[1024]);
        File outer = new File(ctx.getExternalCacheDir(), "b.bin");
        Files.write(outer.toPath(), new byte[512]);

        MainActivity home = TestSupport.home();
        home.findViewById(R.id.rb_my).performClick();
        // Runs the tab switch so the Mine views exist and hold their values.
        idle();
        TextView cache = home.findViewById(R.id.tv_cache);
        assertEquals("1.50KB", cache.getText().toString());
        // With no stored user, the name row shows the login/register prompt.
        assertEquals("登陆/注册", ((TextView) home.findViewById(R.id.tv_nick_name)).getText().toString());

        home.findViewById(R.id.ll_mine_clear).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the clear dialog must leave the files in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(inner.exists());
        home.findViewById(R.id.ll_mine_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Clearing removes both files and the now-empty subfolder.
        assertFalse(inner.exists() || outer.exists() || inner.getParentFile().exists());
        assertEquals("0KB", cache.getText().toString());

        assertEquals(FeedbackActivity.class.getName(), opened(home, R.id.ll_mine_message).getComponent().getClassName());
        // Builds the About screen from its intent so its text can be read.
        Activity about = TestSupport.start(opened(home, R.id.ll_mine_about_us));
        assertTrue(about instanceof AboutActivity);
        // The first TextView under the About screen must end with the version line.
        assertTrue(TestSupport.find(about.getWindow().getDecorView(), TextView.class).getText().toString().endsWith("\n版本 1.0"));
        assertEquals(VipActivity.class.getName(), opened(home, R.id.ll_vip).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), opened(home, R.id.clLogin).getComponent().getClassName());
        Intent works = opened(home, R.id.wdzp);
        assertEquals(DetailActivity.class.getName(), works.getComponent().getClassName());
        // My works opens the detail screen with type 0; -1 marks a missing extra.
        assertEquals(0, works.getIntExtra("type", -1));
        Intent privacy = opened(home, R.id.ll_mine_yinsi);
        assertEquals(UserPrivacyOrAgreementActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy", privacy.getStringExtra("type"));
        assertEquals("agreement", opened(home, R.id.ll_mine_tiaokuan).getStringExtra("type"));

        CompoundButton gxh = home.findViewById(R.id.st_gxh);
        assertFalse(gxh.isChecked());
        gxh.performClick();
        // Turning the switch on stores true under gxhAd.
        assertTrue(SharedPreferencesUtil.getBoolean(ctx, "gxhAd"));

        // Restart of the tab, now with a stored user.
        SharedPreferencesUtil.sp(ctx).edit().putString("user_info", "{\"token\":\"t\",\"userInfo\":{\"nickname\":\"小明\"}}").commit();
        // Finishes the old home before building a new one that reads the stored switch value and
        // user.
        home.finish();
        MainActivity again = TestSupport.home();
        again.findViewById(R.id.rb_my).performClick();
        idle();
        assertTrue(((CompoundButton) again.findViewById(R.id.st_gxh)).isChecked());
        assertEquals("小明", ((TextView) again.findViewById(R.id.tv_nick_name)).getText().toString());
        // With a stored user, the login row opens the user-info screen instead of login.
        assertEquals(UserInfoActivity.class.getName(), opened(again, R.id.clLogin).getComponent().getClassName());
    }

    @Test
    public void aiTabReachableAndBackTwiceExits() {
        MainActivity home = TestSupport.home();
        home.findViewById(R.id.rb_two).performClick();
        idle();
        // The AI button selects page 2 of the main pager.
        assertEquals(2, ((ViewPager2) home.findViewById(R.id.main_page)).getCurrentItem());
        assertTrue(home.findViewById(R.id.video_dongman).isShown());
        assertTrue(home.findViewById(R.id.tv_error).isShown());
        Intent anim = opened(home, R.id.video_koutu);
        assertEquals(VideoAnimActivity.class.getName(), anim.getComponent().getClassName());
        // The mode extra carries the video_koutu string.
        assertEquals(home.getString(R.string.video_koutu), anim.getStringExtra("mode"));

        home.onBackPressed();
        idle();
        // The toast uses a custom view, so its text is read from the first TextView inside it.
        assertEquals("再按一次退出应用", TestSupport.find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString());
        // The first back press only warns.
        assertFalse(home.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // checkPermission does nothing, so setting and later restoring the manager is allowed.
        // checkExit throws with the status, so System.exit(0) comes back as an exception and does
        // not stop the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onBackPressed();
            // Reaching this line means the second back press did not call System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the previous manager so later code can exit normally.
            System.setSecurityManager(old);
        }
        // The home screen is finished before the exit call.
        assertTrue(home.isFinishing());
    }

    @Test
    public void gifSaveIsFreeOnceThenOpensVip() {
        TestSupport.clip("clip.mp4");
        MainActivity home = TestSupport.home();
        Activity gif = TestSupport.openTool(home, R.id.tab8, "clip.mp4");
        gif.findViewById(R.id.save).performClick();
        // The first save finishes the screen once the GIF is written.
        TestSupport.idleUntil(gif::isFinishing);
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(gif).getRecordDao().queryAll(0);
        assertEquals(1, rows.size());
        File out = new File(rows.get(0).getPath());
        assertEquals("gif", TestSupport.probe(out, "stream=codec_name"));
        // Counts the output folder's files so a later extra file would show.
        int files = out.getParentFile().list().length;

        Activity again = TestSupport.openTool(home, R.id.tab8, "clip.mp4");
        again.findViewById(R.id.save).performClick();
        idle();
        // The second save opens the VIP screen instead of saving.
        assertEquals(VipActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DatabaseManager.getInstance(gif).getRecordDao().queryAll(0).size());
        // No second history row and no new file in the output folder.
        assertEquals(files, out.getParentFile().list().length);
    }

    /**
     * Clicks, runs the main looper, and returns the oldest started intent not yet read, or null
     * when none was started.
     */
    private static Intent opened(Activity from, int id) {
        from.findViewById(id).performClick();
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
