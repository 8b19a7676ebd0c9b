package com.prisania.walktalkie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does around the app under Robolectric: the API stand-in on this machine, waiting for
 * asynchronous work, starting the activity an activity asked for, reading and photographing a screen.
 */
public final class AppHost {

    /**
     * Shared by all tests in the JVM. server() stops the previous one before starting the next.
     */
    private static ApiServer server;

    private AppHost() {
    }

    /**
     * Starts a fresh API stand-in on a free loopback port (stopping the last one), points native-lib at
     * it, and clears the app's static state that outlives one Robolectric test in the same JVM.
     */
    public static synchronized ApiServer server() {
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the OS pick a free port. baseUrl carries the port that was chosen.
        server = ApiServer.start(0);
        // This is how native-lib is pointed at the server. It must be set before the app's first
        // request in a test.
        System.setProperty("walkie.api.server", server.baseUrl());
        // Static fields outlive one Robolectric test, so singletons, the current channel and
        // recorder state would carry over. Each gets its starting value back, and pendingPaths
        // gets a new empty list.
        reset(app.voice.VoiceMessageManager.class, "instance", null);
        reset(app.walkie.helper.ChannelManager.class, "currentChannel", null);
        reset(app.walkie.helper.SessionManager.class, "syncing", false);
        reset(app.walkie.helper.VoiceRecorder.class, "recordingThread", null);
        reset(app.walkie.helper.VoiceRecorder.class, "player", null);
        reset(app.walkie.helper.VoiceRecorder.class, "playing", false);
        reset(app.walkie.helper.VoiceRecorder.class, "preparing", false);
        reset(app.walkie.helper.VoiceRecorder.class, "pendingPaths", new java.util.ArrayList<>());
        reset(app.walkie.helper.VoiceRecorder.class, "listener", null);
        reset(app.walkie.helper.VoiceRecorder.class, "audioSessionId", 0);
        reset(com.prisania.walktalkie.ui.activity.MainActivity.class, "instance", null);
        reset(com.prisania.walktalkie.ui.activity.channel.MainActivity.class, "instance", null);
        reset(com.prisania.walktalkie.ui.activity.dialog.NotificationActivity.class, "instance", null);
        return server;
    }

    /**
     * Static fields only, since the receiver is null. A missing field fails the test at once and
     * names it.
     */
    private static void reset(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline of 15000 ms, because network and recording threads run in real time
        // and not on the looper clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs posted callbacks before each check. The deadline is tested after the check, so
            // a condition met at the last moment still passes.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // A 20 ms pause gives background threads time, about 750 rounds in 15 s.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Creates, starts, resumes and shows the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component, since the class is loaded from it.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views under the view, in layout order, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible skips its whole subtree, so texts inside hidden panels never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so they add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the view under target/screenshots and returns the file. */
    public static File screenshot(View view, String name) throws Exception {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
