/*
 * Drives the camera screen and the home tab's video editor through Robolectric, starting each test
 * from the home activity and clicking into the screen under test. The checks then look at what the
 * clicks changed: the CameraView settings, icon resources, toasts, the gallery insert and the
 * history database. Every camera test enters through camera(), which clicks tab1 and launches the
 * intent the home screen asked for. Work the screens post is waited on with TestSupport.idleUntil
 * until a condition holds, not for a fixed time.
 */
package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.example.videoedit.VideoEditActivity;
import com.otaliastudios.cameraview.CameraResults;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.mime.camera.CameraActivity;
import com.video.etit2.ui.mime.main.MainActivity;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

/** Camera screen (tab1) and the video editor entry of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class CameraAndEditorTest {

    /**
     * Goes through the home screen instead of launching CameraActivity directly, so the intent
     * built by the tab1 click is the one under test; getNextStartedActivity hands that intent to
     * TestSupport.start.
     */
    private static CameraActivity camera() {
        MainActivity home = TestSupport.home();
        home.findViewById(R.id.tab1).performClick();
        return (CameraActivity) TestSupport.start(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void controlsChangeTheCamera() {
        CameraActivity a = camera();
        CameraView cam = a.findViewById(R.id.camera);
        ViewGroup indicator = a.findViewById(R.id.indicator);
        View time = a.findViewById(R.id.time);
        // Indicator child 1 selects video mode and child 0 picture mode; the time label is visible
        // only in video mode and INVISIBLE, not GONE, in picture mode.
        indicator.getChildAt(1).performClick();
        assertEquals(Mode.VIDEO, cam.getMode());
        assertEquals(View.VISIBLE, time.getVisibility());
        indicator.getChildAt(0).performClick();
        assertEquals(Mode.PICTURE, cam.getMode());
        assertEquals(View.INVISIBLE, time.getVisibility());

        // The flash button toggles between ON and OFF, so the second click brings it back to OFF;
        // icon() reads which mipmap the button shows.
        a.findViewById(R.id.iv_flash).performClick();
        assertEquals(Flash.ON, cam.getFlash());
        assertEquals(R.mipmap.icon_light, icon(a, R.id.iv_flash));
        a.findViewById(R.id.iv_flash).performClick();
        assertEquals(Flash.OFF, cam.getFlash());
        // Facing is only checked to differ, so the test works whichever side the camera started
        // on.
        Facing facing = cam.getFacing();
        a.findViewById(R.id.iv_reversal).performClick();
        assertNotEquals(facing, cam.getFacing());
        a.findViewById(R.id.imageView8).performClick();
        assertEquals(R.mipmap.icon_maicg, icon(a, R.id.imageView8));

        // The right title button opens the ratio chooser, whose radio group exists only after the
        // looper has run, hence the wait.
        a.findViewById(R.id.iv_title_right).performClick();
        TestSupport.idleUntil(() -> a.findViewById(R.id.rg) != null);
        a.findViewById(R.id.rb2).performClick();
        // rb2 gives a 4:3 frame with integer division: for a screenWidth of 1080 the height is
        // 1080 * 3 / 4 = 810.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cam.getLayoutParams();
        assertEquals(CameraActivity.screenWidth, p.width);
        assertEquals(CameraActivity.screenWidth * 3 / 4, p.height);
        // rb4 makes the preview square, height equal to width, and rb1 gives it the full screen
        // height.
        a.findViewById(R.id.rb4).performClick();
        assertEquals(p.width, cam.getLayoutParams().height);
        a.findViewById(R.id.rb1).performClick();
        assertEquals(CameraActivity.screenHeight, cam.getLayoutParams().height);
        BubbleSeekBar bar = a.findViewById(R.id.seekbar);
        // The seek bar's progress is passed straight through as the camera's video bit rate, with
        // no scaling.
        bar.setProgress(10_000_000);
        assertEquals(10_000_000, cam.getVideoBitRate());
    }

    @Test
    public void countdownEndsInATake() {
        CameraActivity a = camera();
        ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(1).performClick();
        // iv_time arms the countdown, and its icon switches to mark it armed.
        a.findViewById(R.id.iv_time).performClick();
        assertEquals(R.mipmap.icon_undertime, icon(a, R.id.iv_time));
        // The take shows 3 at once and disables the shutter until the countdown is over, as the
        // check after the wait shows.
        a.findViewById(R.id.take).performClick();
        TextView count = a.findViewById(R.id.tv_time);
        assertEquals("3", count.getText().toString());
        assertFalse(a.findViewById(R.id.take).isEnabled());
        StringBuilder seen = new StringBuilder();
        // A digit is recorded only the first time it appears, so each of 3, 2 and 1 is kept once
        // however many idle passes fall within its second; the label turning GONE ends the wait.
        TestSupport.idleUntil(() -> {
            if (count.getVisibility() == View.VISIBLE && seen.indexOf(count.getText().toString()) < 0) {
                seen.append(count.getText());
            }
            return count.getVisibility() == View.GONE;
        });
        // The order matters: 321 means the countdown ran down with no digit skipped or repeated.
        assertEquals("321", seen.toString());
        // the take started a video: the timer runs and the controls are hidden while recording
        assertTrue(a.findViewById(R.id.take).isEnabled());
        assertEquals("00:00", ((TextView) a.findViewById(R.id.time)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the file with ImageDecoder
    public void pictureResultReachesTheGallery() throws Exception {
        CameraActivity a = camera();
        // A single red 64x48 JPEG frame made by ffmpeg; its size matches the 64 and 48 passed with
        // the bytes below.
        File jpg = TestSupport.clip("shot.jpg", "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1");
        // a picture that can't be written, here for a missing folder, is reported and not saved
        File folder = new File(CameraActivity.PHOTO_PATHS);
        // File.delete returns false for a missing or non-empty folder, so this also proves the
        // photo folder existed and was empty.
        assertTrue(folder.delete());
        // The same bytes are delivered twice, first with the folder gone and then after it is
        // recreated, so the folder is the only difference between the failure and the success
        // toast.
        CameraResults.picture(a.findViewById(R.id.camera), Files.readAllBytes(jpg.toPath()), 64, 48);
        TestSupport.idleUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(folder.mkdirs());
        CameraResults.picture(a.findViewById(R.id.camera), Files.readAllBytes(jpg.toPath()), 64, 48);
        TestSupport.idleUntil(() -> "已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file shows the failed attempt left nothing behind, and the equal length
        // shows the bytes were written unchanged.
        File[] photos = new File(CameraActivity.PHOTO_PATHS).listFiles();
        assertEquals(1, photos.length);
        assertEquals(jpg.length(), photos[0].length());
        // The first insert the shadow resolver recorded must target the external images table.
        Context ctx = ApplicationProvider.getApplicationContext();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            shadowOf(ctx.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void editorFromHomeTrimsAndRecords() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        File big = TestSupport.clip("big.mp4");
        // Growing big.mp4 to 51 MiB, 53,477,376 bytes, puts it over the editor's size limit
        // without encoding a longer clip.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(51L * 1024 * 1024);
        }
        TestSupport.clip("clip.mp4");
        MainActivity home = TestSupport.home();
        home.findViewById(R.id.video_edit).performClick();
        // The oversized pick is refused with the limit_size toast and no activity is started.
        TestSupport.pick(home, "big.mp4");
        assertEquals(home.getString(R.string.limit_size), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.video_edit).performClick();
        TestSupport.pick(home, "clip.mp4");
        // The editor is started for a result, so the test builds it from that intent and later
        // hands its result back through receiveResult, which runs the home screen's result
        // handling.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, started.intent).setup().get();
        // Start 1 and end 3 make a 3 - 1 = 2 second cut, which the output length check (within 0.2
        // s) and the history duration 00:02 both expect.
        editor.startBar.setProgress(1);
        editor.endBar.setProgress(3);
        editor.saveButton.performClick();
        // Saving runs in the background and the editor finishes only when it is done, so the
        // result is read after this wait.
        TestSupport.idleUntil(editor::isFinishing);
        ShadowActivity result = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(home).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());

        File out = new File(result.getResultIntent().getStringExtra("videoPath"));
        assertEquals(2, TestSupport.seconds(out), 0.2);
        // The home screen's result handling recorded the returned file: the first history row
        // holds its path and a 00:02 duration.
        List<VideoHistoryEntity> rows = DatabaseManager.getInstance(ctx).getRecordDao().queryAll(0);
        assertEquals(out.getPath(), rows.get(0).getPath());
        assertEquals("00:02", rows.get(0).getDuration());
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, read through
     * Robolectric's shadow drawable, so icons can be compared against R.mipmap ids.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((android.widget.ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
