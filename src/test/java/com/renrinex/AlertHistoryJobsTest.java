/*
 * Drives the whole app through its alert history screen: each test logs in with one online device,
 * starts the app from its launcher, makes the device report a reading or hear an alarm, then
 * clicks through screens and checks both what the user sees and what the back end stored. History
 * opens in two ways: from the status header after a temperature alert, or by the app itself after
 * an alarm. The helpers at the end read rows, dialog texts and the loading message back as plain
 * strings. Private fields of the waveform view are read by reflection to reach its sample buffer
 * and media player.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrinex.common.dao.AlertDAO;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.ui.waveform.WaveformView;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;

import standin.device.DeviceStandIn;

/** Alert history, the recorded alarm, dismissing alarms and alerts, calling for help. */
public class AlertHistoryJobsTest extends AppTestBase {
    /**
     * The device the base class put online in "Home"; tests make it hear alarms or report
     * readings.
     */
    private DeviceStandIn device;

    @Before
    public void deviceOnline() throws Exception {
        // Every clip the media player loads then reports a 1500 ms duration, which the seek check
        // later halves to 750 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        device = loginWithOnlineDevice();
    }

    @Test
    public void headerOpensHistoryWhichShowsNewAlarmsAndIgnoresOtherDevicesUpdates() throws Exception {
        FragmentActivity history = historyFromHeaderAfterAlert();
        // One row for the temperature alert: the location part shows in upper case and the icon is
        // the active one.
        assertEquals("Temperature Over 75 | HOME - KITCHEN | temperature_active\n", rows(history));
        // Two digits for each part of the date, then hours and minutes on a 12-hour clock with AM
        // or PM.
        assertTrue(text(list(history).getChildAt(0), R.id.alert_item_time).matches("\\d\\d/\\d\\d/\\d\\d - \\d\\d:\\d\\d [AP]M"));
        // An alarm arriving while history is open must add its row without dropping the older
        // alert, as the next checks confirm.
        device.hearAlarm("water");
        waitFor("alarm row", () -> rows(history).contains("Water alarm detected | HOME | red_circle_water_icon\n"));
        assertTrue(rows(history).contains("Temperature Over 75"));

        boolean[] updated = {false};
        // The listener only tells the test when the app has received the devices update; without
        // it the check below could run before the update arrives.
        UserChannelListener.registerListenerForType("devices", update -> updated[0] = true);
        JsonObject hall = new JsonObject();
        hall.addProperty("name", "Hall");
        // Adding a second device to the same residence makes the back end publish a devices update
        // on the user's channel.
        backEnd.addDevice(UserHelper.getInstance().getCurrentUser().getAuthenticationToken(), locationUuid(), hall);
        waitFor("devices update", () -> updated[0]);
        idle();
        // Once the update is handled, history must not have reacted to it by opening the delete
        // dialog.
        assertNull(history.getSupportFragmentManager().findFragmentByTag("DeleteDialog"));
    }

    @Test
    public void alarmRecordingPlaysAfterTryAgainAndSeeks() throws Exception {
        Activity history = historyAfterAlarm("smoke", true);
        WaveformView wave = history.findViewById(R.id.alert_history_list_noise_waveform);
        // The first download of the clip fails, as armed by historyAfterAlarm, so the error view
        // shows before any waveform.
        waitFor("download error", () -> history.findViewById(R.id.error_view).isShown());
        history.findViewById(R.id.try_again).performClick();
        waitFor("waveform", () -> wave.backgroundBars.isShown());
        double peak = 0;
        // The waveform's private sample buffer; a peak of 1.0 shows the clip was normalized to
        // full scale before drawing.
        for (double sample : (double[]) field(wave.backgroundBars, "buffer")) peak = Math.max(peak, Math.abs(sample));
        assertEquals(1.0, peak, 0.001);
        // The normalized clip is cached under the newest alarm's unique_id plus "_normalized.wav".
        String clip = backEnd.getAlarms().get(backEnd.getAlarms().size() - 1).get("unique_id").getAsString() + "_normalized.wav";
        assertTrue(new File(history.getCacheDir(), clip).exists());
        // The player is reached through the waveform's private seek listener, looked up along the
        // class chain.
        MediaPlayer player = (MediaPlayer) field(field(wave, "seekListener"), "mediaPlayer");
        // Playback starts by itself once the clip is loaded; the control button then pauses it.
        waitFor("playing", player::isPlaying);
        history.findViewById(R.id.waveformView_control_button).performClick();
        assertFalse(player.isPlaying());
        long now = SystemClock.uptimeMillis();
        // A touch halfway across the waveform seeks to half of the 1500 ms duration, so 750 ms,
        // within 10 ms.
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wave.getWidth() / 2f, 1, 0));
        idle();
        assertEquals(750, player.getCurrentPosition(), 10);
    }

    @Test
    public void dismissAlarmAsksWhetherRealAndShowsItVerified() throws Exception {
        FragmentActivity history = historyAfterAlarm("co", false);
        history.findViewById(R.id.alert_history_list_noise_dismiss_button).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("DismissAlarmDialog");
        // The dialog's visible texts in view order, one per line.
        assertEquals("Was this a real alarm?\nYes, it was real\nNo, it was a false alarm\nCancel\n", texts(dialog));
        // Answering yes deactivates the alarm on the back end and marks it confirmed; the row's
        // icon turns grey and the loading message reads "Alarm dismissed".
        dialog.getDialog().findViewById(R.id.dismiss_alarm_yes_button).performClick();
        waitFor("alarm dismissed", () -> rows(history).contains("| alarm_icon_co_grey") && message(history).equals("Alarm dismissed"));
        JsonObject alarm = backEnd.getAlarms().get(backEnd.getAlarms().size() - 1);
        assertEquals("deactivated", alarm.get("state").getAsString());
        assertEquals("true", alarm.get("confirmed").getAsString());
        // Opening the row shows who verified the alarm: the logged-in account's name, then when.
        list(history).getChildAt(0).findViewById(R.id.alert_history_list_click_container).performClick();
        idle();
        assertTrue(text(history.getWindow().getDecorView(), R.id.alert_history_dismiss_label).startsWith("Verified by Pat Example on "));
    }

    @Test
    public void dismissAlertReachesBackEndAndGreysTheRow() throws Exception {
        FragmentActivity history = historyFromHeaderAfterAlert();
        // Dismissing from the app marks the alert read with method "app", greys its icon and hides
        // the row's buttons.
        history.findViewById(R.id.alert_history_list_noise_dismiss_button).performClick();
        waitFor("alert dismissed", () -> rows(history).contains("| temperature_inactive") && message(history).equals("Alert dismissed"));
        JsonObject alert = backEnd.getAlerts().get(backEnd.getAlerts().size() - 1);
        assertTrue(alert.get("read").getAsBoolean());
        assertEquals("app", alert.get("dismissed_method").getAsString());
        assertEquals(View.GONE, list(history).getChildAt(0).findViewById(R.id.buttons_panel).getVisibility());
    }

    @Test
    public void callForHelpDialsEmergencyNumberAndContactsInOrder() throws Exception {
        String token = UserHelper.getInstance().getCurrentUser().getAuthenticationToken();
        Activity status = startApp();
        int[] updates = {0};
        // Counting contacts updates lets the test wait until the app holds both contacts before
        // history opens.
        UserChannelListener.registerListenerForType("contacts", update -> updates[0]++);
        // Zoe is added before Ann, so an order by name would differ from the order of adding.
        for (String[] contact : new String[][]{{"Zoe", "4155550101"}, {"Ann", "4155550102"}}) {
            JsonObject fields = new JsonObject();
            fields.addProperty("name", contact[0]);
            fields.addProperty("phone", contact[1]);
            backEnd.addContact(token, locationUuid(), fields);
        }
        waitFor("contacts updates", () -> updates[0] == 2);
        FragmentActivity history = historyAfterAlarm(status, "smoke");
        history.findViewById(R.id.alert_history_list_noise_call_button).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("CallForHelpDialog");
        waitFor("contacts", () -> texts(dialog).contains("Ann"));
        // The dialog lists the emergency number first, then contacts in the order they were added,
        // then the add option.
        assertTrue(texts(dialog), texts(dialog).matches("(?s)Call for help\nCall emergency number\n.*Zoe\n.*Ann\n.*Add an emergency contact\n.*"));
        // An activity registered for ACTION_CALL on tel: URIs, so the app's call intent has
        // something to resolve to.
        ComponentName dialer = new ComponentName("com.example.dialer", "Dialer");
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        shadowOf(history.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(history.getPackageManager()).addIntentFilterForActivity(dialer, calls);

        ((ViewGroup) dialog.getDialog().findViewById(R.id.call_for_help_contacts_container)).getChildAt(1).performClick();
        // The app first asks for CALL_PHONE; only feeding the granted result back to the activity
        // makes it dial.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(history.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        history.onRequestPermissionsResult(shadowOf(history).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The second contact row is Ann's, dialed with +1 put before her ten digits.
        assertEquals("tel:+14155550102", lastStarted(history).getDataString());
        dialog.getDialog().findViewById(R.id.call_for_help_option_default).performClick();
        // The default option dials 911.
        assertEquals("tel:911", lastStarted(history).getDataString());
        dialog.getDialog().findViewById(R.id.call_for_help_option_add).performClick();
        // The add option opens the contact editor.
        assertEquals(EmergencyContactAddEditActivity.class.getName(), lastStarted(history).getComponent().getClassName());
    }

    /** The app from its start; the device senses a temperature past its sensor's high zone; the header opens alert history. */
    private FragmentActivity historyFromHeaderAfterAlert() throws Exception {
        Activity status = startApp();
        JsonObject zone = new JsonObject();
        zone.addProperty("high_zone_enabled", true);
        // Enables the high zone on the Temperature sensor of the newest device, so the reading
        // below raises an alert.
        backEnd.setSensor(backEnd.getDevices().get(backEnd.getDevices().size() - 1).get("unique_id").getAsString(), "Temperature", zone);
        device.reportReading("Temperature", 30f);
        // Waits until the alert is in the app's local database, so history has a row to show when
        // it opens.
        waitFor("alert stored", () -> new AlertDAO().getNewest(1).size() == 1);
        status.findViewById(R.id.device_status_header_right_menu).performClick();
        // follow opens the history screen that the header's menu started.
        return (FragmentActivity) follow(status);
    }

    /** The app from its start; the device hears an alarm, and the app opens alert history on it. */
    private FragmentActivity historyAfterAlarm(String type, boolean failDownload) throws Exception {
        Activity status = startApp();
        // Arms the back end to fail the next file fetch under "alarms/", the path of the clip
        // download.
        if (failDownload) backEnd.failNextFile("alarms/");
        return historyAfterAlarm(status, type);
    }

    private FragmentActivity historyAfterAlarm(Activity status, String type) throws Exception {
        device.hearAlarm(type);
        // The app opens alert history by itself when the alarm arrives; this waits for that start.
        waitFor("alert history", () -> shadowOf(status).peekNextStartedActivity() != null);
        FragmentActivity history = (FragmentActivity) follow(status);
        // The dismiss button exists only once the alarm's row is bound.
        waitFor("alarm shown", () -> history.findViewById(R.id.alert_history_list_noise_dismiss_button) != null);
        return history;
    }

    private static String locationUuid() {
        // The most recently added residence, which is the one created for this test's account.
        return backEnd.getLocations().get(backEnd.getLocations().size() - 1).get("unique_id").getAsString();
    }

    private static ListView list(Activity history) {
        return history.findViewById(R.id.alert_history_content_recycler_view);
    }

    /** Each row as the user sees it: "message | residence and device | icon". */
    private static String rows(Activity history) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list(history).getChildCount(); i++) {
            View row = list(history).getChildAt(i);
            // The icon is reported by its drawable's resource entry name, such as
            // temperature_active.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.alert_item_icon)).getDrawable()).getCreatedFromResId();
            rows.append(text(row, R.id.alert_item_main_text)).append(" | ").append(text(row, R.id.alert_item_sub_text))
                    .append(" | ").append(history.getResources().getResourceEntryName(icon)).append('\n');
        }
        return rows.toString();
    }

    private static String message(Activity screen) {
        // Empty while the loading indicator is hidden, so a message check only passes while it
        // shows.
        return screen.findViewById(R.id.loading_indicator_message_text).isShown() ? text(screen.getWindow().getDecorView(), R.id.loading_indicator_message_text) : "";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String texts(DialogFragment dialog) {
        return textsOf(dialog.getDialog().getWindow().getDecorView());
    }

    private static String textsOf(View view) {
        // Hidden subtrees and empty texts are skipped, so only what the user can see is listed.
        if (view.getVisibility() != View.VISIBLE) return "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text += textsOf(((ViewGroup) view).getChildAt(i));
        return text;
    }

    private static Intent lastStarted(Activity activity) {
        // Idles first so starts posted to the main looper have happened; getNextStartedActivity
        // consumes the intent, so each call returns the next one.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Object field(Object target, String name) throws Exception {
        // Looks the field up on the class and then each superclass in turn; the name must exist
        // somewhere in that chain.
        Class<?> type = target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }
}
