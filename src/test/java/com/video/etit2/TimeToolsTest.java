package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.example.videoedit.view.RulerView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.mime.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void reverseModes() {
        // Each frame one step brighter, so a frame's mean luma tells which one it is.
        File in = TestSupport.clip("rev.mp4", "-f", "lavfi", "-i", "nullsrc=s=160x120:r=25,geq=lum=N*2:cb=128:cr=128",
            "-f", "lavfi", "-i", "sine=f=440", "-t", "4", "-pix_fmt", "yuv420p");
        List<Integer> inLuma = luma(in);
        MainActivity home = TestSupport.home();
        int[] buttons = {R.id.rb1, R.id.rb2, R.id.rb3};
        String[] streams = {"video", "video", "video\naudio"};
        for (int i = 0; i < 3; i++) {
            Activity a = TestSupport.openTool(home, R.id.tab13, "rev.mp4");
            a.findViewById(buttons[i]).performClick();
            a.findViewById(R.id.save).performClick();
            TestSupport.idleUntil(a::isFinishing);
            File out = lastOutput(i + 1);
            assertEquals(streams[i], TestSupport.probe(out, "stream=codec_type"));
            assertEquals(4, TestSupport.seconds(out), 0.2);
            List<Integer> outLuma = luma(out);
            assertEquals(inLuma.get(inLuma.size() - 1), outLuma.get(0), 2);
            assertEquals(inLuma.get(0), outLuma.get(outLuma.size() - 1), 2);
        }
    }

    @Test
    public void speedChangesDuration() {
        TestSupport.clip("speed.mp4");
        MainActivity home = TestSupport.home();
        float[] speeds = {2f, 0.5f};
        double[] expected = {2, 8};
        for (int i = 0; i < 2; i++) {
            Activity a = TestSupport.openTool(home, R.id.tab14, "speed.mp4");
            ((RulerView) a.findViewById(R.id.ruler_view)).setCurrentScale(speeds[i]);
            PlayerView player = a.findViewById(R.id.player_view);
            assertEquals(speeds[i], player.getPlayer().getPlaybackParameters().speed, 0.001);
            a.findViewById(R.id.save).performClick();
            TestSupport.idleUntil(a::isFinishing);
            File out = lastOutput(i + 1);
            String[] streams = TestSupport.probe(out, "stream=codec_type,duration").split("\n");
            assertEquals(2, streams.length);
            for (String s : streams) {
                assertEquals(s, expected[i], Double.parseDouble(s.split(",")[1]), 0.3);
            }
        }
    }

    @Test
    public void denoiseRunsOnOpenAndSaves() {
        File in = TestSupport.clip("noisy.mp4");
        Activity a = TestSupport.openTool(TestSupport.home(), R.id.tab20, "noisy.mp4");
        TextView outLabel = a.findViewById(R.id.tv_outpath);
        TestSupport.idleUntil(() -> outLabel.getText().length() > 0);
        assertEquals(in.getPath(), text(a, R.id.tv_path));
        assertEquals(".mp4", text(a, R.id.tv_formte));
        assertEquals("noisy.mp4", text(a, R.id.tv_file_name));
        File out = new File(outLabel.getText().toString());
        assertTrue(out.getName(), out.getName().matches("视频降噪\\d+\\.mp4"));
        assertEquals(4, TestSupport.seconds(out), 0.2);
        a.findViewById(R.id.save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(out.getPath(), lastOutput(1).getPath());
    }

    @Test
    public void watermarkRemovedInsideBox() {
        TestSupport.clip("logo.mp4");
        Activity a = TestSupport.openTool(TestSupport.home(), R.id.tab15, "logo.mp4");
        View crop = a.findViewById(R.id.crop_view);
        TestSupport.drag(crop, crop.getWidth() / 2f, crop.getHeight() / 2f, crop.getWidth() / 2f + 20, crop.getHeight() / 2f - 20);
        a.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(a::isFinishing);
        File out = lastOutput(1);
        assertEquals("320,240", TestSupport.probe(out, "stream=width,height").split("\n")[0]);
        assertEquals(4, TestSupport.seconds(out), 0.2);
    }

    @Test
    public void watermarkAtEdgeIsRefused() {
        TestSupport.clip("logo.mp4");
        Activity a = TestSupport.openTool(TestSupport.home(), R.id.tab15, "logo.mp4");
        View crop = a.findViewById(R.id.crop_view);
        TestSupport.drag(crop, crop.getWidth() / 2f, crop.getHeight() / 2f, -crop.getWidth(), crop.getHeight() / 2f);
        a.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(() -> "水印超出范围，请重新框选".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0).isEmpty());
    }

    /** The newest history row, checking the table holds count rows; returns its file. */
    private File lastOutput(int count) {
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0);
        assertEquals(count, rows.size());
        File out = new File(rows.get(0).getPath());
        assertEquals(out.getName(), rows.get(0).getVideo_name());
        assertTrue(out.getPath(), out.length() > 0);
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Mean luma of every frame, from ffmpeg's showinfo. */
    private static List<Integer> luma(File f) {
        String log = TestSupport.run(Arrays.asList("ffmpeg", "-nostdin", "-i", f.getPath(), "-vf", "showinfo", "-f", "null", "-"));
        List<Integer> out = new ArrayList<>();
        Matcher m = Pattern.compile("mean:\\[(\\d+)").matcher(log);
        while (m.find()) {
            out.add(Integer.parseInt(m.group(1)));
        }
        return out;
    }
}
