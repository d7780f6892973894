/*
 * Opens the doodle, sticker and filter screens on a generated clip, works them with clicks,
 * touches and seek bars, and checks the pixels of the exported video. open() gives Robolectric's
 * media player the clip's duration and video size, and calls the preview's surface listener
 * itself. saveAndGrab then saves, waits for the screen to finish, checks the single history row
 * and returns one RGB frame. assertRgb samples that frame with a tolerance of 12 per channel. The
 * whole class runs in NATIVE graphics mode so drawing lands in real bitmaps.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.videoedit.utils.UIUtils;
import com.example.videoedit.videoeffect.helper.MagicFilterType;
import com.example.videoedit.videoeffect.utils.ConfigUtils;
import com.flask.colorpicker.ColorPickerView;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.viterbi.common.base.WrapperBaseActivity;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Doodle, stickers and filters, each from its home-tab button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawToolsTest {

    @Test
    public void doodleStrokeIsBurnedInAtVideoScale() {
        File in = solid("doodle.mp4", "gray");
        Activity a = open(R.id.tab6, in);
        a.findViewById(R.id.cl_color).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Child 0 of the colour picker is clicked and then OK; the pixels below expect pure red,
        // 255, 0, 0.
        TestSupport.find(d.getWindow().getDecorView(), ColorPickerView.class).getChildAt(0).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((BubbleSeekBar) a.findViewById(R.id.seekbar)).setProgress(20);
        View pad = a.findViewById(R.id.tv_video);
        // The first stroke runs across the middle from 10% to 40% of the width, the second near
        // the top from 60% to 90%.
        int w = pad.getWidth(), h = pad.getHeight();
        TestSupport.drag(pad, w * 0.1f, h / 2f, w * 0.4f, h / 2f);
        TestSupport.drag(pad, w * 0.6f, h * 0.2f, w * 0.9f, h * 0.2f);
        a.findViewById(R.id.iv_back).performClick(); // undoes the second stroke
        byte[] f = saveAndGrab(a, "640,480");
        // The preview is 320x240 and the video 640x480, so every coordinate doubles: the first
        // stroke spans x 64 to 256 at y 240, giving red at (160, 240), while the undone stroke's
        // place (480, 96) and (480, 240) keep the gray 128.
        assertRgb(f, 640, 160, 240, 255, 0, 0);
        assertRgb(f, 640, 160, 255, 255, 0, 0); // width 20 on screen, 40 in the video
        assertRgb(f, 640, 480, 240, 128, 128, 128);
        assertRgb(f, 640, 480, 96, 128, 128, 128);
    }

    @Test
    public void stickerDraggedIsBurnedInDroppedOnHintIsRemoved() {
        File in = solid("sticker.mp4", "black");
        Activity a = open(R.id.tab7, in);
        assertEquals("视频贴图", ((WrapperBaseActivity<?, ?>) a).getTopicTitle().getText().toString());
        ViewGroup grid = a.findViewById(R.id.ll_st);
        ViewGroup layer = a.findViewById(R.id.rl_tuya);
        View hint = a.findViewById(R.id.tv_hint_delete);
        // The grid holds 16 stickers, and tapping two adds two layers to rl_tuya.
        assertEquals(16, grid.getChildCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first sticker is dragged 80 pixels left; the second is dropped on the delete hint's
        // top and removed, leaving one layer.
        TestSupport.drag(layer.getChildAt(0), 50, 50, -30, 50);
        TestSupport.drag(layer.getChildAt(1), 50, 50, 50, 50 + hint.getTop());
        assertEquals(1, layer.getChildCount());
        byte[] f = saveAndGrab(a, "640,480");
        // (160, 240) lies on the moved sticker and reads its colour, while (320, 240) stays the
        // clip's black.
        assertRgb(f, 640, 160, 240, 254, 81, 80);
        assertRgb(f, 640, 320, 240, 0, 0, 0);
        // the looping preview stops with the screen
        MediaPlayer player = ReflectionHelpers.getField(a, "mMediaPlayer");
        TestSupport.close(a);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void everyStickerShowsAndTapsIntoThePicture() {
        Activity a = open(R.id.tab7, TestSupport.clip("sticker.mp4"));
        ViewGroup grid = a.findViewById(R.id.ll_st);
        ScrollView scroll = (ScrollView) grid.getParent();
        ViewGroup layer = a.findViewById(R.id.rl_tuya);
        // Each cell is scrolled into view before it is tapped, and every tap must add exactly one
        // layer, so after sticker i the layer holds i + 1.
        for (int i = 0; i < 16; i++) {
            View cell = grid.getChildAt(i);
            scroll.scrollTo(0, (int) cell.getY());
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.tap(a, cell);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("sticker " + i, i + 1, layer.getChildCount());
        }
    }

    @Test
    public void grayscaleFilterExportsFramesWithoutColour() {
        File in = TestSupport.clip("filter.mp4");
        Activity a = open(R.id.tab18, in);
        ViewGroup strip = a.findViewById(R.id.ll_effect_container);
        // 14 filter entries, of which index 12 is the grayscale one, as its label confirms.
        assertEquals(14, strip.getChildCount());
        TextView label = strip.getChildAt(12).findViewById(R.id.tv);
        assertEquals("灰度", label.getText().toString());
        strip.getChildAt(12).performClick();
        // The selected entry grows to 100 dp high; waiting for that height means the selection has
        // been applied.
        TestSupport.idleUntil(() -> label.getHeight() == UIUtils.dp2Px(100));
        assertEquals(MagicFilterType.GRAYSCALE, ConfigUtils.getInstance().getMagicFilterType());
        byte[] f = saveAndGrab(a, "320,240");
        // Frames are packed RGB, 3 bytes a pixel; gray means R, G and B agree within 2 at every
        // pixel, with & 0xff reading each byte as 0 to 255.
        for (int i = 0; i < f.length; i += 3) {
            assertEquals(f[i] & 0xff, f[i + 1] & 0xff, 2);
            assertEquals(f[i] & 0xff, f[i + 2] & 0xff, 2);
        }
    }

    /**
     * Registers the clip's duration in milliseconds with the shadow media player, so the preview
     * can load the path.
     */
    private Activity open(int tab, File in) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(in.getPath()),
            new ShadowMediaPlayer.MediaInfo((int) (TestSupport.seconds(in) * 1000), 0));
        // The first line of ffprobe's output holds the video stream's width and height.
        String[] size = TestSupport.probe(in, "stream=width,height").split("\n")[0].split(",");
        // The host's player has no setter for the video size it reports.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", Integer.parseInt(size[0]));
            ReflectionHelpers.setField(shadow, "videoHeight", Integer.parseInt(size[1]));
        });
        Activity a = TestSupport.openTool(TestSupport.home(), tab, in.getName());
        TextureView gl = a.findViewById(R.id.glsurfaceview);
        // The preview's SurfaceTexture listener is called by hand with texture 0 and the view's
        // size, then the looper is idled so the screen's setup on that surface runs.
        gl.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), gl.getWidth(), gl.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A 4 s 640x480 clip of one colour with a tone: shown at 320x240, so the layers scale by 2. */
    private static File solid(String name, String colour) {
        return TestSupport.clip(name, "-f", "lavfi", "-i", "color=c=" + colour + ":s=640x480:r=25", "-f", "lavfi", "-i", "sine=f=440",
            "-t", "4", "-pix_fmt", "yuv420p");
    }

    /**
     * Saves, waits for the screen to close, checks the single history row's file keeps the input's
     * size and 4 s, and returns its frame at 1 s.
     */
    static byte[] saveAndGrab(Activity a, String size) {
        a.findViewById(R.id.save).performClick();
        TestSupport.idleUntil(a::isFinishing);
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(a).getRecordDao().queryAll(0);
        // Exactly one row means the export was recorded once.
        assertEquals(1, rows.size());
        File out = new File(rows.get(0).getPath());
        assertEquals(size, TestSupport.probe(out, "stream=width,height").split("\n")[0]);
        assertEquals(4, TestSupport.seconds(out), 0.2);
        return TestSupport.frame(out, 1);
    }

    private static void assertRgb(byte[] f, int width, int x, int y, int... rgb) {
        // The frame is row-major RGB: pixel (x, y) starts at (y * width + x) * 3, so (160, 240) in
        // a 640-wide frame starts at (240 * 640 + 160) * 3 = 461280.
        int i = (y * width + x) * 3;
        for (int c = 0; c < 3; c++) {
            // Each channel may differ by 12 to absorb encoding loss, and the message names the
            // pixel and channel.
            assertEquals(x + "," + y + " channel " + c, rgb[c], f[i + c] & 0xff, 12);
        }
    }
}
