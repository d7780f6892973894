/*
 * Runs each conversion tool opened from a home tab on a clip generated by ffmpeg, then checks the
 * written file with ffprobe: its size, container, codec, frame rate and length. When a tool
 * refuses, the checks fall instead on the toast, the history and whether the screen stayed open.
 * Tools that export in the background are waited on with idleUntil until the screen finishes or a
 * toast shows. The first history row gives the output path. Helpers drive the crop view with touch
 * events, choose a format from its list and register metadata for the compress screen.
 */
package com.video.etit2;

import static com.video.etit2.TestSupport.clip;
import static com.video.etit2.TestSupport.history;
import static com.video.etit2.TestSupport.home;
import static com.video.etit2.TestSupport.openTool;
import static com.video.etit2.TestSupport.probe;
import static com.video.etit2.TestSupport.save;
import static com.video.etit2.TestSupport.seconds;
import static com.video.etit2.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jaygoo.widget.RangeSeekBar;
import com.viterbi.common.base.WrapperBaseActivity;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Area crop, transcode, video to GIF, video to pictures and compress, each from its home-tab button. */
@RunWith(RobolectricTestRunner.class)
public class ConvertToolsTest {
    /**
     * A 4 s 640x360 test pattern at 25 fps; its 16:9 shape gives the GIF heights below, 300 * 360
     * / 640 = 168.75 shown as 168 and 200 * 360 / 640 = 112.5 shown as 112.
     */
    private static final String[] WIDE = {"-f", "lavfi", "-i", "testsrc=size=640x360:rate=25", "-t", "4", "-pix_fmt", "yuv420p"};

    /** Drags on the crop view from one video pixel to another. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // The crop view fits a 320x240 video inside itself: s is the fitting scale and ox, oy the
        // margins around it. For a 400x240 view, s = min(1.25, 1) = 1 and ox = (400 - 320) / 2 =
        // 40, so video pixel (40, 30) is touched at (80, 30).
        float s = Math.min(v.getWidth() / 320f, v.getHeight() / 240f), ox = (v.getWidth() - 320 * s) / 2, oy = (v.getHeight() - 240 * s) / 2;
        // All three events share one timestamp, so the view gets a down, a single move and an up
        // as one instant gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ox + x0 * s, oy + y0 * s, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, ox + x1 * s, oy + y1 * s, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, ox + x1 * s, oy + y1 * s, 0));
    }

    @Test
    public void cropTakesTheDrawnRectangle() {
        // A white 160x120 box at (40, 30) on a black 320x240 clip.
        clip("box.mp4", "-f", "lavfi", "-i", "color=c=black:s=320x240:r=25:d=4,drawbox=x=40:y=30:w=160:h=120:c=white:t=fill", "-pix_fmt", "yuv420p");
        Activity a = openTool(home(), R.id.tab2, "box.mp4");
        View crop = a.findViewById(R.id.mCropVideoView);
        // The first drag pulls the top-left corner onto the box's corner; the second pulls the
        // bottom-right from (320, 240) to (200, 150) = (40 + 160, 30 + 120), so the crop should be
        // exactly the box.
        drag(crop, 0, 0, 40, 30);
        drag(crop, 320, 240, 200, 150);
        File out = save(a);
        assertEquals("160,120", probe(out, "stream=width,height"));
        // signalstats over the first frame only (%+#1) reports its lowest luma; a value above 200
        // means every kept pixel is white and no black edge slipped into the crop.
        String ymin = TestSupport.run(Arrays.asList("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + out + ",signalstats",
            "-read_intervals", "%+#1", "-show_entries", "frame_tags=lavfi.signalstats.YMIN", "-of", "csv=p=0"));
        assertTrue(ymin, Integer.parseInt(ymin.trim().split("\\s+")[0]) > 200);
    }

    @Test
    public void transcodeWritesTheChosenContainerInTheChosenFolder() {
        clip("clip.mp4");
        Activity a = openTool(home(), R.id.tab5, "clip.mp4");
        // The folder is created first so the selector dialog has a row named mine to click.
        File mine = new File(a.getExternalFilesDir("videoEd"), "mine");
        mine.mkdirs();
        // The permission is granted before the output-path click that opens the folder selector.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        a.findViewById(R.id.cl_outpath).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog selector = ShadowDialog.getLatestDialog();
        View row = withText(selector.getWindow().getDecorView(), "mine");
        // The label itself may not take clicks, so the walk climbs to its first clickable
        // ancestor, the list row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(selector.getWindow().getDecorView(), "选择").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selector.isShowing());
        assertEquals(mine.getPath(), ((TextView) a.findViewById(R.id.tv_outpath)).getText().toString());
        // Index 3 of the format list is the Matroska entry, shown as .mkv.
        pickFormat(a, 3);
        assertEquals(".mkv", ((TextView) a.findViewById(R.id.tv_formte)).getText().toString());
        // The click returns while FFmpeg still converts.
        a.findViewById(R.id.save).performClick();
        assertFalse(a.isFinishing());
        TestSupport.idleUntil(a::isFinishing);
        // The output path comes from the first history row; its parent being mine shows the chosen
        // folder was used.
        File out = new File(history().get(0).getPath());
        assertEquals(mine, out.getParentFile());
        // ffprobe names the Matroska format matroska,webm, and the csv output quotes it because it
        // contains a comma.
        assertEquals("\"matroska,webm\"", probe(out, "format=format_name"));
        assertEquals(4, seconds(out), 0.2);
    }

    @Test
    public void transcodeThatFFmpegRefusesIsReported() {
        // A camera clip with PCM sound, which FFmpeg cannot copy into an MP4.
        clip("cam.mov", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=f=440",
            "-t", "4", "-pix_fmt", "yuv420p", "-c:a", "pcm_s16le");
        Activity a = openTool(home(), R.id.tab5, "cam.mov");
        // On failure the toast is the only outcome: no history row is written and the screen stays
        // open.
        pickFormat(a, 1);
        a.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(history().isEmpty());
        assertFalse(a.isFinishing());
    }

    /**
     * Opens the format list, waits for its ListView to appear in the window, then clicks the entry
     * at index with no view, passing index as both position and id.
     */
    private static void pickFormat(Activity a, int index) {
        a.findViewById(R.id.cl_formte).performClick();
        TestSupport.idleUntil(() -> TestSupport.find(a.getWindow().getDecorView(), ListView.class) != null);
        TestSupport.find(a.getWindow().getDecorView(), ListView.class).performItemClick(null, index, index);
    }

    @Test
    public void transcodeToTheSourceFormatWritesNothing() {
        clip("clip.mp4");
        Activity a = openTool(home(), R.id.tab5, "clip.mp4");
        // With no format chosen the target matches the mp4 source, so save refuses at once, before
        // anything is written: the videoEd folder stays empty.
        a.findViewById(R.id.save).performClick();
        assertEquals("源格式不能与目标格式一致", ShadowToast.getTextOfLatestToast());
        assertTrue(history().isEmpty());
        assertEquals(0, a.getExternalFilesDir("videoEd").list().length);
    }

    @Test
    public void gifIsThreeHundredOnTheLongerSide() {
        clip("wide.mp4", WIDE);
        File out = save(openTool(home(), R.id.tab8, "wide.mp4"));
        // The longer side, 640, becomes 300 and the height follows in proportion; the GIF runs at
        // 5 frames per second over the full 4 s.
        assertEquals("300,168", probe(out, "stream=width,height"));
        assertEquals("gif,5/1", probe(out, "stream=codec_name,r_frame_rate"));
        assertEquals(4, seconds(out), 0.3);
    }

    @Test
    public void gifFollowsTheSizeAndDurationBars() {
        clip("wide.mp4", WIDE);
        Activity a = openTool(home(), R.id.tab8, "wide.mp4");
        ((BubbleSeekBar) a.findViewById(R.id.seekbar)).setProgress(200);
        ((BubbleSeekBar) a.findViewById(R.id.seekbar2)).setProgress(2);
        // With the size bar at 200 and the duration bar at 2, the longer side becomes 200, the
        // height 112, and the GIF lasts 2 s.
        File out = save(a);
        assertEquals("200,112", probe(out, "stream=width,height"));
        assertEquals(2, seconds(out), 0.3);
    }

    @Test
    public void picturesCoverTheRangeAtTwentyPerSecond() {
        clip("clip.mp4");
        Activity a = openTool(home(), R.id.tab21, "clip.mp4");
        ((RangeSeekBar) a.findViewById(R.id.bar1)).setValue(25, 75);
        a.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("处理成功"));
        String toast = ShadowToast.getTextOfLatestToast();
        // The output folder is the text after the full-width colon in the success toast.
        File[] frames = new File(toast.substring(toast.indexOf('：') + 1)).listFiles();
        // At 20 pictures a second, 40 files cover 2 s, half of the 4 s clip, which is the span the
        // 25 to 75 range marks.
        assertEquals(40, frames.length);
        assertEquals("mjpeg", probe(frames[0], "stream=codec_name"));
    }

    @Test
    public void picturesOfASoundOnlyClipReportFailure() {
        // A sound-only clip has no video stream to turn into pictures.
        clip("voice.mp4", "-f", "lavfi", "-i", "sine=f=440", "-t", "4");
        Activity a = openTool(home(), R.id.tab21, "voice.mp4");
        a.findViewById(R.id.save).performClick();
        // Waiting for any toast, not the expected one, makes a wrong toast fail the assertion
        // below instead of timing out.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("处理失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingGifAndPicturesReleasesThePlayerAndTheExport() {
        clip("clip.mp4");
        Activity home = home();
        // The GIF screen's preview player is READY while the screen is open and back to IDLE once
        // it is closed.
        Activity gif = openTool(home, R.id.tab8, "clip.mp4");
        Player player = ((PlayerView) gif.findViewById(R.id.player_view)).getPlayer();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        TestSupport.close(gif);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // Leaving while the pictures are exported: once FFmpeg is done, nothing is reported.
        Activity pictures = openTool(home, R.id.tab21, "clip.mp4");
        pictures.findViewById(R.id.save).performClick();
        TestSupport.close(pictures);
        // 80 images are the whole 4 s clip at 20 a second.
        File dir = new File(home.getExternalFilesDir("videoEd"), "视频转图片clip/image");
        // No child processes left means the external FFmpeg run has exited, so any completion
        // callback is due.
        TestSupport.idleUntil(() -> dir.list() != null && dir.list().length == 80 && ProcessHandle.current().children().count() == 0);
        // A further second of looper time, with real sleeps in between, gives a late callback the
        // chance to post a toast before none is asserted.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(50);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The default clip, with the host's retriever told the size and bit rate the compress screen reads. */
    private static void compressClip() {
        File in = clip("clip.mp4");
        // Robolectric's retriever does not read the file, so the width, height and ffprobe's bit
        // rate are registered for this path by hand.
        ShadowMediaMetadataRetriever.addMetadata(in.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(in.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(in.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, probe(in, "format=bit_rate"));
    }

    @Test
    public void compressReencodesAtTheSourceSizeAndCloses() {
        compressClip();
        Activity a = openTool(home(), R.id.tab17, "clip.mp4");
        assertEquals("视频压缩", ((WrapperBaseActivity<?, ?>) a).getTopicTitle().getText().toString());
        File out = save(a);
        // startsWith lets lines for further streams follow the video's width and height.
        assertTrue(probe(out, "stream=width,height").startsWith("320,240"));
        assertEquals(4, seconds(out), 0.2);
        // The screen closes on its own once the compressed file is saved.
        TestSupport.idleUntil(a::isFinishing);
    }

    @Test
    public void compressShrinksOrTakesTheChosenSizeAndFrameRate() {
        compressClip();
        Activity home = home();
        // Two runs: radio03 alone, then radio04, radio06 and radio10 together; the first expects
        // 160x120 and the second 640x480 at 30 fps.
        int[][] choices = {{R.id.radio03}, {R.id.radio04, R.id.radio06, R.id.radio10}};
        for (int[] radios : choices) {
            Activity a = openTool(home, R.id.tab17, "clip.mp4");
            for (int id : radios) {
                a.findViewById(id).performClick();
            }
            a.findViewById(R.id.save).performClick();
            TestSupport.idleUntil(a::isFinishing);
        }
        // History rows come newest first here, so row 1 is the first run and row 0 the second.
        assertEquals("160,120", probe(new File(history().get(1).getPath()), "stream=width,height").split("\n")[0]);
        assertEquals("640,480,30/1", probe(new File(history().get(0).getPath()), "stream=width,height,r_frame_rate").split("\n")[0]);
    }
}
