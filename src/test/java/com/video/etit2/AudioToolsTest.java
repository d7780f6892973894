/*
 * Robolectric tests of audio extraction (tab11) and video-plus-audio synthesis (tab10), each
 * opened with TestSupport.openTool on a clip made by ffmpeg. The extract cases wait for the wav in
 * the app's videoEd folder, then check its format, the labels, the waveform width, playback
 * through ShadowMediaPlayer and the save into history. Other cases cover a clip without audio, a
 * screen destroyed mid-extraction and audio under one second. The synthesis case saves with no
 * audio first, then picks a tone from the selector dialog and probes the merged file.
 */
package com.video.etit2;

import static com.video.etit2.TestSupport.clip;
import static com.video.etit2.TestSupport.history;
import static com.video.etit2.TestSupport.home;
import static com.video.etit2.TestSupport.idleUntil;
import static com.video.etit2.TestSupport.openTool;
import static com.video.etit2.TestSupport.probe;
import static com.video.etit2.TestSupport.seconds;
import static com.video.etit2.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.videoedit.utils.UIUtils;
import com.example.videoedit.view.wave02.WaveformView;
import com.video.etit2.ui.mime.extract.AudioExtractActivity;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Audio extraction and video+audio synthesis, each from its home-tab button. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, so it both lets
        // posted work happen and shows that nothing moved during a pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the seek bar's thumb to the given fraction of its width. */
    private static void drag(View bar, float fraction) {
        // A down and an up at the same point and time make a tap at that spot with no move events.
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void extractShowsPlaysAndSavesTheWav() {
        clip("clip.mp4");
        Activity a = openTool(home(), R.id.tab11, "clip.mp4");
        idleUntil(() -> ((LinearLayout) a.findViewById(R.id.ll_time_counter1)).getChildCount() > 0);
        // The screen shows hours here, while the history row at the end stores mm:ss.
        assertEquals("00:00:04", text(a, R.id.tv_duration));
        // The first listed file is taken as the wav, so the folder must hold only this output.
        File wav = a.getExternalFilesDir("videoEd").listFiles()[0];
        // 16-bit PCM at 16 kHz, mono, and within 0.05 s of the clip's 4 seconds below.
        assertEquals("pcm_s16le,16000,1", probe(wav, "stream=codec_name,sample_rate,channels"));
        assertEquals(4, seconds(wav), 0.05);
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.ll_time_counter1)).getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        // 60 dp a second between the paddings that let both ends scroll to the centre.
        assertEquals(4 * UIUtils.dp2Px(60), a.findViewById(R.id.waveview).getWidth(), 8);
        // Direction 1 is to the right, so the content must be wider than the scroll view.
        assertTrue(a.findViewById(R.id.hlv_scroll).canScrollHorizontally(1));
        assertEquals(4000, ((WaveformView) a.findViewById(R.id.waveview)).pixelsToMillisecsTotal(), 50);

        // Robolectric's MediaPlayer prepares only paths it has info for: 4000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        BubbleSeekBar bar = a.findViewById(R.id.seek_bar);
        a.findViewById(R.id.iv_play).performClick();
        idleUntil(() -> bar.getProgress() >= 1000);
        assertEquals(4000, bar.getMax(), 0);
        drag(bar, 0.75f);
        // 0.75 of a 4000 ms bar is 3000 ms, shown as "00:03".
        assertEquals("00:03", text(a, R.id.tv_current));
        int dragged = bar.getProgress();
        idleUntil(() -> bar.getProgress() != dragged);
        assertTrue(bar.getProgress() > dragged);
        // A second tap pauses; 500 ms of looper time must then leave the bar where it was.
        a.findViewById(R.id.iv_play).performClick();
        int paused = bar.getProgress();
        idle(500);
        assertEquals(paused, bar.getProgress());

        a.findViewById(R.id.save).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(wav.getPath(), history().get(0).getPath());
        assertEquals("00:04", history().get(0).getDuration());
        assertTrue(a.isFinishing());
    }

    @Test
    public void extractionFailureIsToldAndALeftScreenIsNotTouched() {
        // A test pattern alone, with no audio stream, so extraction has nothing to take.
        clip("mute.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:d=4", "-pix_fmt", "yuv420p");
        clip("clip.mp4");
        Activity home = home();
        openTool(home, R.id.tab11, "mute.mp4");
        idleUntil(() -> "音频提取失败,请重试".equals(ShadowToast.getTextOfLatestToast()));

        // the screen is left while its extraction still runs
        home.findViewById(R.id.tab11).performClick();
        TestSupport.pick(home, "clip.mp4");
        // Built and destroyed at once, so its extraction ends after the screen is gone.
        Activity b = Robolectric.buildActivity(AudioExtractActivity.class, shadowOf(home).getNextStartedActivity()).create().destroy().get();
        idleUntil(() -> b.getExternalFilesDir("videoEd").list().length > 0);
        idle(2000);
        // The destroyed screen keeps its initial "00:00" and never starts a progress timer.
        assertEquals("00:00", text(b, R.id.tv_duration));
        assertNull(ReflectionHelpers.getField(b, "progressTimer"));
    }

    @Test
    public void audioUnderOneSecondIsRefusedOnPlay() {
        // The video lasts 4 s but the sine only 0.5 s, so the extracted audio is under one second.
        clip("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:d=4", "-f", "lavfi", "-i", "sine=f=440:d=0.5", "-pix_fmt", "yuv420p");
        Activity a = openTool(home(), R.id.tab11, "clip.mp4");
        idleUntil(() -> ((WaveformView) a.findViewById(R.id.waveview)).pixelsToMillisecsTotal() > 0);
        a.findViewById(R.id.iv_play).performClick();
        assertEquals("当前音频文件时长不足1秒,请更换", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void synthesisPutsTheChosenAudioUnderThePicture() {
        clip("clip.mp4");
        // A 2-second, 1 kHz stereo tone at 22050 Hz in the external storage root, for the audio
        // selector to list.
        TestSupport.run(Arrays.asList("ffmpeg", "-f", "lavfi", "-i", "sine=f=1000:d=2", "-ac", "2", "-ar", "22050",
            Environment.getExternalStorageDirectory() + "/tone.m4a"));
        Activity a = openTool(home(), R.id.tab10, "clip.mp4");
        a.findViewById(R.id.save).performClick();
        assertEquals("请先选择音频", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertTrue(history().isEmpty());
        assertEquals(0, a.getExternalFilesDir("videoEd").list().length);

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        a.findViewById(R.id.cl_audio).performClick();
        idle(100);
        // The view four parents above the file name is long-clicked to mark the entry, and "选择"
        // confirms it.
        View selector = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) withText(selector, "tone.m4a").getParent().getParent().getParent().getParent()).performLongClick();
        idle(100);
        withText(selector, "选择").performClick();
        idle(100);
        assertTrue(text(a, R.id.tv_audio).endsWith("tone.m4a"));
        a.findViewById(R.id.save).performClick();
        idleUntil(() -> !history().isEmpty());
        File out = new File(history().get(0).getPath());
        // Line one of probe is the video stream and line two the audio, which keeps the tone's
        // rate and channels.
        assertEquals("h264,320,240", probe(out, "stream=codec_name,width,height").split("\n")[0].trim());
        assertEquals("aac,22050,2", probe(out, "stream=codec_name,sample_rate,channels").split("\n")[1].trim());
        // About 2 s, the tone's length, although the clip runs 4 s.
        assertEquals(2, seconds(out), 0.3);
        assertTrue(a.isFinishing());
    }
}
