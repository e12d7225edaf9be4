/*
 * UI tests that drive the device detail screens opened from the device status screen's bottom bar.
 * They cover the alarm counts, the water alarm switch and test mode, the day and week climate
 * charts, the night light's brightness, colour and recent colours, and the climate and colour
 * settings. Each test ends by reading the back end's JSON records, the app's local DAOs or the
 * DeviceStandIn to confirm what was written. `fromBottomBar` fills the shared `device` and
 * `status` fields lazily, so tests that never log in themselves still get an online device.
 * `backEnd.refuse` makes chosen requests fail, so each refused change must be put back on screen
 * next to `FAILED`.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.common.dao.AggregatedReadingsDAO;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.ui.RangeSeekBar;
import com.renrinex.common.ui.SwitchButton;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.ColorPicker;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.Hsv;
import com.renrinex.deviceStatus.DeviceStatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import standin.device.DeviceStandIn;

/** A device's alarms, climate history, night light and their settings, from device status's bottom bar. */
public class DeviceDetailsJobsTest extends AppTestBase {
    /**
     * Message each refused-request path expects on screen once the change has been put back.
     */
    private static final String FAILED = "Something went wrong. Please try again.";
    /**
     * Set either by a test's own `loginWithOnlineDevice` call or lazily by `fromBottomBar`. JUnit
     * makes a fresh instance per test, so it never carries over between tests.
     */
    private DeviceStandIn device;
    /**
     * Device status screen, started at most once per test, so a second `fromBottomBar` call (as in
     * `climateHistory`) clicks on the same screen.
     */
    private Activity status;

    /** The app started (once) with an online device, and the bottom bar's button clicked once the device is shown. */
    private Activity fromBottomBar(int button) throws Exception {
        // Tests that already logged in keep their device; `climateSettings` and `colourSettings`
        // depend on this branch to log in.
        if (device == null) {
            device = loginWithOnlineDevice();
        }
        if (status == null) {
            status = startApp();
        }
        // The bottom bar button is clicked only once the status screen has a current device and
        // the button is enabled.
        waitFor("the device shown", () -> ((DeviceStatusActivity) status).getCurrentDevice() != null && status.findViewById(button).isEnabled());
        status.findViewById(button).performClick();
        // `follow` hands back the detail screen the click opened.
        return follow(status);
    }

    /** A change made to the residence elsewhere (another phone), through the back end's API. */
    private static void changeLocation(String fields) throws Exception {
        // Takes the first locally stored residence, so these tests assume the account has exactly
        // one.
        String id = new LocationDAO().getAllLocations().get(0).getUniqueId();
        // Sends the PUT straight to the back end with the current user's token, so the app learns
        // of the change only through its own sync.
        HttpURLConnection put = (HttpURLConnection) new URL(backEnd.getBaseUrl() + "api/locations/" + id).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("X-Api-Auth-Token", UserHelper.getInstance().getCurrentUser().getAuthenticationToken());
        // Gson parses leniently, so unquoted input such as `{test_mode:true}` goes out as strict
        // JSON with quoted keys.
        put.getOutputStream().write(JsonParser.parseString(fields).toString().getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request, and the assertion fails the test unless the
        // back end accepted it.
        assertEquals(200, put.getResponseCode());
    }

    /**
     * Finds the back end's record whose `unique_id` matches the app's first local residence;
     * `get()` throws if there is none.
     */
    private static JsonObject backEndLocation() {
        return backEnd.getLocations().stream().filter(l -> l.get("unique_id").getAsString()
                .equals(new LocationDAO().getAllLocations().get(0).getUniqueId())).findFirst().get();
    }

    /**
     * Finds the back end's record for the test's device by its `device_token`.
     */
    private JsonObject backEndDevice() {
        return backEnd.getDevices().stream().filter(d -> d.get("device_token").getAsString().equals(device.getToken())).findFirst().get();
    }

    /** Whether the object holds each of the fields given. */
    private static boolean holds(JsonObject object, String fields) {
        // Fields in the object beyond those given are ignored, and `{}` always holds. Lenient
        // parsing lets callers write `{type:Temperature,device_unique_id:'abc'}`, where each value
        // is compared with Gson's `JsonElement` equality.
        return JsonParser.parseString(fields).getAsJsonObject().entrySet().stream().allMatch(f -> f.getValue().equals(object.get(f.getKey())));
    }

    /** A finger put down at one fraction of the view's width and lifted at another. */
    private static void drag(View view, float from, float to) {
        // The three events share a down time `t` and come 10 ms apart, at mid-height. With width
        // 200, from 0.5 and to 0.4, they land at x = 100, 90 and 80. Equal fractions make a tap.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() * (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
        // Runs work the touch posted, so callers can read the new state straight away.
        idle();
    }

    /** The dialog on screen that holds the view, or null. */
    private static Dialog dialogWith(int viewId) {
        // Only a dialog still showing and holding the view counts; the first such dialog wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        // Callers either assert on the null or chain `findViewById` on the result, which then
        // throws.
        return null;
    }

    @Test
    public void alarmsAndWaterAlarmSwitch() throws Exception {
        device = loginWithOnlineDevice();
        // Changes the counts as another phone would, then waits until the local store has synced
        // the smoke count.
        changeLocation("{smoke_detector_count:2,co_detector_count:1}");
        waitFor("the counts", () -> new LocationDAO().getAllLocations().get(0).getSmokeDetectorCount() == 2);
        Activity alarms = fromBottomBar(R.id.device_status_sound_details);
        // Checks order and wording together: plural for 2, singular for 1, and water not yet
        // confirmed. The screen's texts are the failure message.
        assertTrue(texts(alarms), texts(alarms).contains("smoke\n2 alarms confirmed\nCO\n1 alarm confirmed\nwater\nNot confirmed yet\n"));

        SwitchButton water = alarms.findViewById(R.id.device_details_sound_water_alarm_switch_button);
        // With location PUTs refused, switching the water alarm on must fail.
        backEnd.refuse("PUT locations/*");
        water.performClick();
        idle();
        // Switching on opens the shop dialog. Once it is closed, the switch must be back off and
        // `FAILED` shown.
        dialogWith(R.id.water_alarm_shop_close_button).findViewById(R.id.water_alarm_shop_close_button).performClick();
        waitFor("the switch put back", () -> !water.isChecked() && texts(alarms).contains(FAILED));
        // After `refuse()` with no patterns, the same click is expected to reach the back end and
        // show the shop dialog again.
        backEnd.refuse();
        water.performClick();
        idle();
        assertTrue(dialogWith(R.id.water_alarm_shop_button) != null);
        waitFor("water alarm on", () -> backEndLocation().get("water_alarm_enabled").getAsBoolean());

        // Outside test mode, the add button starts the alarm test screen.
        alarms.findViewById(R.id.device_details_sound_bottom_add_button).performClick();
        assertEquals(AlarmTestActivity.class.getName(), shadowOf(alarms).getNextStartedActivity().getComponent().getClassName());
        // Test mode is set while the screen is stopped, so the restart and resume make it pick up
        // the synced flag.
        controllers.get(alarms).pause().stop();
        changeLocation("{test_mode:true}");
        waitFor("test mode", () -> new LocationDAO().getAllLocations().get(0).getTestMode());
        controllers.get(alarms).restart().resume();
        idle();
        alarms.findViewById(R.id.device_details_sound_bottom_add_button).performClick();
        idle();
        // In test mode the add button shows the in-progress message in a dialog and starts no
        // activity.
        assertEquals(alarms.getString(R.string.test_in_progress_msg), ((TextView) dialogWith(android.R.id.message).findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(alarms).getNextStartedActivity());
    }

    /** The chart's points by slot (the highest where a run's placeholder at the lowest value shares it). */
    private static Map<Integer, Float> points(LineChart chart, Activity screen) throws Exception {
        // Waits until the chart has data and its loading indicator is gone.
        waitFor("the chart", () -> chart.getData() != null && screen.findViewById(R.id.temp_loading_indicator).getVisibility() == View.GONE);
        Map<Integer, Float> points = new HashMap<>();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            for (Entry entry : ((LineDataSet) set).getYVals()) {
                // Where two data sets share a slot, `Math::max` keeps the higher value. A
                // placeholder at the lowest value then loses to the real reading.
                points.merge(entry.getXIndex(), entry.getVal(), Math::max);
            }
        }
        return points;
    }

    @Test
    public void climateHistory() throws Exception {
        device = loginWithOnlineDevice();
        // Readings at 30, 3, 2 and 1 hours ago, with temperature 20 + h and humidity 40 + h. For
        // example, 1 hour ago gives 21 °C and 41 %.
        long now = System.currentTimeMillis(), hour = 3600000;
        for (int h : new int[]{30, 3, 2, 1}) {
            device.reportReading("Temperature", 20 + h, now - h * hour);
            device.reportReading("Humidity", 40 + h, now - h * hour);
        }
        Activity climate = fromBottomBar(R.id.device_status_climate_details);
        LineChart temperature = climate.findViewById(R.id.device_details_content_temperature_chart);
        LineChart humidity = climate.findViewById(R.id.device_details_content_humid_chart);
        Map<Integer, Float> day = points(temperature, climate);
        // Temperatures come back in °F, for example 1.8 × 21 + 32 = 69.8. The expected slots are 4
        // apart per hour: 1 h at 91, 2 h at 87, 3 h at 83.
        assertEquals(1.8f * 21 + 32, day.get(91), 1e-3);
        assertEquals(1.8f * 22 + 32, day.get(87), 1e-3);
        assertEquals(1.8f * 23 + 32, day.get(83), 1e-3);
        // Humidity is not converted: 43 % is the reading from 3 hours ago.
        assertEquals(43f, points(humidity, climate).get(83), 1e-3);
        String uniqueId = backEndDevice().get("unique_id").getAsString();
        // The 30-hour-old reading counts here too, giving four stored rows for the week.
        assertEquals(4, new AggregatedReadingsDAO().getLastWeekItems(uniqueId).size());

        ((ViewGroup) climate.findViewById(R.id.device_details_content_switch)).getChildAt(1).performClick();
        // After the week switch, the chart reloads and `points` waits again for it.
        Map<Integer, Float> week = points(temperature, climate);
        // 22.5 °C is the mean of the 22 and 23 °C readings from 2 and 3 hours ago. The humidity of
        // 42.5 from 42 and 43 confirms it.
        assertEquals(1.8f * 22.5f + 32, week.get(94), 1e-3);
        // Slot 78 holds the 30-hour-old reading: 50 °C is 122 °F.
        assertEquals(1.8f * 50 + 32, week.get(78), 1e-3);
        assertEquals(42.5f, points(humidity, climate).get(94), 1e-3);

        // The screen is fully destroyed, so the new one must rebuild its state.
        climate.findViewById(R.id.device_details_header_back_button).performClick();
        controllers.get(climate).pause().stop().destroy();
        Activity again = fromBottomBar(R.id.device_status_climate_details);
        // The 30-hour-old point lies outside the day's 24 hours, so finding it at slot 78 shows
        // the reopened screen comes back on the week view.
        assertEquals(1.8f * 50 + 32, points(again.findViewById(R.id.device_details_content_temperature_chart), again).get(78), 1e-3);
    }

    @Test
    public void nightLightColourAndBrightness() throws Exception {
        device = loginWithOnlineDevice();
        Activity light = fromBottomBar(R.id.device_status_light_details);
        // Opening the light screen must suspend the device's ambient light control.
        waitFor("suspend-als", device::isAlsSuspended);

        SeekBar brightness = light.findViewById(R.id.seek_bar);
        // Dragging from 50 % to 40 % sets the bar. Its progress over 100 is the brightness
        // expected as the device's HSV value, at index 2.
        drag(brightness, 0.5f, 0.4f);
        float value = brightness.getProgress() / 100f;
        waitFor("the brightness on the device", () -> device.getHsv() != null && Math.abs(device.getHsv()[2] - value) < 1e-4);

        ColorPicker picker = light.findViewById(R.id.color_picker);
        // A tap at 20 % of the picker's width picks the colour there, and its hue must reach the
        // device without changing the brightness.
        drag(picker, 0.2f, 0.2f);
        Hsv picked = picker.getCurrentColor();
        waitFor("the picked colour on the device", () -> Math.abs(device.getHsv()[0] - picked.getHue()) < 1e-4);
        assertEquals(value, device.getHsv()[2], 1e-4);

        // The light icon opens the palette. A quick circle's text colour is the colour it applies.
        light.findViewById(R.id.device_details_light_icon).performClick();
        TextView quick = light.findViewById(R.id.color_palette_quick_circle_2);
        quick.performClick();
        Hsv quickColour = Hsv.fromInt(quick.getCurrentTextColor());
        TextView[] recent = {light.findViewById(R.id.color_palette_previous_circle_0), light.findViewById(R.id.color_palette_previous_circle_1)};
        // Applying the quick colour pushes it to the first recent circle and moves the earlier
        // picked colour to the second.
        waitFor("the quick colour on the device and in the recent colours", () -> Math.abs(device.getHsv()[0] - quickColour.getHue()) < 1e-4
                && recent[0].getCurrentTextColor() == quick.getCurrentTextColor() && recent[1].getCurrentTextColor() == picked.toColor());
        // The looser 0.01 tolerance allows for the colour passing through an int colour.
        assertEquals(quickColour.getHue(), picker.getCurrentColor().getHue(), 0.01);

        // The palette is opened again, and the second recent circle reapplies the first picked hue
        // while the brightness stays.
        light.findViewById(R.id.device_details_light_icon).performClick();
        recent[1].performClick();
        waitFor("the recent colour on the device", () -> Math.abs(device.getHsv()[0] - picked.getHue()) < 0.01);
        assertEquals(value, device.getHsv()[2], 1e-4);
        // A touch on the picker that closes the palette picks no colour.
        light.findViewById(R.id.device_details_light_icon).performClick();
        // The palette is open again here, so the tap at 80 % must only close it.
        float shownHue = picker.getCurrentColor().getHue();
        drag(picker, 0.8f, 0.8f);
        assertEquals(shownHue, picker.getCurrentColor().getHue(), 1e-4);

        // Away and back, the screen holds the light's ambient control again.
        controllers.get(light).pause();
        waitFor("resume-als on leaving", () -> !device.isAlsSuspended());
        controllers.get(light).resume();
        waitFor("suspend-als on coming back", device::isAlsSuspended);

        // Leaving for good must also resume ambient control.
        light.findViewById(R.id.device_details_header_back_button).performClick();
        controllers.get(light).pause().stop().destroy();
        waitFor("resume-als", () -> !device.isAlsSuspended());
    }

    @Test
    public void climateSettings() throws Exception {
        Activity climate = fromBottomBar(R.id.device_status_climate_details);
        climate.findViewById(R.id.device_details_content_climate_settings).performClick();
        Activity settings = follow(climate);
        String deviceId = backEndDevice().get("unique_id").getAsString();
        // Re-reads the back end on each call, so the `waitFor` conditions see later writes to this
        // device's temperature sensor.
        Supplier<JsonObject> temperature = () -> backEnd.getSensors().stream().filter(
                s -> holds(s, "{type:Temperature,device_unique_id:'" + deviceId + "'}")).findFirst().get();
        SwitchButton alert = settings.findViewById(R.id.temperature_alert_switch);
        RangeSeekBar<Integer> range = settings.findViewById(R.id.temperature_alert_range);
        // The temperature alert starts off.
        assertFalse(alert.isChecked());

        alert.performClick();
        waitFor("the zones on", () -> temperature.get().get("low_zone_enabled").getAsBoolean());
        // Dragging the range's low thumb from the left edge to the middle sets a low alert in °F.
        // The back end keeps °C, so 50 °F must arrive as round((50 − 32) / 1.8) = 10.
        drag(range, 0f, 0.5f);
        int lowF = range.getSelectedMinValue();
        waitFor("the low zone", () -> Math.round(temperature.get().get("low_zone").getAsDouble()) == Math.round((lowF - 32) / 1.8));

        ((RadioButton) settings.findViewById(R.id.residence_settings_temp_unit_c)).performClick();
        waitFor("the unit", () -> "c".equals(backEndLocation().get("temperature_unit").getAsString()));
        assertEquals(Math.round((lowF - 32) / 1.8), (long) range.getSelectedMinValue());

        // With sensor and location PUTs refused, switching the alert off and choosing °F must each
        // fail. The screen and the back end must both keep their last saved state.
        backEnd.refuse("PUT sensors/*", "PUT locations/*");
        alert.performClick();
        waitFor("the switch put back", () -> alert.isChecked() && texts(settings).contains(FAILED));
        ((RadioButton) settings.findViewById(R.id.residence_settings_temp_unit_f)).performClick();
        waitFor("the unit put back", () -> ((RadioButton) settings.findViewById(R.id.residence_settings_temp_unit_c)).isChecked());
        assertEquals(Math.round((lowF - 32) / 1.8), (long) range.getSelectedMinValue());
        assertTrue(temperature.get().get("low_zone_enabled").getAsBoolean());
        assertEquals("c", backEndLocation().get("temperature_unit").getAsString());

        // The start of the °C bar, 0 °C, means no low alert.
        backEnd.refuse();
        // Taking the °C bar as 38 units wide from 0, the low value over 38 is the thumb's
        // fraction. For example, 10 °C sits at 0.263, and the drag takes it to the left edge.
        drag(range, range.getSelectedMinValue() / 38f, 0f);
        assertEquals(0, (int) range.getSelectedMinValue());
        waitFor("the low zone off", () -> !temperature.get().get("low_zone_enabled").getAsBoolean());
    }

    @Test
    public void colourSettings() throws Exception {
        Activity light = fromBottomBar(R.id.device_status_light_details);
        light.findViewById(R.id.device_details_light_bottom_settings_icon).performClick();
        Activity settings = follow(light);
        SwitchButton motion = settings.findViewById(R.id.settings_color_motion_switch);
        SwitchButton ambient = settings.findViewById(R.id.settings_color_ambient_light_switch);
        SeekBar multiplier = settings.findViewById(R.id.settings_color_multiplier_seek_bar);
        // Motion and ambient light start off, with the multiplier at 0.0×.
        assertTrue(texts(settings), !motion.isChecked() && !ambient.isChecked() && texts(settings).contains("multiplier: 0.0×"));

        motion.performClick();
        ambient.performClick();
        // The multiplier shown is the bar's progress over 10, for example 7 → 0.7×, printed to one
        // decimal place.
        drag(multiplier, 0.1f, 0.75f);
        float shown = multiplier.getProgress() / 10f;
        assertTrue(texts(settings), texts(settings).contains(String.format("multiplier: %.1f×", shown)));
        // `holds` then waits for the back end's device to carry all three new settings.
        String written = "{pir_enabled:true,als_enabled:true,als_multiplier:" + shown + "}";
        waitFor("the light settings", () -> holds(backEndDevice(), written));

        String id = backEndDevice().get("unique_id").getAsString();
        // The local store must hold exactly the float shown.
        waitFor("the light settings stored", () -> new DeviceDAO().getDeviceByUuid(id) != null && new DeviceDAO().getDeviceByUuid(id).getAlsMultiplier() == shown);
        // With device PUTs refused, switching motion off fails and the switch goes back on. The
        // back end keeps what was written before.
        backEnd.refuse("PUT devices/*");
        motion.performClick();
        waitFor("the switch put back", () -> motion.isChecked() && texts(settings).contains(FAILED));
        assertTrue(holds(backEndDevice(), written));
    }
}
