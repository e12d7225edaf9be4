package com.renrinex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.pushNotifications.PubnubManager;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.splashScreen.SplashScreenActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import standin.DeviceLink;
import standin.backend.BackEndStandIn;
import standin.device.DeviceStandIn;
import standin.pubnub.GcmPushStandIn;
import standin.pubnub.PubNubNetworkStandIn;

/**
 * Base of the job tests: the back-end and PubNub network stand-ins on loopback (one each per test
 * JVM, since the app reads their addresses once), the app's process-wide singletons reset for each test, and helpers that start
 * the app and follow it from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are static, so they live across tests in the JVM. Their data carries over between
     * tests.
     */
    protected static BackEndStandIn backEnd;
    protected static PubNubNetworkStandIn pubNub;
    /**
     * Counts across the whole JVM, so every account email is new to the back end that all tests
     * share.
     */
    private static final AtomicInteger users = new AtomicInteger();
    private ExecutorService io;
    /** The controller of each activity the app was run through, to drive its lifecycle. */
    protected final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void setUpStandInsAndApp() throws Exception {
        // Started only once. The system properties are set right after each start, before any app
        // code can read the addresses.
        if (backEnd == null) {
            pubNub = new PubNubNetworkStandIn().start();
            System.setProperty("renrinex.pubnub.origin", pubNub.getOrigin());
            backEnd = new BackEndStandIn().start();
            System.setProperty("renrinex.rest.url", backEnd.getBaseUrl());
            // Publications from the back end reach the app through the PubNub network, and pushes
            // go through GcmPushStandIn.
            backEnd.setPublisher(pubNub::publish);
            pubNub.setPushDelivery(new GcmPushStandIn());
        }
        // The back end outlives each test, so these two settings are put back before every test.
        backEnd.refuse();
        backEnd.failNextFile(null);
        // ButterKnife turns its clicks back on in a post that a test ending at once never runs.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // The field is static, hence the null target.
        clicks.set(null, true);
        // Robolectric makes a new application per test but keeps the static singletons.
        setField(UserHelper.getInstance(), "currentUser", null);
        // Otherwise the singleton would keep the preferences of an earlier test's application.
        setField(PreferencesManager.getInstance(), "prefs",
                RuntimeEnvironment.getApplication().getSharedPreferences("leeo_prefs", Context.MODE_PRIVATE));
        // Stopped before the listener map and the GCM token are cleared, so that no listener from
        // the last test is left running.
        UserChannelListener.stop();
        setField(PubnubManager.getManager(), "gcmToken", null);
        ((Map<?, ?>) getStatic(UserChannelListener.class, "listenersMap")).clear();
        // The app's background work runs on this test's own pool, drained after the test, so none
        // of it (an update fetch still running, say) writes into the next test's database.
        io = Executors.newCachedThreadPool();
        // Every request the app makes for the Rx io scheduler is answered with this test's pool.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io));
    }

    @After
    public void drainBackgroundWork() throws InterruptedException {
        // The listener is stopped first so that its long poll ends, letting the pool drain. Work
        // still running after 10 s is not waited for. The hooks are reset so that later tests get
        // the default schedulers.
        UserChannelListener.stop();
        io.shutdown();
        io.awaitTermination(10, TimeUnit.SECONDS);
        RxJavaHooks.reset();
    }

    /** Closes the screens the test opened, so that none keeps working into the next test. */
    @After
    public void closeScreens() {
        // JUnit does not fix the order of this method relative to drainBackgroundWork.
        controllers.values().forEach(ActivityController::close);
    }

    /** A new account on the back end: {email, password, token, ...}. */
    protected JsonObject newAccount() {
        String email = "user" + users.incrementAndGet() + "@example.com";
        JsonObject user = backEnd.addUser(email, "secret123", "Pat Example");
        user.addProperty("password", "secret123");
        return user;
    }

    /** Logs the account in through the app's own login path, as the login screen does. */
    protected static void login(JsonObject account) throws Exception {
        // An array so that the callback can set the flag. waitFor polls the flag while idling the
        // main looper.
        final boolean[] done = {false};
        UserHelper.getInstance().login(account.get("email").getAsString(), account.get("password").getAsString(),
                new UserHelper.AuthCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        throw new AssertionError(errorMessage);
                    }
                });
        waitFor("login", () -> done[0]);
    }

    /**
     * A logged-in user whose residence "Home" holds the device "Kitchen", which is online on its
     * PubNub channel and reports to the back end (DeviceLink); returns that device.
     */
    protected DeviceStandIn loginWithOnlineDevice() throws Exception {
        return loginWithOnlineDevices(device("Kitchen", "1.0-1"))[0];
    }

    /** A device's fields for the back end. */
    protected static JsonObject device(String name, String softwareVersion) {
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        fields.addProperty("software_version", softwareVersion);
        return fields;
    }

    /** As loginWithOnlineDevice, with one online device in "Home" per fields given (name, software_version...). */
    protected DeviceStandIn[] loginWithOnlineDevices(JsonObject... devices) throws Exception {
        JsonObject account = newAccount();
        String token = account.get("token").getAsString();
        JsonObject location = new JsonObject();
        location.addProperty("name", "Home");
        location.addProperty("residence_type", "House");
        location = backEnd.addLocation(token, location);
        DeviceStandIn[] standIns = new DeviceStandIn[devices.length];
        for (int i = 0; i < devices.length; i++) {
            JsonObject device = backEnd.addDevice(token, location.get("unique_id").getAsString(), devices[i]);
            // The MAC and serial number come from the index: the first device gets 55 and SN-0001,
            // the next 56 and SN-0002. Every device is online before login.
            standIns[i] = new DeviceStandIn("00:11:22:33:44:" + (55 + i), "SN-000" + (i + 1)).setPubNub(pubNub).setUpOnline(
                    device.get("channel").getAsString(), device.get("id").getAsString(), device.get("device_token").getAsString())
                    .setListener(new DeviceLink(backEnd));
        }
        login(account);
        return standIns;
    }

    /** The logged-in user's updates channel, once the app's long poll on it waits for messages. */
    protected static String userChannel() throws Exception {
        String channel = UserHelper.getInstance().getCurrentUser().getUpdatesChannel();
        // Returns only once the app is listening, so that whatever a test publishes next is not
        // sent before the app subscribes.
        waitFor("the app's subscription to " + channel, () -> pubNub.isSubscribed(channel));
        return channel;
    }

    /** Starts the app from its launcher and follows the screens it opens; returns the last one. */
    protected Activity startApp() {
        return follow(launch(Robolectric.buildActivity(SplashScreenActivity.class)));
    }

    /** Opens each activity that the given one started, in turn, and returns the last. */
    protected Activity follow(Activity activity) {
        idle();
        Intent next;
        // Each screen started in turn is opened, and the loop ends at the first screen that starts
        // no other. Idling after each launch runs its posted start-up work.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(Robolectric.buildActivity(activityClass(next), next));
            idle();
        }
        return activity;
    }

    /** Opens the screen an intent names, as the system would. */
    protected Activity open(Intent intent) {
        return launch(Robolectric.buildActivity(activityClass(intent), intent));
    }

    private Activity launch(ActivityController<? extends Activity> controller) {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // that closeScreens can end it.
        controllers.put(controller.setup().get(), controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component; getComponent() is null for an implicit intent.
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
        // The deadline is 30 s. Each round idles the main looper first, so callbacks posted from
        // other threads get to run, then sleeps for 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Types into a field as the user does: focus it, then enter the text. */
    protected static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Focus comes first, so validators that act on focus see this field as the current one.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** The shown text view, below the given one, whose text is exactly that, or null. */
    protected static View find(View view, String text) {
        // A hidden view hides its children as well. The search is depth first and returns the
        // first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        // Empty texts are skipped, so blank views add no lines.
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
        // Only the runtime class is searched. A field declared in a superclass throws
        // NoSuchFieldException.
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
