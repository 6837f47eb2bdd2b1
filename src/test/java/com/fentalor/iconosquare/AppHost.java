package com.fentalor.iconosquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.account.RefreshDataActivity;
import com.fentalor.iconosquare.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to us: it starts the server stand-in, starts activities
 * from intents, follows the activities that the app starts, and lets the main looper run while
 * the app's background work (server calls, database) completes.
 */
public class AppHost {
    public static final long TIMEOUT_MS = 30000;

    private StubServer server;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** Starts the server stand-in on a free port with a data file among the test resources. */
    public StubServer startServer(String dataResource) throws Exception {
        InputStream data = AppHost.class.getResourceAsStream(dataResource);
        return pointAppAt(StubServer.start(0, data));
    }

    /** The same, on a copy of that data file that the edit changes first. */
    public StubServer startServer(String dataResource, Consumer<JsonObject> edit) throws Exception {
        JsonObject data = new JsonParser().parse(new InputStreamReader(
                AppHost.class.getResourceAsStream(dataResource), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        return pointAppAt(StubServer.start(0, new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8))));
    }

    public StubServer startServer(File dataFile) throws Exception {
        return pointAppAt(StubServer.start(0, dataFile));
    }

    /** The app's server and its comment translator point at the started stand-in. */
    private StubServer pointAppAt(StubServer started) {
        server = started;
        System.setProperty("iconosquare.api.url", server.baseUrl());
        System.setProperty("iconosquare.translate.url", server.baseUrl());
        return server;
    }

    public void stop() {
        // Lets the app's pending server calls end here, so that none lands in the next test.
        okhttp3.Dispatcher calls = IconosquareApplication.from(RuntimeEnvironment.getApplication()).getOkClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            idle();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        System.clearProperty("iconosquare.api.url");
        System.clearProperty("iconosquare.translate.url");
        if (server != null) {
            try {
                server.shutdown();
            } catch (Exception ignored) {
                // the test is over either way
            }
        }
    }

    /** The launcher intent of the manifest, as the system's home screen sends it. */
    public Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
            // As on a device, an activity that finishes in onCreate is never started nor resumed.
            if (!c.get().isFinishing()) {
                c.start().postCreate(null).resume().visible();
            }
            controllers.add(c);
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app starts another activity, then starts it as the system would. */
    public Activity follow() {
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return start(next);
    }

    /** The activity the app starts next, started as the system would, or null after a while. */
    public Activity followIfAny(long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
        }
        return null;
    }

    /**
     * From the launcher: splash, main, the sign-in screen; signs in, then follows the data refresh
     * to the screen that stays open (the main screen when the account has a valid plan).
     */
    public Activity signIn(String email, String password) {
        start(launcherIntent());
        follow();
        Activity auth = follow();
        openSignInForm(auth);
        ((android.widget.EditText) auth.findViewById(R.id.login)).setText(email);
        ((android.widget.EditText) auth.findViewById(R.id.password)).setText(password);
        auth.findViewById(R.id.btn_login).performClick();
        Activity opened = follow();
        // The first start after the database is created refreshes the data once more.
        while (opened.isFinishing() || opened instanceof RefreshDataActivity) {
            opened = follow();
        }
        return opened;
    }

    /** Taps "Log in" on the sign-in screen, as a user does, and lets the slide to the form run to its end. */
    public void openSignInForm(Activity auth) {
        auth.findViewById(R.id.login_info).performClick();
        waitFor(() -> auth.findViewById(R.id.info).getVisibility() == View.GONE);
    }

    /** Runs the main looper until the condition gives a non-null, non-false value. */
    public <V> V waitFor(Callable<V> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            try {
                V v = condition.call();
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError(e);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** The texts a user sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in a view and its children. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** A finger tap in the middle of a row of a list: the app's lists listen to touches. */
    public static void tapRow(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
