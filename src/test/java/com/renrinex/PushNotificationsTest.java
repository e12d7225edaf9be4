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

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.renrinex.alertHistory.AlertHistoryActivity;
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

/** J36: a push while the app is in the background shows a notification that opens the app at its item. */
public class PushNotificationsTest extends AppTestBase {
    private DeviceStandIn device;
    private String channel;

    @Test
    public void alarmPushInBackgroundOpensAlertHistoryToDismissIt() throws Exception {
        startRegisteredApp();
        leaveApp();
        String alarm = backEnd.addAlarm(device.getDeviceId(), "smoke", null).get("unique_id").getAsString();
        waitFor("the alarm saved", () -> new AlarmDAO().getAlarmByUuid(alarm) != null);
        pubNub.publish(channel, push("Smoke alarm in Kitchen", 1, "alarm_unique_id", alarm, null));
        Notification shown = notification();
        assertEquals("Smoke alarm in Kitchen", shadowOf(shown).getContentText());
        assertEquals("Dismiss", shown.actions[0].title);
        assertEquals("Listen", shown.actions[1].title);

        FragmentActivity history = tap(shown.actions[0].actionIntent);
        assertEquals(0, notifications().getActiveNotifications().length);
        history.getSupportFragmentManager().findFragmentByTag("DismissAlarmDialog").getView()
                .findViewById(R.id.dismiss_alarm_yes_button).performClick();
        waitFor("the alarm dismissed", () -> stored(backEnd.getAlarms(), alarm).get("state").getAsString().equals("deactivated"));
    }

    @Test
    public void onlyABackgroundAppNotifiesAndThresholdAlertsOpenTheirItem() throws Exception {
        startRegisteredApp();
        JsonObject fields = new JsonObject();
        fields.addProperty("alert_type", "above_threshold");
        fields.addProperty("sensor_type", "Temperature");
        fields.addProperty("message", "Kitchen has detected a temperature level above 80.");
        String alert = backEnd.addAlert(device.getDeviceId(), fields).get("unique_id").getAsString();
        String threshold = push("Kitchen is too warm", 2, "alert_unique_id", alert, "above_threshold");
        pubNub.publish(channel, threshold);
        idle();
        assertEquals(0, notifications().getActiveNotifications().length);

        leaveApp();
        pubNub.publish(channel, push("Kitchen is offline", 2, "alert_unique_id", alert, "offline"));
        pubNub.publish(channel, threshold);
        waitFor("two notifications", () -> notifications().getActiveNotifications().length == 2);
        Notification offline = notification("Kitchen is offline"), warm = notification("Kitchen is too warm");
        assertNull(offline.actions);
        assertFalse(shadowOf(offline.contentIntent).getSavedIntent().hasExtra(AlertHistoryActivity.ALERT_ITEM_UUID));
        assertEquals("View", warm.actions[1].title);
        waitFor("the alert saved", () -> new Select().from(Alert.class).where("unique_id = ?", alert).executeSingle() != null);
        assertFalse(texts(tap(warm.actions[1].actionIntent)).contains("Dismissing alert"));
        assertTrue(texts(tap(warm.actions[0].actionIntent)).contains("Dismissing alert"));
        waitFor("the alert dismissed", () -> stored(backEnd.getAlerts(), alert).has("dismissed_at"));
    }

    @Test
    public void comingBackWithAnActiveAlarmOpensAlertHistory() throws Exception {
        device = loginWithOnlineDevice();
        Activity status = startApp();
        userChannel();
        leaveApp();
        String alarm = backEnd.addAlarm(device.getDeviceId(), "smoke", null).get("unique_id").getAsString();
        waitFor("the alarm saved", () -> new AlarmDAO().getAlarmByUuid(alarm) != null);
        assertNull(shadowOf(status).getNextStartedActivity());
        controllers.get(status).restart().resume();
        assertEquals(AlertHistoryActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    private void startRegisteredApp() throws Exception {
        device = loginWithOnlineDevice();
        startApp();
        channel = userChannel();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitFor("push registration", () -> pubNub.getPushRegistrations().values().stream().anyMatch(c -> c.contains(channel)));
    }

    /** The user leaves the app: none of its screens is in front. */
    private void leaveApp() {
        controllers.values().forEach(c -> c.pause().stop());
    }

    private static String push(String summary, int type, String idName, String id, String alertType) {
        JsonObject content = new JsonObject();
        content.addProperty("push_type", type);
        content.addProperty(idName, id);
        content.addProperty("alert_type", alertType);
        JsonObject data = new JsonObject();
        data.addProperty("summary", summary);
        data.add("content", content);
        JsonObject gcm = new JsonObject();
        gcm.add("data", data);
        JsonObject message = new JsonObject();
        message.add("pn_gcm", gcm);
        return message.toString();
    }

    private static JsonObject stored(List<JsonObject> items, String uuid) {
        return items.stream().filter(o -> uuid.equals(o.get("unique_id").getAsString())).findFirst().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() throws Exception {
        waitFor("a notification", () -> notifications().getActiveNotifications().length > 0);
        return notifications().getActiveNotifications()[0].getNotification();
    }

    private static Notification notification(String text) {
        return Arrays.stream(notifications().getActiveNotifications()).map(StatusBarNotification::getNotification)
                .filter(n -> text.equals(shadowOf(n).getContentText())).findFirst().get();
    }

    /** Taps a notification's intent: the splash it opens hands the item on to alert history, in front. */
    private FragmentActivity tap(PendingIntent tapped) throws Exception {
        tapped.send();
        Activity splash = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(SplashScreenActivity.class, splash.getClass());
        Activity history = open(shadowOf(splash).getNextStartedActivity());
        assertEquals(AlertHistoryActivity.class, history.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (FragmentActivity) history;
    }
}
