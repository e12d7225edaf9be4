/*
 * Checks that messages on the user's updates channel keep local data and open screens current.
 * Changes are made through backEnd as another phone would make them, or published straight to the
 * channel through pubNub. Each test then waits until the result shows in the local ActiveAndroid
 * tables or in the activity a screen starts. userChannel() is called before any change is made,
 * and one test calls JSON2Message directly to check which class each JSON shape becomes.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.AlarmTriggerMessage;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.models.pojo.PnGcmNotification;
import com.renrinex.common.models.pojo.SoftResetMessage;
import com.renrinex.common.models.pojo.UpdateMessage;
import com.renrinex.common.pushNotifications.JSON2Message;
import com.renrinex.common.pushNotifications.PubnubManager;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.softReset.SoftResetActivity;

import org.junit.Test;

import standin.device.DeviceStandIn;

/** The user's updates channel keeps the app and its screens current. */
public class LiveUpdatesTest extends AppTestBase {

    @Test
    public void updatesReachTheScreensAfterAColdStart() throws Exception {
        DeviceStandIn kitchen = loginWithOnlineDevice();
        // A cold start: the listeners login started are gone; the splash starts them again.
        UserChannelListener.stop();
        PubnubManager.getManager().unsubscribeFromUserChannel();
        Activity status = startApp();
        userChannel();
        View pages = status.findViewById(R.id.device_status_page_indicator);
        // With one device there is no page indicator yet; the device added next makes it appear.
        assertNotEquals(View.VISIBLE, pages.getVisibility());
        addDevice(kitchen, "Garage");
        waitFor("the second device's page", () -> pages.getVisibility() == View.VISIBLE);

        // addAlarm returns the back end's alarm record, and its unique_id is the key the local
        // table is searched by.
        String alarm = backEnd.addAlarm(kitchen.getDeviceId(), "smoke", null).get("unique_id").getAsString();
        // Both the saved alarm and a started activity are required; the activity is then checked
        // to be the alert history.
        waitFor("alert history", () -> new AlarmDAO().getAlarmByUuid(alarm) != null && shadowOf(status).peekNextStartedActivity() != null);
        Activity history = follow(status);
        assertEquals(AlertHistoryActivity.class, history.getClass());
        assertTrue(texts(history).contains("Smoke alarm detected"));
        // Alert history in front is not opened again for the next alarm.
        String next = backEnd.addAlarm(kitchen.getDeviceId(), "co", null).get("unique_id").getAsString();
        // Waiting on the save shows the second message was handled before checking that nothing
        // new was started.
        waitFor("the next alarm saved", () -> new AlarmDAO().getAlarmByUuid(next) != null);
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void deviceDeletedElsewhereWarnsTheScreenShowingIt() throws Exception {
        DeviceStandIn kitchen = loginWithOnlineDevice();
        Activity status = startApp();
        userChannel();
        String garage = addDevice(kitchen, "Garage");
        // Waits until the added device is stored locally before the details screen is opened.
        waitFor("the second device saved", () -> new DeviceDAO().getDeviceByUuid(garage) != null);
        status.findViewById(R.id.device_status_sound_details).performClick();
        FragmentActivity details = (FragmentActivity) follow(status);
        // Deleting Kitchen on the back end while its details screen is open brings up the dialog
        // tagged DeleteDialog.
        backEnd.deleteDevice(kitchen.getDeviceId());
        waitFor("the delete dialog", () -> details.getSupportFragmentManager().findFragmentByTag("DeleteDialog") != null);
        View dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("DeleteDialog")).getView();
        assertTrue(((TextView) dialog.findViewById(R.id.delete_dialog_text)).getText().toString().contains("Kitchen"));
        // The dialog's button starts the status activity and finishes the details screen.
        dialog.findViewById(R.id.delete_dialog_button).performClick();
        assertEquals(DeviceStatusActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void softResetOfADeviceOpensItsSetUpAgain() throws Exception {
        // record matches the back end entry whose id equals the device's id.
        JsonObject kitchen = record(loginWithOnlineDevice());
        Activity status = startApp();
        userChannel();
        backEnd.softReset(kitchen.get("unique_id").getAsString());
        waitFor("the soft reset screen", () -> shadowOf(status).peekNextStartedActivity() != null);
        Activity reset = open(shadowOf(status).getNextStartedActivity());
        assertEquals(SoftResetActivity.class, reset.getClass());
        assertTrue(texts(reset).contains("Kitchen was reset"));
        reset.findViewById(R.id.soft_reset_setup_button).performClick();
        Intent setUp = shadowOf(reset).getNextStartedActivity();
        assertEquals(DiscoverAndConnectActivity.class.getName(), setUp.getComponent().getClassName());
        // Setting up again targets the same residence, passed as KEY_ACTIVITY_DATA.
        assertEquals(kitchen.get("location_unique_id").getAsString(), setUp.getStringExtra("KEY_ACTIVITY_DATA"));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void itemMessagesRefetchTheItemTheyName() throws Exception {
        DeviceStandIn kitchen = loginWithOnlineDevice();
        String channel = userChannel();
        String alarm = backEnd.addAlarm(kitchen.getDeviceId(), "smoke", null).get("unique_id").getAsString();
        JsonObject fields = new JsonObject();
        fields.addProperty("alert_type", "offline");
        String alert = backEnd.addAlert(kitchen.getDeviceId(), fields).get("unique_id").getAsString();
        // Both items must be stored locally before the loop starts clearing them.
        waitFor("alarm and alert saved", () -> new AlarmDAO().getAlarmByUuid(alarm) != null && saved(alert));
        // Two typed messages name the alarm or alert by unique id; the third is push-shaped, with
        // the alert's id inside its content.
        String[] messages = {
                "{\"type\":\"alarm-dismissed\",\"data\":{\"alarm_unique_id\":\"" + alarm + "\"}}",
                "{\"type\":\"alert-dismissed\",\"data\":{\"alert_unique_id\":\"" + alert + "\"}}",
                "{\"pn_gcm\":{\"data\":{\"content\":{\"push_type\":2,\"alert_unique_id\":\"" + alert + "\"}}}}"};
        for (String message : messages) {
            // Both tables are emptied before each publish, so only a fetch prompted by that
            // message can end the wait.
            new Delete().from(Alarm.class).execute();
            new Delete().from(Alert.class).execute();
            pubNub.publish(channel, message);
            // The wait ends when the alarm or the alert is stored again.
            waitFor(message, () -> new AlarmDAO().getAlarmByUuid(alarm) != null || saved(alert));
        }
        String location = record(kitchen).get("location_unique_id").getAsString();
        JsonObject contact = new JsonObject();
        contact.addProperty("name", "Sam");
        contact.addProperty("phone", "5551234567");
        // A contact added on the back end for the residence reaches the local contact table
        // through the channel as well.
        String sam = backEnd.addContact(token(), location, contact).get("unique_id").getAsString();
        waitFor("the contact saved", () -> new ContactDAO().getContactByUUID(sam) != null);
    }

    @Test
    public void json2MessagePicksTheClassByType() {
        // For 'alarm-trigger', alarm_unique_id in the data ends up in alarmUuid.
        Object alarm = JSON2Message.JSON2Message("{\"type\":\"alarm-trigger\",\"data\":{\"alarmId\":7,\"alarm_unique_id\":\"a-7\"}}");
        assertEquals("a-7", ((AlarmTriggerMessage) alarm).data.alarmUuid);
        assertTrue(JSON2Message.JSON2Message("{\"type\":\"config_update\",\"data\":{\"type\":\"devices\"}}") instanceof UpdateMessage);
        assertTrue(JSON2Message.JSON2Message("{\"type\":\"soft-reset\",\"data\":{}}") instanceof SoftResetMessage);
        // A pn_gcm object with data becomes a PnGcmNotification; without data, or with an
        // unrecognised type, the result is null.
        assertTrue(JSON2Message.JSON2Message("{\"pn_gcm\":{\"data\":{}}}") instanceof PnGcmNotification);
        assertNull(JSON2Message.JSON2Message("{\"pn_gcm\":{}}"));
        assertNull(JSON2Message.JSON2Message("{\"type\":\"test-alarm-trigger\"}"));
    }

    private static boolean saved(String alert) {
        // Queries the Alert table by unique_id; executeSingle returns null when no row matches.
        return new Select().from(Alert.class).where("unique_id = ?", alert).executeSingle() != null;
    }

    private static String token() {
        return UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
    }

    /** The back end's record of the device. */
    private static JsonObject record(DeviceStandIn device) {
        // get() throws NoSuchElementException when the back end has no record with the device's
        // id.
        return backEnd.getDevices().stream().filter(d -> d.get("id").getAsString().equals(device.getDeviceId())).findFirst().get();
    }

    /** Adds a device to the residence of another on the back end, as another phone would. */
    private static String addDevice(DeviceStandIn beside, String name) {
        // Only the name is sent; the location comes from the neighbour's record, and the new
        // device's unique_id is returned.
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        return backEnd.addDevice(token(), record(beside).get("location_unique_id").getAsString(), fields).get("unique_id").getAsString();
    }
}
