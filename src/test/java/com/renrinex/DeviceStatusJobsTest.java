/*
 * Drives the device status screen end to end under Robolectric. Each test logs in with online
 * devices, starts the app and waits on texts of the page the pager shows. Timers run on a
 * TestClock that is installed before each test and removed after it, so the await helpers move
 * time forward themselves before every check. Readings come from DeviceStandIn objects whose
 * values and answering the tests change mid-run. Alarms, alerts, soft resets and device records
 * are set or read through backEnd, and moves to other screens are checked through the intents the
 * status activity starts.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.deviceStatus.fragments.WelcomeContentHelper;
import com.renrinex.deviceStatus.pages.DeviceFragmentAdapter;
import com.renrinex.deviceStatus.statusHint.HintDialog;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.menu.DeviceMenuActivity;
import com.renrinex.residenceSelection.ResidenceSelectionActivity;
import com.renrinex.softReset.SoftResetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.device.DeviceStandIn;

/** Device status, welcome back, sensing intro, tips, update and factory reset, soft reset. */
public class DeviceStatusJobsTest extends AppTestBase {
    /**
     * Status sentence the first device's page shows once its first readings arrive; several tests
     * wait for it before acting.
     */
    private static final String CONTENT_TEXT = "Kitchen is cool with no active alarms.";
    /**
     * One clock per test instance; it is installed before every test so app timers follow
     * clock.advance rather than real time.
     */
    private final TestClock clock = new TestClock();

    @Before
    public void timersOnTestClock() {
        clock.install();
    }

    @After
    public void realTimers() {
        // JUnit runs this even when the test fails, so later tests always get real timers back.
        TestClock.uninstall();
    }

    /** Lets the test clock run, a second a step, until the condition holds. */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        // One second a step suits most waits; the update tests use the three-argument form for
        // longer steps.
        await(what, 1, condition);
    }

    private void await(String what, int secondsAStep, Callable<Boolean> condition) throws Exception {
        // The clock moves before each check, so a condition driven by a timer can become true
        // between two calls; with 60 seconds a step, n checks cover n minutes of app time.
        waitFor(what, () -> {
            clock.advance(secondsAStep);
            return condition.call();
        });
    }

    private static ViewPager pager(Activity status) {
        // Pager with one page per device; swiping it changes which device the page helpers read.
        return status.findViewById(R.id.device_status_fragment_container);
    }

    /** A view of the device page the user sees. */
    private static <T extends View> T onPage(Activity status, int id) {
        // Looks inside the adapter's currently visible fragment rather than the whole activity, so
        // the view found belongs to the device page on screen.
        return ((DeviceFragmentAdapter) pager(status).getAdapter()).getCurrentVisibleFragment().getView().findViewById(id);
    }

    private static String pageText(Activity status, int id) {
        // A ClassCastException results if the id is not a TextView.
        return ((TextView) onPage(status, id)).getText().toString();
    }

    private static String uniqueId(DeviceStandIn device) {
        // Finds the back end record whose channel matches the device and returns its unique_id;
        // get() throws NoSuchElementException when no record has that channel.
        return backEnd.getDevices().stream().filter(d -> d.get("channel").getAsString().equals(device.getChannel()))
                .findFirst().get().get("unique_id").getAsString();
    }

    @Test
    public void statusShowsEachDevicesReadingsAndState() throws Exception {
        // Two devices give two pages, which is why the page indicator is expected visible below.
        DeviceStandIn[] devices = loginWithOnlineDevices(device("Kitchen", "1.0-1"), device("Bedroom", "1.0-1"));
        // Bedroom reads 30 °C and 85 %: 30 × 9/5 + 32 = 86 °F, and 85 is past the 80 % very-humid
        // bound, giving the 'warm and very humid' text checked after the swipe.
        devices[1].setReadings(30f, 85f);
        Activity status = startApp();
        await("Kitchen's readings", () -> pageText(status, R.id.device_status_content_text).equals(CONTENT_TEXT));
        assertEquals("71", pageText(status, R.id.device_status_current_temp));
        assertEquals("45", pageText(status, R.id.device_status_current_humid));
        assertEquals(View.VISIBLE, status.findViewById(R.id.device_status_page_indicator).getVisibility());

        // A fake drag left by 60 % of the pager width passes the halfway point, so the pager
        // settles on page 1, Bedroom.
        pager(status).beginFakeDrag();
        pager(status).fakeDragBy(-0.6f * pager(status).getWidth());
        pager(status).endFakeDrag();
        // One second lets the pager's settle animation finish before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager(status).getCurrentItem());
        assertEquals("Bedroom", ((TextView) status.findViewById(R.id.device_status_header_device_name)).getText().toString());
        // Humidity is the field waited on; the temperature and text asserted next come from the
        // same update.
        await("Bedroom's readings", () -> pageText(status, R.id.device_status_current_humid).equals("85"));
        assertEquals("86", pageText(status, R.id.device_status_current_temp));
        assertEquals("Bedroom is warm and very humid with no active alarms.", pageText(status, R.id.device_status_content_text));

        // An alarm Kitchen heard counts for the residence; an alert turns the header's icon red.
        backEnd.addAlarm(uniqueId(devices[0]), "smoke", null);
        JsonObject alert = new JsonObject();
        alert.addProperty("sensor_type", "Humidity");
        backEnd.addAlert(uniqueId(devices[1]), alert);
        await("the alarm counted", () -> pageText(status, R.id.device_status_content_text).endsWith("with 1 active alarm."));
        ImageView alerts = status.findViewById(R.id.device_status_header_right_menu);
        // getCreatedFromResId tells which drawable resource the header icon was loaded from.
        assertEquals(R.drawable.alert_icon_exclamation_red, shadowOf(alerts.getDrawable()).getCreatedFromResId());

        // New values are set before the tap so the refresh it starts brings them: 25 °C shows as
        // 77 °F.
        devices[1].setReadings(25f, 50f);
        onPage(status, R.id.device_status_device_image).performClick();
        // The tap clears the shown readings at once, so the waiting text is asserted without
        // advancing the clock.
        assertEquals("Waiting for readings from your device…", pageText(status, R.id.device_status_content_text));
        await("refreshed readings", () -> pageText(status, R.id.device_status_current_temp).equals("77"));

        // With the device silent, polls go unanswered: the text turns to waiting first and, after
        // more missed polls, to disconnected, the order these two awaits need.
        devices[1].setAnswering(false);
        await("waiting", () -> pageText(status, R.id.device_status_content_text).startsWith("Waiting for readings"));
        await("disconnected", () -> pageText(status, R.id.device_status_content_text).startsWith("Bedroom is disconnected."));
    }

    /** The user leaves the app, is away so long (the welcome time is set back by it), and comes back. */
    private static void leaveAndComeBack(Activity status, long awayMillis) {
        // The lifecycle calls are made by hand in the order Android uses for leaving and
        // returning: pause and stop, then restart, start and resume.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(status);
        app.callActivityOnStop(status);
        PreferencesManager prefs = PreferencesManager.getInstance();
        // Moving the stored last-shown time back by awayMillis makes it look as if that long
        // passed while stopped, without touching the clock.
        prefs.setWelcomeLastShownAt(prefs.getWelcomeLastShownAt() - awayMillis);
        app.callActivityOnRestart(status);
        app.callActivityOnStart(status);
        app.callActivityOnResume(status);
        idle();
    }

    @Test
    public void welcomeBackAfterFifteenMinutesAway() throws Exception {
        loginWithOnlineDevice();
        Activity status = startApp();
        await("status", () -> pageText(status, R.id.device_status_content_text).equals(CONTENT_TEXT));
        // One minute away is below the welcome threshold, so no welcome appears.
        leaveAndComeBack(status, 60 * 1000);
        assertFalse(texts(status).contains("Welcome back!"));
        // Setting the time back by MIN_TIME_TO_SHOW is enough to bring the welcome.
        leaveAndComeBack(status, WelcomeContentHelper.MIN_TIME_TO_SHOW);
        assertTrue(texts(status).contains("Welcome back!"));
        // The welcome is temporary: time is advanced until it gives way to the normal status
        // sentence.
        await("status", () -> !texts(status).contains("Welcome back!") && texts(status).contains(CONTENT_TEXT));
    }

    @Test
    public void sensingIntroThenStatus() throws Exception {
        loginWithOnlineDevice();
        // The flag is saved on the local record before the app starts, so the status screen finds
        // it on first load.
        Device device = new DeviceDAO().getAllDevices().get(0);
        device.setShowSensing(true);
        device.save();
        Activity status = startApp();
        // The four intro messages are awaited in this order, each in turn, with one check per
        // second of app time.
        for (String step : new String[]{"Sensing temperature and humidity…", "That's the climate where your device is right now.", "Listening for smoke, CO and water alarms…", "All set!"}) {
            await(step, () -> texts(status).contains(step));
        }
        await("status", () -> texts(status).contains(CONTENT_TEXT));
        // Finishing the intro clears the flag in the database, so a fresh DAO read sees false.
        assertFalse(new DeviceDAO().getAllDevices().get(0).isShowSensing());
    }

    @Test
    public void tipsPager() throws Exception {
        loginWithOnlineDevice();
        Activity status = startApp();
        // The tips dialog is shown directly through the activity's fragment manager.
        new HintDialog().show(((FragmentActivity) status).getSupportFragmentManager());
        idle();
        Dialog tips = ShadowDialog.getLatestDialog();
        ViewPager pages = tips.findViewById(R.id.hint_dialog_content_fragment_container);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals("Swipe left or right to move between your devices.", ((TextView) tips.findViewById(R.id.hint_content_text)).getText().toString());
        // The page counter is two views; joining their texts with '/' gives '1 / 4', so the
        // current-page text carries a trailing space, as the '2 ' after Next also shows.
        assertEquals("1 / 4", ((TextView) tips.findViewById(R.id.hint_dialog_current_page)).getText() + "/"
                + ((TextView) tips.findViewById(R.id.hint_dialog_max_page)).getText());
        tips.findViewById(R.id.hint_dialog_next_button).performClick();
        // One second lets the page change finish before the counter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 ", ((TextView) tips.findViewById(R.id.hint_dialog_current_page)).getText().toString());
        tips.findViewById(R.id.hint_dialog_close_button).performClick();
        idle();
        assertFalse(tips.isShowing());
    }

    @Test
    public void updateProgressUntilTheDeviceReportsItsVersion() throws Exception {
        // The device starts with no software version on record and does not answer, so the screen
        // shows update progress.
        DeviceStandIn device = loginWithOnlineDevices(device("Kitchen", null))[0];
        device.setAnswering(false);
        Activity status = startApp();
        await("update", () -> texts(status).contains("Updating your device\nYour device is installing an update."));
        device.setAnswering(true);
        await("success", () -> texts(status).contains("Update complete"));
        // Once the device answers, its reported version is written to the local record.
        assertEquals("1.0-1", new DeviceDAO().getAllDevices().get(0).getSoftwareVersion());
        // The assertion inside the check fails the test at once if update text is still present on
        // any step of the wait for the intro.
        await("sensing intro", () -> {
            assertFalse(texts(status).contains("Updating your device"));
            return texts(status).contains("Sensing temperature and humidity…");
        });
    }

    @Test
    public void failedUpdateLeadsToFactoryResetWhichDeletesTheDevice() throws Exception {
        DeviceStandIn device = loginWithOnlineDevices(device("Kitchen", null))[0];
        device.setAnswering(false);
        Activity status = startApp();
        for (String button : new String[]{"Retry", "Continue"}) {
            // Sixty seconds a step lets each update attempt time out within a few checks; Retry
            // comes first, then Continue, both on the same action button with a new label.
            await(button, 60, () -> texts(status).contains(button));
            onPage(status, R.id.action_button).performClick();
            idle();
        }
        // After Continue the page offers to set the device up again; tapping it deletes the
        // device.
        assertTrue(texts(status).contains("Set up the device again"));
        onPage(status, R.id.action_button).performClick();
        // Deleting goes through the back end, so the wait is for the menu activity to be started.
        waitFor("menu", () -> shadowOf(status).peekNextStartedActivity() != null);
        assertEquals(DeviceMenuActivity.class.getName(), shadowOf(status).peekNextStartedActivity().getComponent().getClassName());
        // The device is gone both from the back end and from the local table.
        assertTrue(backEnd.getDevices().stream().noneMatch(d -> d.get("channel").getAsString().equals(device.getChannel())));
        assertTrue(new DeviceDAO().getAllDevices().isEmpty());
        assertEquals(ResidenceSelectionActivity.class, follow(status).getClass());
    }

    @Test
    public void resetMessageOpensSoftResetScreen() throws Exception {
        // uniqueId looks up the back end record by the device's channel.
        String uniqueId = uniqueId(loginWithOnlineDevice());
        Activity status = startApp();
        // A soft reset on the back end reaches the open status screen, which starts the soft reset
        // activity.
        backEnd.softReset(uniqueId);
        waitFor("soft reset screen", () -> shadowOf(status).peekNextStartedActivity() != null);
        Activity reset = follow(status);
        assertEquals(SoftResetActivity.class, reset.getClass());
        assertTrue(texts(reset).startsWith("Kitchen was reset and is no longer connected."));
        reset.findViewById(R.id.soft_reset_setup_button).performClick();
        Intent setup = shadowOf(reset).getNextStartedActivity();
        assertEquals(DiscoverAndConnectActivity.class.getName(), setup.getComponent().getClassName());
        // The setup screen gets the residence's unique id as KEY_ACTIVITY_DATA, read here from the
        // local record, which is still present.
        assertEquals(new DeviceDAO().getAllDevices().get(0).getLocationUniqueId(), setup.getStringExtra("KEY_ACTIVITY_DATA"));
        // The reset screen finishes itself once setup is started.
        assertTrue(reset.isFinishing());
    }
}
