package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.alertHistory.AlertHistoryItem;
import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.pushNotifications.RegistrationIntentService;
import com.renrinex.splashScreen.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.device.DeviceStandIn;

/** A push the back end sends while the app is in the background shows a notification that opens the app at its item. */
public class PushNotificationsTest extends AppTestBase {
    /**
     * Set by startRegisteredApp or by the third test; alert() needs it, so it must be set before
     * any alert is raised.
     */
    private DeviceStandIn device;
    /**
     * The user's updates channel; startRegisteredApp waits until a push registration holds it.
     */
    private String channel;

    @Test
    public void alarmTheDeviceHearsInBackgroundNotifiesAndOpensAlertHistoryOnIt() throws Exception {
        startRegisteredApp();
        leaveApp();
        device.hearAlarm("smoke");
        Notification shown = notification();
        List<JsonObject> alarms = backEnd.getAlarms();
        // The last alarm the back end stores is taken as the one the device just heard, since the
        // test raises only this one.
        String alarm = alarms.get(alarms.size() - 1).get("unique_id").getAsString();
        // The push summary joins the device's name and the sensor type, so the device here is
        // named Kitchen.
        assertEquals("Kitchen heard a smoke alarm", shadowOf(shown).getContentText());
        assertEquals("Dismiss", shown.actions[0].title);
        assertEquals("Listen", shown.actions[1].title);
        // Waits until the app has stored the alarm locally, so that alert history can find the
        // uuid that the tap hands it.
        waitFor("the alarm saved", () -> new AlarmDAO().getAlarmByUuid(alarm) != null);

        // A tap on the body opens history at the alarm with its row expanded, and the dismiss
        // dialog must not appear.
        FragmentActivity history = tap(shown.contentIntent);
        assertEquals(alarm, history.getIntent().getStringExtra(AlertHistoryActivity.ALERT_ITEM_UUID));
        ListView list = history.findViewById(R.id.alert_history_content_recycler_view);
        assertTrue(((AlertHistoryItem) list.getAdapter().getItem(0)).isExpanded());
        assertNull(history.getSupportFragmentManager().findFragmentByTag("DismissAlarmDialog"));

        // The first action (Dismiss) opens the same screen, but this time with the dismiss dialog,
        // whose yes button makes the back end set the alarm's state to deactivated.
        history = tap(shown.actions[0].actionIntent);
        history.getSupportFragmentManager().findFragmentByTag("DismissAlarmDialog").getView()
                .findViewById(R.id.dismiss_alarm_yes_button).performClick();
        waitFor("the alarm dismissed", () -> stored(backEnd.getAlarms(), alarm).get("state").getAsString().equals("deactivated"));
    }

    @Test
    public void onlyABackgroundAppNotifiesAndThresholdAlertsOpenTheirItem() throws Exception {
        startRegisteredApp();
        alert("above_threshold", "Temperature", "Kitchen has detected a temperature level above 80.");
        // Runs the main looper's queued work, so a notification the app wrongly posted would
        // already show here.
        idle();
        assertEquals(0, notifications().getActiveNotifications().length);

        leaveApp();
        // This alert has no sensor type and no message, so its text falls back to the device name
        // and alert type ("Kitchen is offline").
        alert("offline", null, null);
        String alert = alert("above_threshold", "Temperature", "Kitchen has detected a temperature level above 85.");
        waitFor("two notifications", () -> notifications().getActiveNotifications().length == 2);
        Notification offline = notification("Kitchen is offline"), warm = notification("Kitchen has detected a temperature level above 85.");
        // An offline alert has no actions, and its tap intent carries no item uuid, so it opens
        // history without focusing a row.
        assertNull(offline.actions);
        assertFalse(shadowOf(offline.contentIntent).getSavedIntent().hasExtra(AlertHistoryActivity.ALERT_ITEM_UUID));
        assertEquals("View", warm.actions[1].title);
        // Waits until the app's local Alert table holds the row, so the taps below find the alert.
        waitFor("the alert saved", () -> new Select().from(Alert.class).where("unique_id = ?", alert).executeSingle() != null);
        // "View" (the second action) only opens the item, while the first action opens it with the
        // dismissing notice and then sets dismissed_at on the back end.
        assertFalse(texts(tap(warm.actions[1].actionIntent)).contains("Dismissing alert"));
        assertTrue(texts(tap(warm.actions[0].actionIntent)).contains("Dismissing alert"));
        waitFor("the alert dismissed", () -> stored(backEnd.getAlerts(), alert).has("dismissed_at"));
    }

    @Test
    public void comingBackWithAnActiveAlarmOpensAlertHistory() throws Exception {
        device = loginWithOnlineDevice();
        Activity status = startApp();
        // Only the channel is read here; no push registration runs, so the alarm reaches the app
        // while its screen is stopped.
        userChannel();
        leaveApp();
        String alarm = backEnd.addAlarm(device.getDeviceId(), "smoke", null).get("unique_id").getAsString();
        waitFor("the alarm saved", () -> new AlarmDAO().getAlarmByUuid(alarm) != null);
        // While the screen is stopped, nothing starts, and the check comes only after the alarm is
        // saved locally.
        assertNull(shadowOf(status).getNextStartedActivity());
        // Bringing device status back to the front with an active alarm stored is what starts
        // alert history.
        controllers.get(status).restart().resume();
        assertEquals(AlertHistoryActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    private void startRegisteredApp() throws Exception {
        device = loginWithOnlineDevice();
        startApp();
        channel = userChannel();
        // Robolectric records the service the app asked to start but does not run it; it is taken
        // here and run by hand below.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        // Passes once any registration's channels include the user's channel.
        waitFor("push registration", () -> pubNub.getPushRegistrations().values().stream().anyMatch(c -> c.contains(channel)));
    }

    /** The user leaves the app: none of its screens is in front. */
    private void leaveApp() {
        // Pauses and then stops every screen the test started, so the app counts as being in the
        // background.
        controllers.values().forEach(c -> c.pause().stop());
    }

    /** An alert the back end records on the device; returns its unique id. */
    private String alert(String type, String sensorType, String message) {
        JsonObject fields = new JsonObject();
        fields.addProperty("alert_type", type);
        fields.addProperty("sensor_type", sensorType);
        fields.addProperty("message", message);
        // Raised on the shared device, so device must already be set; the new alert's unique id is
        // returned.
        return backEnd.addAlert(device.getDeviceId(), fields).get("unique_id").getAsString();
    }

    private static JsonObject stored(List<JsonObject> items, String uuid) {
        // Throws NoSuchElementException when no stored item has that uuid.
        return items.stream().filter(o -> uuid.equals(o.get("unique_id").getAsString())).findFirst().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() throws Exception {
        waitFor("a notification", () -> notifications().getActiveNotifications().length > 0);
        // Takes the first active notification; the caller expects only one to be showing.
        return notifications().getActiveNotifications()[0].getNotification();
    }

    private static Notification notification(String text) {
        // Matches on content text exactly; throws if no active notification has that text.
        return Arrays.stream(notifications().getActiveNotifications()).map(StatusBarNotification::getNotification)
                .filter(n -> text.equals(shadowOf(n).getContentText())).findFirst().get();
    }

    /** Taps a notification's intent: the splash it opens hands the item on to alert history, in front. */
    private FragmentActivity tap(PendingIntent tapped) throws Exception {
        // Under Robolectric, sending the pending intent records its activity start on the
        // application, where the next line picks it up.
        tapped.send();
        Activity splash = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(SplashScreenActivity.class, splash.getClass());
        Activity history = open(shadowOf(splash).getNextStartedActivity());
        assertEquals(AlertHistoryActivity.class, history.getClass());
        // Runs posted work due within half a second on the main looper's clock, so history has
        // settled (row expanded, dialog shown) before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (FragmentActivity) history;
    }
}
