package com.minenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minenix.app.AppCtx;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.FilePathHelper;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once in-process on a free
 * loopback port, with every request pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    /** Set once tests have started a server; unset, a server URL given from outside is kept. */
    private static final String STARTED = "minenix.server.startedByTests";

    /**
     * Starts the server before the first test's application is made, so AppCtx points Picasso at it.
     * Each sandbox (one per graphics mode) has its own classes, so it starts a server of its own.
     */
    @BeforeClass
    public static void startServerFirst() throws Exception {
        if (server == null && (System.getProperty(AppCtx.SERVER_PROPERTY, "").isEmpty() || Boolean.getBoolean(STARTED))) {
            server = new BackendServer(0);
            server.start();
            System.setProperty(STARTED, "true");
        }
        pointAtServer();
    }

    private static void pointAtServer() {
        if (server != null) {
            System.setProperty(AppCtx.SERVER_PROPERTY, server.baseUrl());
        }
    }

    @Before
    public void resetDevice() throws Exception {
        pointAtServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The update agent keeps the listener a screen set last; a new start has none yet.
        UmengUpdateAgent.setUpdateListener(null);
        // A device starts each run in a new process; Robolectric keeps loaded classes from test to
        // test: the screens of an earlier test stay on the default EventBus, and DiyHelper keeps
        // the storage path of the test that loaded it.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DiyHelper.class, "basePath", FilePathHelper.getFilePath("/minenix/.nomedia/js/"));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Creates, starts and resumes the activity as the system would for this intent. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the activity that from started last; fails when it started none. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no activity");
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Lets time pass on the main looper and in real time, for timers and background work. */
    protected static void pass(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Fails unless each channel of the colour is within 6 of the expected one (JPEG, rounding). */
    protected static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 6) {
                fail(String.format("expected #%06X, was #%06X", expected & 0xffffff, actual & 0xffffff));
            }
        }
    }

    /** The visible text view under root showing exactly that text, or null. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = find(((ViewGroup) root).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
