/*
 * Robolectric tests of the AI effects tab, run end to end against a local EffectsServer. Each case
 * switches the main screen to its second tab, taps a mode button, launches the mode screen from
 * the resulting intent and uploads a file picked through TestSupport. Success cases wait for the
 * player to start and check its videoPath extra, the output size and the single history row. The
 * failure cases change the server's answer between two uploads and wait for each toast, and the
 * size case writes files past 15 MB before picking them.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.mime.main.MainActivity;
import com.video.etit2.ui.mime.play.VideoPlayActivity;
import com.viterbi.modulepay.util.VTBUserVipUtil;
import com.vtb.stub.server.EffectsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

/** AI tab: upload to the object store, job on the effects server, polling, download, re-encode, history, player. */
@RunWith(RobolectricTestRunner.class)
public class AnimEffectsTest {
    private EffectsServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server on port 8765 for each test, so an answer set in one test does not carry
        // into the next.
        server = new EffectsServer(8765).start();
    }

    @After
    public void stopServer() {
        server.stop();
        // paid is static, so a value set by one test would otherwise stay for later tests in the
        // same process.
        ReflectionHelpers.setStaticField(VTBUserVipUtil.class, "paid", false);
    }

    @Test
    public void videoJobEndsInPlayer() {
        checkResult(TestSupport.clip("clip.mp4"), R.id.video_dongman);
    }

    @Test
    public void pictureJobEndsInPlayer() {
        // The server's task id, 123456790, ends in 0.
        checkResult(TestSupport.clip("pic.png", "-f", "lavfi", "-i", "color=c=red:s=320x240", "-frames:v", "1"), R.id.picture_bianhuo);
    }

    @Test
    public void failAndRequestErrorGiveToasts() {
        TestSupport.clip("clip.mp4");
        ReflectionHelpers.setStaticField(VTBUserVipUtil.class, "paid", true);
        MainActivity home = TestSupport.home();
        // The two answers each produce their own toast; both uploads reuse the same home screen.
        server.answer = "fail";
        start(home, R.id.video_koutu, "clip.mp4");
        TestSupport.idleUntil(() -> "处理失败，请更换视频".equals(toast()));
        server.answer = "error";
        start(home, R.id.video_koutu, "clip.mp4");
        TestSupport.idleUntil(() -> "生成失败,请重试".equals(toast()));
    }

    @Test
    public void picksOver15MbGiveToasts() throws Exception {
        // Raw 320x240 yuv420p is 115200 bytes a frame, and 150 frames come to about 17.3 MB, over
        // the 15 MB limit.
        TestSupport.clip("big.avi", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "6", "-c:v", "rawvideo", "-pix_fmt", "yuv420p");
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "big.png");
        pic.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(pic, "rw")) {
            // 15 * 1024 * 1024 + 1 is 15728641 bytes, one byte past 15 MB; only the length is set,
            // and the content is not an image.
            f.setLength(15 * 1024 * 1024 + 1);
        }
        MainActivity home = TestSupport.home();
        start(home, R.id.video_dongman, "big.avi");
        assertEquals(home.getString(R.string.limit_size), toast());
        start(home, R.id.picture_bianhuo, "big.png");
        assertEquals("大小不能超过15MB", toast());
    }

    private void checkResult(File source, int mode) {
        MainActivity home = TestSupport.home();
        Activity anim = start(home, mode, source.getName());
        // Waits until the effects screen starts some activity, which is then checked to be the
        // player.
        TestSupport.idleUntil(() -> shadowOf(anim).peekNextStartedActivity() != null);
        Intent player = shadowOf(anim).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        File out = new File(player.getStringExtra("videoPath"));
        assertTrue(out.getName().endsWith(".mkv"));
        // The output must keep the source's width and height.
        assertEquals(TestSupport.probe(source, "stream=width,height"), TestSupport.probe(out, "stream=width,height"));
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(anim).getRecordDao().queryAll(1);
        assertEquals(1, rows.size());
        assertEquals(out.getPath(), rows.get(0).getPath());
    }

    /** Opens the AI tab's mode screen and uploads the named pick. */
    private static Activity start(MainActivity home, int mode, String name) {
        home.findViewById(R.id.rb_two).performClick();
        // Runs the work posted by the tab switch before the mode button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(mode).performClick();
        Activity anim = TestSupport.start(shadowOf(home).getNextStartedActivity());
        anim.findViewById(R.id.up_video).performClick();
        TestSupport.pick(anim, name);
        return anim;
    }

    private static String toast() {
        // Text of the latest toast, found in its view, or null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null
            : TestSupport.find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString();
    }
}
