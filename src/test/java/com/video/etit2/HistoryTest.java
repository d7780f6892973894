/*
 * Records an ffmpeg output in the history through VTBStringUtils.save, then works the two lists
 * that show it: the home list and the my-works screen, each with a row menu. menu() taps the first
 * row and picks a menu entry by index. rename() types into the dialog's EditText and confirms.
 * Both idle the main looper one second after each step. Results are checked both in the list and
 * through the record DAO.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.frank.ffmpeg.handler.FFmpegHandler;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.mime.play.VideoPlayActivity;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.common.utils.VtbFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Saving an output to the history, the history lists and their row menus. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void savedOutputIsListedAndPlaysExportsShares() {
        File out = saved();
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0);
        assertEquals(1, rows.size());
        assertEquals("00:02", rows.get(0).getDuration());
        // The stored size is the same formatted string the utility makes from the file's length.
        assertEquals(VTBStringUtils.formetFileSize(out.length()), rows.get(0).getSize());
        // Saving a path with no file returns false and adds no row, as the count of 1 below
        // confirms.
        assertFalse(VTBStringUtils.save(ctx, out.getParent() + "/missing.mp4"));
        // 75250 ms is 1 min 15 s 250 ms, written 00:01:15.250.
        assertEquals("00:01:15.250", VTBStringUtils.millisecondsConvertToHMSS(75250));
        assertEquals(1, DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0).size());

        Activity home = TestSupport.home();
        assertFalse(home.findViewById(R.id.tv_error).isShown());
        assertEquals("out.mp4", rowText(home, R.id.tv_name));

        // Menu entry 1 copies the file to the public Movies folder and passes the copy to the
        // media scanner.
        menu(home, 1);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "out.mp4");
        assertEquals(out.length(), copy.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));

        // Entry 2 shares through a chooser whose inner intent carries a content URI from the app's
        // FileProvider authority.
        menu(home, 2);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.wyone.blblysvtw.fileProvider", uri.getScheme() + "://" + uri.getAuthority());

        // Entry 0 opens the player with the file's path, and the 2 s clip must report 2000 ms
        // within 100.
        menu(home, 0);
        Activity player = TestSupport.start(shadowOf(home).getNextStartedActivity());
        assertEquals(out.getPath(), player.getIntent().getStringExtra("videoPath"));
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        TestSupport.idleUntil(() -> exo.getPlaybackState() == Player.STATE_READY);
        assertEquals(2000, exo.getDuration(), 100);
        // A .gif path is shown in the image view with the player view hidden.
        Activity gif = TestSupport.start(new Intent(ctx, VideoPlayActivity.class).putExtra("videoPath", out.getParent() + "/a.gif"));
        assertTrue(gif.findViewById(R.id.iv).isShown() && !gif.findViewById(R.id.player_view).isShown());
    }

    @Test
    public void myWorksRenamesAndDeletes() throws Exception {
        File out = saved();
        // taken.mp4 already exists, so renaming to taken must leave both the file and the row
        // unchanged.
        assertTrue(new File(out.getParent(), "taken.mp4").createNewFile());
        Activity home = TestSupport.home();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.wdzp).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Type 0 in the intent selects the works list.
        assertEquals(0, intent.getIntExtra("type", -1));
        Activity detail = TestSupport.start(intent);

        rename(detail, "taken");
        assertTrue(out.exists());
        assertEquals(out.getPath(), DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0).get(0).getPath());
        rename(detail, "mine");
        File renamed = new File(out.getParent(), "mine.mp4");
        assertTrue(renamed.exists() && !out.exists());
        VideoHistoryEntity row = DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0).get(0);
        assertEquals("mine.mp4", row.getVideo_name());
        assertEquals(renamed.getPath(), row.getPath());
        assertEquals("mine.mp4", rowText(detail, R.id.tv_name));

        // Entry 3 deletes: the row leaves the database and the empty-list message shows.
        menu(detail, 3);
        assertTrue(DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0).isEmpty());
        assertTrue(detail.findViewById(R.id.tv_error).isShown());
    }

    /** A 2 s output of ffmpeg in the tools' folder, saved to the history. */
    private File saved() {
        File in = TestSupport.clip("clip.mp4");
        File out = new File(VtbFileUtil.getBaseFilePath(ctx, "videoEd"), "out.mp4");
        // FFmpegHandler runs synchronously and must return 0 here; -t 2 cuts the clip to the 2 s
        // that the duration checks expect.
        assertEquals(0, new FFmpegHandler(null).executeSync(new String[]{"ffmpeg", "-i", in.getPath(), "-t", "2", out.getPath()}, null));
        assertTrue(VTBStringUtils.save(ctx, out.getPath()));
        return out;
    }

    private static String rowText(Activity a, int id) {
        return ((TextView) row(a).findViewById(id)).getText().toString();
    }

    /** Taps the first row, then the menu entry at index, as a finger does. */
    private static void menu(Activity a, int index) {
        row(a).performClick();
        idle();
        // The menu entry is tapped in the first ListView found in the window, as a finger would.
        TestSupport.tap(a, TestSupport.find(a.getWindow().getDecorView(), ListView.class).getChildAt(index));
        idle();
    }

    private static void idle() {
        // One second of looper time lets dialogs and posted work settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(Activity a) {
        // The row is the grandparent of its name label, the view that opens the menu when clicked.
        return (View) a.findViewById(R.id.tv_name).getParent().getParent();
    }

    private static void rename(Activity a, String name) {
        row(a).findViewById(R.id.iv_rename).performClick();
        idle();
        // The first EditText in the window takes the new name without an extension; the saved file
        // keeps .mp4.
        TestSupport.find(a.getWindow().getDecorView(), EditText.class).setText(name);
        TestSupport.withText(a.getWindow().getDecorView(), "确定").performClick();
        idle();
    }
}
