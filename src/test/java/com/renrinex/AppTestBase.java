package com.renrinex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.network.NetworkStateHolder;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.splashScreen.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.backend.BackEndStandIn;
import standin.pubnub.PubNubNetworkStandIn;

/**
 * Base of the job tests: the back-end and PubNub network stand-ins on loopback (one each per test
 * JVM, since the app reads their addresses once), the app's process-wide singletons reset for each test, and helpers that start
 * the app and follow it from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackEndStandIn backEnd;
    protected static PubNubNetworkStandIn pubNub;
    private static final AtomicInteger users = new AtomicInteger();
    private final Map<Activity, ActivityController<? extends Activity>> opened = new LinkedHashMap<>();

    @Before
    public void setUpStandInsAndApp() throws Exception {
        if (backEnd == null) {
            pubNub = new PubNubNetworkStandIn().start();
            System.setProperty("renrinex.pubnub.origin", pubNub.getOrigin());
            backEnd = new BackEndStandIn().start();
            System.setProperty("renrinex.rest.url", backEnd.getBaseUrl());
            backEnd.setPublisher(pubNub::publish);
        }
        // Robolectric makes a new application per test but keeps the static singletons.
        setField(UserHelper.getInstance(), "currentUser", null);
        setField(PreferencesManager.getInstance(), "prefs",
                RuntimeEnvironment.getApplication().getSharedPreferences("leeo_prefs", Context.MODE_PRIVATE));
        UserChannelListener.stop();
        ((Map<?, ?>) getStatic(UserChannelListener.class, "listenersMap")).clear();
        Field receiver = NetworkStateHolder.class.getDeclaredField("sReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        // The phone is online: the system's sticky connectivity broadcast, handed to the app when it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A new account on the back end: {email, password, token, ...}. */
    protected JsonObject newAccount() {
        String email = "user" + users.incrementAndGet() + "@example.com";
        JsonObject user = backEnd.addUser(email, "secret123", "Pat Example");
        user.addProperty("password", "secret123");
        return user;
    }

    /** Starts the app from its launcher and follows the screens it opens; returns the last one. */
    protected Activity startApp() {
        return follow(open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)));
    }

    /** Opens each activity that the given one started, in turn, and returns the last. */
    protected Activity follow(Activity activity) {
        idle();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = open(next);
        }
        return activity;
    }

    /** Opens the activity the intent names, as the system would, and keeps it to close after the test. */
    protected Activity open(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        opened.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Brings an opened activity back to the front, as when the one it started closes. */
    protected void back(Activity activity) {
        opened.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** Closes the opened activities, newest first: their timers would otherwise run into the next test. */
    @After
    public void closeActivities() {
        List<ActivityController<? extends Activity>> controllers = new ArrayList<>(opened.values());
        Collections.reverse(controllers);
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads included). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Every text the screen shows, one per line. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
