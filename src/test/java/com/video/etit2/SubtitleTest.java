/*
 * Checks the subtitle tool opened from the home tab. Saving with no text only toasts; a typed line
 * dragged on the preview must be burned into the output at the drop position. Native graphics mode
 * makes the views draw real pixels. ShadowMediaPlayer is given the clip's 4 s length, and the
 * preview's surface listener is called by hand because no surface is ever created.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** Subtitles from the home tab: an empty save only toasts; a typed, dragged line is burned in where it was dropped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitleTest {
    @Test
    public void draggedLineIsBurnedInAndEmptySaveOnlyToasts() {
        File in = TestSupport.clip("sub.mp4", "-f", "lavfi", "-i", "color=c=black:s=640x480:r=25", "-f", "lavfi", "-i", "sine=f=440",
            "-t", "4", "-pix_fmt", "yuv420p");
        // MediaInfo(4000, 0) means a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(in.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity a = TestSupport.openTool(TestSupport.home(), R.id.tab9, in.getName());
        TextureView gl = a.findViewById(R.id.glsurfaceview);
        // The preview sets up only when its texture is ready, so the callback is sent directly.
        gl.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), gl.getWidth(), gl.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        // The 640-pixel-wide clip is shown 320 wide.
        assertEquals(320, gl.getWidth()); // shown at half size
        a.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入字幕", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(ApplicationProvider.getApplicationContext()).getRecordDao().queryAll(0);
        assertTrue(rows.isEmpty());

        ((EditText) a.findViewById(R.id.et_text)).setText("HELLO");
        // Adding places the typed text as the first child of rl_tuya.
        a.findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View text = ((ViewGroup) a.findViewById(R.id.rl_tuya)).getChildAt(0);
        // Moves the finger 100 px left and 80 px up, in the text view's own coordinates.
        TestSupport.drag(text, 0, 0, -100, -80);
        // White text only inside the dropped text's box, at twice the screen size.
        byte[] f = DrawToolsTest.saveAndGrab(a, "640,480");
        // Screen positions are doubled to get frame pixels; a view at x 60 that is 50 wide covers
        // frame columns 120 to 220.
        int x0 = (int) text.getX() * 2, y0 = (int) text.getY() * 2, x1 = x0 + text.getWidth() * 2, y1 = y0 + text.getHeight() * 2;
        int inside = 0;
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Reads the red byte of each rgb24 pixel; above 200 on the black clip counts as
                // white.
                boolean white = (f[(y * 640 + x) * 3] & 0xff) > 200;
                // A 2-pixel margin around the scaled box allows for edge blending.
                boolean box = x >= x0 - 2 && x < x1 + 2 && y >= y0 - 2 && y < y1 + 2;
                assertTrue(x + "," + y, box || !white);
                inside += white ? 1 : 0;
            }
        }
        // More than 100 white pixels inside the box shows the text was actually drawn.
        assertTrue("" + inside, inside > 100);
    }
}
