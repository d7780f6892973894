package com.video.etit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.video.etit2.ui.mime.main.MainActivity;
import com.viterbi.common.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: media made with ffmpeg, the home tab, the picker, waiting for work. */
public final class TestSupport {
    private TestSupport() {
    }

    private static final Map<Activity, ActivityController<?>> STARTED = new HashMap<>();

    /** Makes a media file with ffmpeg in the shared Movies folder, where the picker looks; by default a 4 s 320x240 clip with a tone. */
    public static File clip(String name, String... input) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File out = new File(dir, name);
        if (input.length == 0) {
            input = new String[]{"-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=f=440",
                "-t", "4", "-pix_fmt", "yuv420p"};
        }
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(input));
        cmd.add(out.getPath());
        run(cmd);
        return out;
    }

    /** One ffprobe value, e.g. probe(f, "format=duration") or probe(f, "stream=width,height"). */
    public static String probe(File file, String entries) {
        return run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())).trim();
    }

    public static double seconds(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    public static String run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(cmd + "\n" + out, 0, p.waitFor());
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper while background work runs, until done or a minute has passed. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The main screen of a user who agreed to the privacy terms and allows storage, camera and audio. */
    public static MainActivity home() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SharedPreferencesUtil.setArgeePrivacy(app, true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks a home-tab button, picks the named files in the picker and starts the screen that opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openTool(Activity home, int buttonId, String... names) {
        home.findViewById(buttonId).performClick();
        pick(home, names);
        return (T) start(shadowOf(home).getNextStartedActivity());
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
            STARTED.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves a screen that start() opened as the system does: paused, stopped, destroyed and its views detached. */
    public static void close(Activity a) {
        STARTED.remove(a).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the named files in the picker that {@code from} just opened and confirms. */
    public static void pick(Activity from, String... names) {
        Activity picker = Robolectric.buildActivity(EasyPhotosActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).toString().startsWith(name)) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The home tab's history rows (type 0), newest first. */
    public static List<VideoHistoryEntity> history() {
        return DatabaseManager.getInstance(ApplicationProvider.getApplicationContext()).getRecordDao().queryAll(0);
    }

    /** Clicks save, waits for the history row and returns its file, which must not be empty. */
    public static File save(Activity a) {
        a.findViewById(R.id.save).performClick();
        idleUntil(() -> !history().isEmpty());
        File out = new File(history().get(0).getPath());
        assertTrue(out.getPath(), out.length() > 0);
        return out;
    }

    /** A finger's tap on the centre of v, sent through the activity's window as the screen sends it. */
    public static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The frame at the given second as rgb24 bytes. */
    public static byte[] frame(File f, int second) {
        try {
            Process p = new ProcessBuilder(Arrays.asList("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", f.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] b = p.getInputStream().readAllBytes();
            assertEquals(0, p.waitFor());
            return b;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One finger from (x0, y0) to (x1, y1), in the view's own pixels. */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The first view under v that shows exactly this text. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
