/*
 * Tests the alarm-test screen opened from the device status card, following a run from listening
 * through pass or fail. Each test uses the back end's location record for test_mode and the
 * detector counts, and its alarm records. A TestScheduler replaces RxJava's computation scheduler,
 * so the screen's listening timeout only moves when a test calls triggerActions or advanceTimeBy.
 * openTest installs that hook before tapping the test button, so the timer the screen schedules
 * uses this clock. The @After method resets the hooks so the replacement does not leak into other
 * tests.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.helpers.UserHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.device.DeviceStandIn;

/** An alarm test from the status card, against the back-end and device stand-ins. */
public class AlarmTestJobsTest extends AppTestBase {
    /**
     * Starts at time zero; nothing scheduled on it runs until the test triggers or advances it.
     */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void resetRx() {
        RxJavaHooks.reset();
    }

    @Test
    public void alarmHeardPassesTheTestThenOffersContacts() throws Exception {
        DeviceStandIn device = loginWithOnlineDevice();
        ActivityController<AlarmTestActivity> test = openTest();
        // The user steps away and comes back: one test keeps running.
        test.pause().stop();
        // Stopping the screen turns test mode off on the back end, and resuming must turn it on
        // again.
        waitFor("test mode off", () -> !home().get("test_mode").getAsBoolean());
        test.restart().start().resume();
        // Runs actions already due at the current virtual time, such as work scheduled again on
        // resume.
        clock.triggerActions();
        waitFor("test mode on again", () -> home().get("test_mode").getAsBoolean());

        device.hearAlarm("smoke");
        waitFor("success", () -> texts(test.get()).contains("Smoke alarm test passed!"));
        JsonObject alarm = last(backEnd.getAlarms());
        // The heard alarm is stored as confirmed and already deactivated.
        assertEquals("deactivated", alarm.get("state").getAsString());
        assertEquals("true", alarm.get("confirmed").getAsString());
        assertEquals(1, home().get("smoke_detector_count").getAsInt());
        // Three minutes is past the 121 seconds that fail a run, so this checks the passed test no
        // longer times out.
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        idle();
        assertFalse(texts(test.get()).contains("No alarm was heard."));

        test.get().findViewById(R.id.alarm_test_success_done_button).performClick();
        idle();
        assertTrue(texts(test.get()).contains("Add an emergency contact"));
    }

    @Test
    public void noAlarmInTimeFailsTheTest() throws Exception {
        loginWithOnlineDevice();
        ActivityController<AlarmTestActivity> test = openTest();
        // The timer fires on its own thread, as the computation scheduler's would.
        Thread timer = new Thread(() -> clock.advanceTimeBy(121, TimeUnit.SECONDS));
        timer.start();
        timer.join();
        // The fail screen, and the location marked tested, wait for the main thread.
        assertFalse(new LocationDAO().getLocation(home().get("unique_id").getAsString()).isTested());
        idle();
        String texts = texts(test.get());
        assertTrue(texts, texts.contains("No alarm was heard.") && texts.contains("Try again") && texts.contains("Help"));

        // Try again restarts listening, and a second full timeout brings the fail screen back.
        test.get().findViewById(R.id.alarm_test_fail_again_button).performClick();
        idle();
        assertTrue(texts(test.get()).contains("We are listening."));
        clock.advanceTimeBy(121, TimeUnit.SECONDS);
        idle();
        test.get().findViewById(R.id.alarm_test_fail_done_button).performClick();
        assertTrue(test.get().isFinishing());
        // Destroying the finished screen is what lets test mode go back off.
        test.pause().stop().destroy();
        waitFor("test mode off", () -> !home().get("test_mode").getAsBoolean());
    }

    @Test
    public void onlyTheFirstTestAlarmCountsAndOtherMessagesAreIgnored() throws Exception {
        DeviceStandIn device = loginWithOnlineDevice();
        ActivityController<AlarmTestActivity> test = openTest();
        String channel = UserHelper.getInstance().getCurrentUser().getUpdatesChannel();
        // Two messages reach the user's updates channel, one typed alarm-trigger with an alarm id
        // of none and one with no type; the counts below show neither is counted.
        pubNub.publish(channel, "{\"type\":\"alarm-trigger\",\"data\":{\"sensor_type\":\"smoke\",\"alarm_unique_id\":\"none\"}}");
        pubNub.publish(channel, "{\"data\":{\"sensor_type\":\"smoke\",\"alarm_unique_id\":\"none\"}}");

        device.hearAlarm("co");
        waitFor("success", () -> texts(test.get()).contains("CO alarm test passed!"));
        device.hearAlarm("water");
        // A second alarm after the pass is deactivated, yet its water count stays 0.
        waitFor("second alarm dismissed", () -> "deactivated".equals(last(backEnd.getAlarms()).get("state").getAsString()));
        JsonObject home = home();
        assertEquals(1, home.get("co_detector_count").getAsInt());
        assertEquals(0, home.get("water_alarm_count").getAsInt());
        assertEquals(0, home.get("smoke_detector_count").getAsInt());
    }

    private ActivityController<AlarmTestActivity> openTest() throws Exception {
        Activity status = startApp();
        waitFor("the status card", () -> texts(status).contains("Test your alarms"));
        // Installed before the click, so the screen's timer is scheduled on the test clock rather
        // than a real one.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        status.findViewById(R.id.device_status_content_test_button).performClick();
        ActivityController<AlarmTestActivity> test =
                Robolectric.buildActivity(AlarmTestActivity.class, shadowOf(status).getNextStartedActivity()).setup();
        clock.triggerActions();
        waitFor("test mode on", () -> home().get("test_mode").getAsBoolean());
        assertTrue(texts(test.get()).contains("We are listening."));
        return test;
    }

    private static JsonObject home() {
        // The most recently added location on the back end, which these tests treat as the user's
        // home.
        return last(backEnd.getLocations());
    }

    private static JsonObject last(List<JsonObject> items) {
        // Throws IndexOutOfBoundsException on an empty list.
        return items.get(items.size() - 1);
    }
}
