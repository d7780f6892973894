/*
 * Runs the app's reverse, speed, denoise and watermark tools end to end under Robolectric, each on
 * a short clip that TestSupport builds with ffmpeg. A test opens a tool from MainActivity's home
 * screen, sets its controls, presses save and usually waits until the screen finishes. It then
 * probes the output with ffprobe, reads frames or pixels, and checks the history table through
 * lastOutput, which also asserts how many rows that test's saves have added. The luma and contrast
 * helpers turn frames and colours into numbers the asserts can compare. Some tests replace
 * RxJava's io scheduler or read toasts through ShadowToast to reach failure and early-exit paths.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.example.videoedit.view.RulerView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.mime.main.MainActivity;
import com.viterbi.common.base.WrapperBaseActivity;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reverse, speed, denoise and watermark removal, each from its home-tab button. */
@RunWith(RobolectricTestRunner.class)
public class TimeToolsTest {
    /**
     * The application context, used only to reach the DatabaseManager singleton that holds the
     * output history.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void reverseModes() {
        // Each frame one step brighter, so a frame's mean luma tells which one it is.
        File in = TestSupport.clip("rev.mp4", "-f", "lavfi", "-i", "nullsrc=s=160x120:r=25,geq=lum=N*2:cb=128:cr=128",
            "-f", "lavfi", "-i", "sine=f=440", "-t", "4", "-pix_fmt", "yuv420p");
        // Frame N of the input has luma 2N, so the 100 frames of this 4 s, 25 fps clip run from
        // about 0 up to 198.
        List<Integer> inLuma = luma(in);
        MainActivity home = TestSupport.home();
        int[] buttons = {R.id.rb1, R.id.rb2, R.id.rb3};
        // ffprobe prints one codec_type per stream, so the first two options must give a
        // video-only file and the third must keep the sound after the video.
        String[] streams = {"video", "video", "video\naudio"};
        for (int i = 0; i < 3; i++) {
            // The tool is opened again from home on each pass because saving finishes the screen.
            Activity a = TestSupport.openTool(home, R.id.tab13, "rev.mp4");
            a.findViewById(buttons[i]).performClick();
            a.findViewById(R.id.save).performClick();
            TestSupport.idleUntil(a::isFinishing);
            // Each save adds one history row, so pass i expects i + 1 rows.
            File out = lastOutput(i + 1);
            assertEquals(streams[i], TestSupport.probe(out, "stream=codec_type"));
            assertEquals(4, TestSupport.seconds(out), 0.2);
            List<Integer> outLuma = luma(out);
            // The first output frame must match the last input frame, about 198, within 2, and the
            // last output frame must match the first input frame; together they show the frame
            // order is reversed.
            assertEquals(inLuma.get(inLuma.size() - 1), outLuma.get(0), 2);
            assertEquals(inLuma.get(0), outLuma.get(outLuma.size() - 1), 2);
        }
    }

    @Test
    public void speedChangesDuration() {
        TestSupport.clip("speed.mp4");
        MainActivity home = TestSupport.home();
        float[] speeds = {2f, 0.5f};
        // The expected duration is the 4 s clip length divided by the speed: 4 / 2 = 2 and 4 / 0.5
        // = 8.
        double[] expected = {2, 8};
        for (int i = 0; i < 2; i++) {
            Activity a = TestSupport.openTool(home, R.id.tab14, "speed.mp4");
            ((RulerView) a.findViewById(R.id.ruler_view)).setCurrentScale(speeds[i]);
            PlayerView player = a.findViewById(R.id.player_view);
            // Moving the ruler must already change the preview player's speed before anything is
            // saved.
            assertEquals(speeds[i], player.getPlayer().getPlaybackParameters().speed, 0.001);
            a.findViewById(R.id.save).performClick();
            TestSupport.idleUntil(a::isFinishing);
            File out = lastOutput(i + 1);
            // Each line reads "codec_type,duration", so field 1 is that stream's length in
            // seconds.
            String[] streams = TestSupport.probe(out, "stream=codec_type,duration").split("\n");
            // Both the video stream and the audio stream must be present, and the loop checks that
            // each one was retimed.
            assertEquals(2, streams.length);
            for (String s : streams) {
                // The stream's line is the failure message, so a failed check shows which stream
                // was off.
                assertEquals(s, expected[i], Double.parseDouble(s.split(",")[1]), 0.3);
            }
        }
    }

    @Test
    public void speedFailureIsReportedAndLeavingReleasesThePlayer() {
        // The speed command needs a sound track, so a clip without one makes FFmpeg fail.
        TestSupport.clip("silent.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "4", "-pix_fmt", "yuv420p");
        MainActivity home = TestSupport.home();
        Activity c = TestSupport.openTool(home, R.id.tab14, "silent.mp4");
        c.findViewById(R.id.save).performClick();
        // Waits for any toast to appear, then requires it to be the failure text.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("处理失败", ShadowToast.getTextOfLatestToast());
        Player player = ((PlayerView) c.findViewById(R.id.player_view)).getPlayer();
        // The preview stays ready after the failed export, so the screen can still be used.
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        TestSupport.close(c);
        // ExoPlayer reports STATE_IDLE once it is stopped or released, so closing the screen must
        // have done one of these.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedScreenTitleBackIconAndRulerStandOut() {
        TestSupport.clip("speed.mp4");
        WrapperBaseActivity<?, ?> a = TestSupport.openTool(TestSupport.home(), R.id.tab14, "speed.mp4");
        View root = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole window is drawn into the bitmap, so colours can be sampled at window
        // coordinates.
        root.draw(new Canvas(shot));
        int[] back = new int[2];
        a.getImageViewLeft().getLocationInWindow(back);
        int icon = a.getImageViewLeft().getWidth();
        // The bar colour is sampled 2 px to the right of the back icon, level with its middle.
        int bar = shot.getPixel(back[0] + icon + 2, back[1] + icon / 2);
        // A ratio of 4.5 is the WCAG minimum for normal text. Both the icon's centre pixel and the
        // title's text colour must reach it against the bar.
        assertTrue(contrast(shot.getPixel(back[0] + icon / 2, back[1] + icon / 2), bar) > 4.5);
        assertTrue(contrast(a.getTopicTitle().getCurrentTextColor(), bar) > 4.5);
        View ruler = a.findViewById(R.id.ruler_view);
        int[] at = new int[2];
        ruler.getLocationInWindow(at);
        // The page colour is sampled 1 px in from the ruler's left edge and 2 px above its bottom
        // edge.
        int page = shot.getPixel(at[0] + 1, at[1] + ruler.getHeight() - 2);
        int marks = 0;
        for (int x = at[0]; x < at[0] + ruler.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + ruler.getHeight(); y++) {
                marks += contrast(shot.getPixel(x, y), page) > 4.5 ? 1 : 0;
            }
        }
        // Over 100 ruler pixels must differ from the page by a ratio above 4.5, so the marks are
        // clearly visible.
        assertTrue(marks > 100);
    }

    /** The contrast ratio of two colours, from 1 (the same) to 21 (black and white). */
    private static double contrast(int a, int b) {
        // The WCAG ratio: white against black gives 1.05 / 0.05 = 21, and a colour against itself
        // gives 1.
        double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    @Test
    public void denoiseRunsOnOpenAndSaves() {
        File in = TestSupport.clip("noisy.mp4");
        Activity a = TestSupport.openTool(TestSupport.home(), R.id.tab20, "noisy.mp4");
        TextView outLabel = a.findViewById(R.id.tv_outpath);
        // The denoise run starts as the screen opens. The output label being filled is the sign
        // that the run has ended.
        TestSupport.idleUntil(() -> outLabel.getText().length() > 0);
        assertEquals(in.getPath(), text(a, R.id.tv_path));
        // The format label shows the extension including its dot.
        assertEquals(".mp4", text(a, R.id.tv_formte));
        assertEquals("noisy.mp4", text(a, R.id.tv_file_name));
        File out = new File(outLabel.getText().toString());
        // The output name must be the fixed prefix followed by digits and .mp4.
        assertTrue(out.getName(), out.getName().matches("视频降噪\\d+\\.mp4"));
        assertEquals(4, TestSupport.seconds(out), 0.2);
        a.findViewById(R.id.save).performClick();
        // Saving finishes the screen at once, without idling, because the file already exists.
        assertTrue(a.isFinishing());
        // Saving only records the file made on open as the single history row; it does not export
        // again.
        assertEquals(out.getPath(), lastOutput(1).getPath());
    }

    @Test
    public void leavingEndsThePreviewPlayer() {
        TestSupport.clip("noisy.mp4");
        // Back from the watermark screen releases its player, whose playback thread then ends.
        PlayerView shown = openAndLeave(R.id.tab15, new ArrayList<>()).findViewById(R.id.player_view);
        // This is the ExoPlayer's own playback thread. It can end only after the player has been
        // released.
        Thread playback = ((ExoPlayer) shown.getPlayer()).getPlaybackLooper().getThread();
        TestSupport.idleUntil(() -> !playback.isAlive());
        // Back from denoise before its FFmpeg run ends: no player is made when it ends.
        List<Runnable> io = new ArrayList<>();
        // Back is pressed while denoise's io tasks are still queued in io, so its FFmpeg run has
        // not started.
        Activity a = openAndLeave(R.id.tab20, io);
        // The queued tasks run on a plain thread only after the screen has gone.
        Thread run = new Thread(() -> io.forEach(Runnable::run));
        run.start();
        TestSupport.idleUntil(() -> !run.isAlive());
        // Delivers whatever those tasks posted to the main thread before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((PlayerView) a.findViewById(R.id.player_view)).getPlayer());
    }

    /** Opens a home-tab tool on noisy.mp4 and leaves it at once with back; the screen's io work waits in io. */
    private static Activity openAndLeave(int tab, List<Runnable> io) {
        MainActivity home = TestSupport.home();
        // io tasks are only added to the list and never run, so nothing the screen sends to io can
        // finish while it is open.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        try {
            Activity a = TestSupport.openTool(home, tab, "noisy.mp4");
            a.onBackPressed();
            TestSupport.close(a);
            return a;
        } finally {
            // Restoring the schedulers in finally keeps later tests on the real io scheduler, even
            // if opening the tool throws.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void watermarkFramedOnThePreviewIsRemoved() {
        // A white 60x40 logo at (40, 30) on a grey 320x240 clip.
        TestSupport.clip("logo.mp4", "-f", "lavfi", "-i", "color=c=gray:s=320x240:r=25,drawbox=x=40:y=30:w=60:h=40:c=white:t=fill",
            "-f", "lavfi", "-i", "sine=f=440", "-t", "4", "-pix_fmt", "yuv420p");
        Activity a = TestSupport.openTool(TestSupport.home(), R.id.tab15, "logo.mp4");
        // The host's player decodes no frame: the view is told the video's shape, as a device's decoder tells it.
        AspectRatioFrameLayout shown = a.findViewById(com.google.android.exoplayer2.ui.R.id.exo_content_frame);
        // A 320:240 ratio lays the content frame out as it would be for this clip.
        shown.setAspectRatio(320f / 240);
        // Runs the layout pass, so the frame's size and position are final before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The box goes round the logo where the preview shows it, a few pixels to spare.
        float sx = shown.getWidth() / 320f, sy = shown.getHeight() / 240f;
        View crop = a.findViewById(R.id.crop_view);
        // The logo spans x 40 to 100 and y 30 to 70. This drag moves the point a third of the way
        // into the crop view to clip position (34, 24), 6 px before the logo.
        TestSupport.drag(crop, crop.getWidth() / 3f, crop.getHeight() / 3f, shown.getLeft() + 34 * sx, shown.getTop() + 24 * sy);
        // The point two thirds of the way in goes to (106, 76), 6 px past the logo's far corner.
        TestSupport.drag(crop, crop.getWidth() * 2 / 3f, crop.getHeight() * 2 / 3f, shown.getLeft() + 106 * sx, shown.getTop() + 76 * sy);
        a.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(a::isFinishing);
        File out = lastOutput(1);
        // The first line is the video stream, which must keep the clip's size.
        assertEquals("320,240", TestSupport.probe(out, "stream=width,height").split("\n")[0]);
        assertEquals(4, TestSupport.seconds(out), 0.2);
        byte[] frame = TestSupport.frame(out, 1);
        // Frames are read as 3 bytes per pixel. Pixel (70, 50) is the logo's centre, (40 + 30, 30
        // + 20), and must now be near the grey of 128 instead of white 255.
        assertEquals("logo centre", 128, frame[(50 * 320 + 70) * 3] & 0xff, 16);
    }

    @Test
    public void watermarkAtEdgeIsRefused() {
        TestSupport.clip("logo.mp4");
        Activity a = TestSupport.openTool(TestSupport.home(), R.id.tab15, "logo.mp4");
        View crop = a.findViewById(R.id.crop_view);
        // Drags the crop view's centre to x = -width, well past the left edge of the preview.
        TestSupport.drag(crop, crop.getWidth() / 2f, crop.getHeight() / 2f, -crop.getWidth(), crop.getHeight() / 2f);
        a.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> "水印超出范围，请重新框选".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and no history row is written.
        assertFalse(a.isFinishing());
        assertTrue(DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0).isEmpty());
    }

    /** The newest history row, checking the table holds count rows; returns its file. */
    private File lastOutput(int count) {
        // Uses the same queryAll(0) call as the other checks, and takes row 0 as the newest.
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0);
        assertEquals(count, rows.size());
        File out = new File(rows.get(0).getPath());
        // The stored name must equal the file's name.
        assertEquals(out.getName(), rows.get(0).getVideo_name());
        // The file must exist and hold data; a missing file has length 0.
        assertTrue(out.getPath(), out.length() > 0);
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Mean luma of every frame, from ffmpeg's showinfo. */
    private static List<Integer> luma(File f) {
        // Decodes to ffmpeg's null output only so that showinfo logs one line per frame.
        String log = TestSupport.run(Arrays.asList("ffmpeg", "-nostdin", "-i", f.getPath(), "-vf", "showinfo", "-f", "null", "-"));
        List<Integer> out = new ArrayList<>();
        // showinfo prints "mean:[Y U V]". The group takes only the first value, the luma:
        // "mean:[198 128 128]" gives 198.
        Matcher m = Pattern.compile("mean:\\[(\\d+)").matcher(log);
        while (m.find()) {
            out.add(Integer.parseInt(m.group(1)));
        }
        return out;
    }
}
