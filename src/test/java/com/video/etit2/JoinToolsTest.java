/*
 * Drives four home-tab tools end to end under Robolectric. Each test makes real media with ffmpeg
 * through TestSupport, opens a tool by clicking its home-tab button and picking files, and checks
 * the saved result with ffprobe or decoded frames where one is made. The known helper also
 * registers each clip's real duration and a blank frame with Robolectric's metadata-retriever
 * shadow, so screens that read length or thumbnails through MediaMetadataRetriever see real
 * values. Joining and encoding run off the main thread, so tests wait with idleUntil for the
 * screen to finish, a toast to appear or a history row to be written before asserting. Saved files
 * are found through the home history rows, newest first.
 */
package com.video.etit2;

import static com.video.etit2.TestSupport.clip;
import static com.video.etit2.TestSupport.history;
import static com.video.etit2.TestSupport.home;
import static com.video.etit2.TestSupport.openTool;
import static com.video.etit2.TestSupport.probe;
import static com.video.etit2.TestSupport.save;
import static com.video.etit2.TestSupport.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.video.etit2.ui.mime.main.MainActivity;
import com.video.etit2.widget.view.VideoProgress;

import io.reactivex.rxjava3.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Stream;

/** Montage, split screen, pictures to video and duration trim, each from its home-tab button. */
@RunWith(RobolectricTestRunner.class)
public class JoinToolsTest {

    /** A clip of the given length and codecs, with the host's retriever told its real values. */
    private static File known(String name, int secs, String... codecs) {
        // Base inputs are a 320x240, 25 fps test pattern and a 440 Hz tone, cut to secs. The codec
        // flags go after these and before the output path that clip appends, so they act as output
        // options. For example, known("mpeg4.mp4", 3, "-c:v", "mpeg4") ends in "-t 3 -pix_fmt
        // yuv420p -c:v mpeg4 <Movies>/mpeg4.mp4".
        String[] in = {"-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=f=440",
            "-t", String.valueOf(secs), "-pix_fmt", "yuv420p"};
        File f = clip(name, Stream.concat(Arrays.stream(in), Arrays.stream(codecs)).toArray(String[]::new));
        // The measured length in milliseconds, truncated; 3.02 s becomes 3020.
        int ms = (int) (seconds(f) * 1000);
        // Registered per path, so a clip made without known, like raw.mp4 below, has no duration
        // for the app to read.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Registers a blank bitmap of the clip's size as the frame at time -1 for this path.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), -1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return f;
    }

    @Test
    public void montageRefusesOneClipAndJoinsTwo() {
        // Clips of 4 s and 3 s, which together give the 7 s checked at the end.
        known("a.mp4", 4);
        File b = known("b.mp4", 3);
        Activity a = openTool(home(), R.id.tab19, "a.mp4");
        // With only the opened clip in the strip, save must refuse with the vbv_toast_15 message.
        a.findViewById(R.id.iv_title_right).performClick();
        assertEquals(a.getString(R.string.vbv_toast_15), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.ic_add).performClick();
        TestSupport.pick(a, "b.mp4");
        RecyclerView strip = a.findViewById(R.id.recycler);
        assertEquals(2, strip.getAdapter().getItemCount());
        // The second item's label shows whole seconds taken from the registered duration.
        assertEquals("3s", ((TextView) strip.getChildAt(1).findViewById(R.id.duration)).getText().toString());
        // Tapping a strip item switches the preview to that item's file.
        strip.getChildAt(1).performClick();
        assertEquals(b.getPath(), shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
        a.findViewById(R.id.iv_title_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The join runs in the background, and the screen finishes once it is done.
        TestSupport.idleUntil(a::isFinishing);
        File out = new File(history().get(0).getPath());
        // 4 s + 3 s = 7 s, within 0.3 s.
        assertEquals(7, seconds(out), 0.3);
        // A file of the saved name must also be in the public Movies folder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), out.getName()).exists());
    }

    @Test
    public void montageListsAClipWithoutDurationAndTimesOnlyWhilePlaying() {
        known("a.mp4", 4);
        // Made without known, so the retriever has no duration for it.
        clip("raw.mp4");
        Activity a = openTool(home(), R.id.tab19, "a.mp4");
        a.findViewById(R.id.ic_add).performClick();
        TestSupport.pick(a, "raw.mp4");
        RecyclerView strip = a.findViewById(R.id.recycler);
        assertEquals(2, strip.getChildCount());
        // No registered duration gives an empty label rather than a number.
        assertEquals("", ((TextView) strip.getChildAt(1).findViewById(R.id.duration)).getText().toString());

        VideoProgress progress = a.findViewById(R.id.video_progress);
        // The timer field stays null until play is pressed, even after a speed change.
        progress.setSpeed(2f);
        assertNull(ReflectionHelpers.getField(progress, "timer"));
        a.findViewById(R.id.ic_play).performClick();
        // Play starts an RxJava timer that the view keeps in its private timer field.
        Disposable timer = ReflectionHelpers.getField(progress, "timer");
        assertFalse(timer.isDisposed());
        // Closing pauses, stops and destroys the screen, which must dispose the timer.
        TestSupport.close(a);
        assertTrue(timer.isDisposed());
    }

    @Test
    public void montageReportsAClipItCannotConvertOrJoin() {
        known("a.mp4", 4);
        // MPEG-4 Part 2 video can't be copied into the transport stream; MP3 sound can't be joined into MP4.
        known("mpeg4.mp4", 3, "-c:v", "mpeg4");
        known("mp3.mp4", 3, "-c:a", "libmp3lame");
        MainActivity home = home();
        // Each pair is the opened clip, then the added one. The MPEG-4 clip is added second and
        // the MP3 clip is opened first, so both positions in the strip are covered.
        for (String[] clips : new String[][]{{"a.mp4", "mpeg4.mp4"}, {"mp3.mp4", "a.mp4"}}) {
            Activity a = openTool(home, R.id.tab19, clips[0]);
            a.findViewById(R.id.ic_add).performClick();
            TestSupport.pick(a, clips[1]);
            a.findViewById(R.id.iv_title_right).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for any toast, since failure shows no other sign.
            TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(a.getString(R.string.vbv_toast_09), ShadowToast.getTextOfLatestToast());
            // A failed join leaves the tool open.
            assertFalse(a.isFinishing());
            // Cleared so the next pass waits for its own toast and does not see this one.
            ShadowToast.reset();
        }
        // Neither failed join wrote a history row.
        assertTrue(history().isEmpty());
    }

    @Test
    public void splitScreenPutsBothClipsSideBySideAtOneHeight() {
        clip("a.mp4");
        // Same 4:3 shape as the default 320x240 clip, at twice the size.
        clip("big.mp4", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25", "-t", "4", "-pix_fmt", "yuv420p");
        File out = save(openTool(home(), R.id.tab12, "a.mp4", "big.mp4"));
        // Takes the first output line and splits it into width and height.
        String[] size = probe(out, "stream=width,height").split("\n")[0].split(",");
        // Two 4:3 clips at one height make 8:3, whichever the picker lists first.
        assertEquals(Integer.parseInt(size[1]) * 8, Integer.parseInt(size[0]) * 3);
        // The output lasts as long as the 4 s inputs.
        assertEquals(4, seconds(out), 0.2);
    }

    @Test
    public void picturesBecomeThreeSecondsEachInTheOrderTapped() {
        // Single-frame pictures: red and blue are landscape 320x240, lime is portrait 240x320.
        File red = clip("p1.png", "-f", "lavfi", "-i", "color=c=red:s=320x240", "-frames:v", "1");
        File lime = clip("p2.jpg", "-f", "lavfi", "-i", "color=c=lime:s=240x320", "-frames:v", "1");
        File blue = clip("p3.png", "-f", "lavfi", "-i", "color=c=blue:s=320x240", "-frames:v", "1");
        // The picker lists p1, p2, p3 (newest first); the user taps p3, p1, p2.
        long now = System.currentTimeMillis();
        // Modification times 10 s apart fix the picker's newest-first order.
        red.setLastModified(now);
        lime.setLastModified(now - 10_000);
        blue.setLastModified(now - 20_000);
        // Picked as p3, p1, p2, so the output should show blue, red, then lime.
        Activity a = openTool(home(), R.id.tab4, "p3.png", "p1.png", "p2.jpg");
        // One thumbnail per picked picture.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.ll_image)).getChildCount());
        File out = save(a);
        // 3 pictures at 3 s each make 9 s.
        assertEquals(9, seconds(out), 0.2);
        // Index of the dominant RGB channel of each picture in output order: blue 2, red 0, lime
        // 1.
        int[] strongest = {2, 0, 1};
        // Byte offset (y * width + x) * 3 of pixel x 360 on row 640 in a 720-pixel-wide rgb24
        // frame, the centre of a 720x1280 frame.
        int centre = (640 * 720 + 360) * 3;
        for (int i = 0; i < 3; i++) {
            // Seconds 1, 4 and 7 each fall inside one picture's 3 s slot.
            byte[] f = TestSupport.frame(out, 1 + 3 * i);
            for (int c = 0; c < 3; c++) {
                // The & 0xff turns the signed byte into 0..255. The dominant channel must be
                // within 40 of 255 and the others within 40 of 0.
                assertEquals("picture " + i + " channel " + c, c == strongest[i] ? 255 : 0, f[centre + c] & 0xff, 40);
            }
        }
    }

    @Test
    public void durationTrimCutsTheChosenSpan() {
        clip("clip.mp4");
        Activity a = openTool(home(), R.id.tab3, "clip.mp4");
        ((RangeSeekBar) a.findViewById(R.id.bar1)).setValue(25, 75);
        File out = save(a);
        assertEquals(2, seconds(out), 0.2);
        // Runs the posted work that finishes the screen after saving.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
