/*
 * Checks the first-run consent flow of LauncherActivity and what follows it. The consent dialog's
 * two links open the agreement screen with type privacy or agreement, and its positive button
 * stores consent, starts MainActivity and finishes the launcher, after which a second launch shows
 * no dialog. Declining must finish without storing consent or starting anything. Started screens
 * are read in start order through the shadow's getNextStartedActivity. print and collect write the
 * visible texts of a screen only when the start.print system property is true.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.video.etit2.common.App;
import com.video.etit2.ui.mime.launcher.LauncherActivity;
import com.video.etit2.ui.mime.main.MainActivity;
import com.viterbi.common.baseUi.UserPrivacyOrAgreementActivity;
import com.viterbi.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start job: consent dialog, splash, home tab; and the "disagree" path. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Boolean.getBoolean reads the JVM system property, for example -Dstart.print=true; it is
     * false when the property is absent.
     */
    private static final boolean PRINT = Boolean.getBoolean("start.print");

    @Test
    public void firstStartShowsConsentThenHome() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Searches the dialog's views for the TextView holding the privacy link text.
        TextView message = findText(dialog.getWindow().getDecorView(), "《隐私政策》");
        print("Consent dialog", dialog.getWindow().getDecorView());

        // Calls the link's ClickableSpan directly on the message view.
        clickSpan(message, "《隐私政策》");
        // Each call returns the oldest started intent not yet read, so the privacy intent comes
        // before the agreement one.
        Intent privacy = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UserPrivacyOrAgreementActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy", privacy.getStringExtra("type"));
        assertEquals(App.viterbi_app_channel, privacy.getStringExtra("channelType"));
        assertEquals(App.APP_PRIVACY, privacy.getStringExtra("app_privacy"));
        clickSpan(message, "《用户协议》");
        Intent agreement = shadowOf(launcher).getNextStartedActivity();
        assertEquals("agreement", agreement.getStringExtra("type"));
        assertEquals("一闪", agreement.getStringExtra("replayAppName"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted before checking the stored consent and the started
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtil.getArgeePrivacy(launcher));
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Builds the home screen from the intent the launcher started.
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        print("Home tab", root);
        assertEquals("视频编辑", ((TextView) home.findViewById(R.id.video_edit)).getText().toString());
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab6, R.id.tab7, R.id.tab8,
            R.id.tab9, R.id.tab10, R.id.tab11, R.id.tab12, R.id.tab13, R.id.tab14, R.id.tab15, R.id.tab17,
            R.id.tab18, R.id.tab19, R.id.tab20, R.id.tab21};
        for (int id : tabs) {
            // isShown is true only if the view and all its ancestors are visible and attached.
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(home.findViewById(R.id.tv_error).isShown());

        // Clears the last dialog so that a null below proves the second launch showed none.
        ShadowDialog.reset();
        Activity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // With consent stored, the launcher goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeExitsWithoutSavingConsent() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertFalse(SharedPreferencesUtil.getArgeePrivacy(launcher));
        // Null means the launcher started no screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /**
     * Takes the spans covering the first character of the label's first occurrence and clicks the
     * first of them on the view.
     */
    private static void clickSpan(TextView view, String label) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(label);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text contains part, or null when none does.
     */
    private static TextView findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the texts a user sees on a screen, for the README's start command. */
    private static void print(String screen, View root) {
        if (!PRINT) {
            return;
        }
        StringBuilder out = new StringBuilder("== " + screen + " ==\n");
        collect(root, out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        // Skips hidden views and views with no visible area, together with their subtrees.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are left out of the dump.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
