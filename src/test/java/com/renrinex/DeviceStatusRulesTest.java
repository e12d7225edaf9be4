/*
 * Checks the rules the status screen rests on without opening any screen: humidity and temperature
 * ranges, status sentences, the test-alarm rule, unit conversion, gradient positions and how
 * missed polls change a device's connect status. Devices and alarms are built with the local
 * helpers and saved through ActiveAndroid where the describer counts them. Only the missed-poll
 * test installs a TestClock and runs RxJava IO work on the calling thread; the After method
 * removes the clock after every test.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrinex.common.models.Temperature.TempRange;
import com.renrinex.common.models.Temperature.Unit;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.utils.TemperatureUtils;
import com.renrinex.deviceStatus.fragments.DeviceReadingsActions;
import com.renrinex.deviceStatus.fragments.DeviceStatusContentDescriber;
import com.renrinex.deviceStatus.fragments.DeviceStatusContentDescriber.HumidRange;

import org.junit.After;
import org.junit.Test;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the device status jobs rest on: ranges and texts, temperature units, missed polls. */
public class DeviceStatusRulesTest extends AppTestBase {

    @After
    public void realTimers() {
        TestClock.uninstall();
    }

    /**
     * Every device built here shares one residence, so alarms on any of them count together; the
     * channel is derived from the unique id and the last update time is now.
     */
    private static Device device(String uniqueId, float temperature, float humidity, int connectStatus) {
        Device device = new Device();
        device.setName("Den");
        device.setUniqueId(uniqueId);
        device.setLocationUniqueId("residence");
        device.setChannel("silent-" + uniqueId);
        device.setSoftwareVersion("1.0-1");
        device.setLastTemperature(temperature);
        device.setLastHumidity(humidity);
        device.setConnectStatus(connectStatus);
        device.setLastUpdateTime(System.currentTimeMillis());
        return device;
    }

    /**
     * Saves an alarm tied to a single device in the given state.
     */
    private static void alarm(String uniqueId, String deviceUniqueId, String state) {
        Alarm alarm = new Alarm();
        alarm.setUniqueId(uniqueId);
        alarm.setUniqueDeviceIds(Collections.singletonList(deviceUniqueId));
        alarm.setState(state);
        alarm.save();
    }

    @Test
    public void describerRangesAndTexts() {
        // Each range starts at its lower bound: 29.9 is very dry, 30 dry, 69.9 normal, 70 humid
        // and 80 very humid.
        assertEquals(HumidRange.VERY_DRY, DeviceStatusContentDescriber.getHumidRange(29.9f));
        assertEquals(HumidRange.DRY, DeviceStatusContentDescriber.getHumidRange(30f));
        assertEquals(HumidRange.NORMAL, DeviceStatusContentDescriber.getHumidRange(69.9f));
        assertEquals(HumidRange.HUMID, DeviceStatusContentDescriber.getHumidRange(70f));
        assertEquals(HumidRange.VERY_HUMID, DeviceStatusContentDescriber.getHumidRange(80f));

        DeviceStatusContentDescriber describer = DeviceStatusContentDescriber.getInstance();
        Device den = device("den", 22f, 50f, 2);
        den.save();
        // 22 °C and 50 % give comfortable with no humidity word.
        assertEquals("Den is comfortable with no active alarms.", describer.getStatusMsgForSensorResponse(den));
        den.setLastHumidity(75f);
        // 75 % is humid, joined with 'but' since the temperature is still comfortable.
        assertEquals("Den is comfortable but humid with no active alarms.", describer.getStatusMsgForSensorResponse(den));
        den.setLastTemperature(30f);
        den.setLastHumidity(20f);
        alarm("a1", "den", "active");
        // 30 °C is warm and 20 % very dry; one active alarm on Den gives the singular form.
        assertEquals("Den is warm and very dry with 1 active alarm.", describer.getStatusMsgForSensorResponse(den));
        device("hall", 22f, 50f, 2).save();
        alarm("a2", "hall", "active");
        alarm("a3", "hall", "deactivated");
        // The hall device is in Den's residence, so its active alarm adds one; the deactivated
        // alarm does not.
        assertEquals("Den is warm and very dry with 2 active alarms.", describer.getStatusMsgForSensorResponse(den));

        Location residence = new Location();
        residence.setSmokeDetectorCount(0);
        residence.setCoDetectorCount(0);
        residence.setWaterDetectorCount(0);
        // With no detectors counted and no test done the button shows; one CO detector, or the
        // tested flag, hides it.
        assertTrue(describer.shouldShowTestAlarmButton(residence));
        residence.setCoDetectorCount(1);
        assertFalse(describer.shouldShowTestAlarmButton(residence));
        residence.setCoDetectorCount(0);
        residence.setTested(true);
        assertFalse(describer.shouldShowTestAlarmButton(residence));
    }

    @Test
    public void temperatureRangesAndUnits() {
        // Float.MIN_VALUE is the no-reading value and maps to NONE.
        assertEquals(TempRange.NONE, TemperatureUtils.getTempRange(Float.MIN_VALUE));
        // Boundaries sit at whole Fahrenheit degrees: 12.7778 °C is 55 °F, 21.6667 °C is 71 °F, 25
        // °C is 77 °F and 37.2222 °C is 99 °F; values just below 55 and 71 °F fall in the lower
        // range, and 37.3 °C is past hot.
        assertEquals(TempRange.VERY_COLD, TemperatureUtils.getTempRange(12.7f));
        assertEquals(TempRange.COLD, TemperatureUtils.getTempRange(12.7778f));
        assertEquals(TempRange.COOL, TemperatureUtils.getTempRange(21.6f));
        assertEquals(TempRange.COMFORTABLE, TemperatureUtils.getTempRange(21.6667f));
        assertEquals(TempRange.WARM, TemperatureUtils.getTempRange(25f));
        assertEquals(TempRange.HOT, TemperatureUtils.getTempRange(37.2222f));
        assertEquals(TempRange.VERY_HOT, TemperatureUtils.getTempRange(37.3f));

        assertEquals(77f, TemperatureUtils.convertCtoF(25f), 0.001f);
        assertEquals(25f, TemperatureUtils.convertFtoC(77f), 0.001f);
        // The double overload: 21.5 × 9/5 + 32 = 70.7.
        assertEquals(70.7, TemperatureUtils.convertCtoF(21.5), 0.0001);
        Location residence = new Location();
        residence.setTemperatureUnit(Unit.C.getNameShort());
        assertEquals(21.5f, TemperatureUtils.getConvertedTemperature(residence, 21.5f), 0.001f);
        // 'f' selects Fahrenheit, so 21.5 °C is returned as 70.7.
        residence.setTemperatureUnit("f");
        assertEquals(70.7f, TemperatureUtils.getConvertedTemperature(residence, 21.5f), 0.001f);

        // COMFORTABLE lands at half of an 800 width; NONE at 0.
        assertEquals(400f, TemperatureUtils.getGradientPositionForRange(TempRange.COMFORTABLE, 800), 0.001f);
        assertEquals(0f, TemperatureUtils.getGradientPositionForRange(TempRange.NONE, 800), 0.001f);
        // Positions from readings: 25 °C at 350 and 40 °C at 700 of 800, while 50 °F, which is 10
        // °C, lands at 0.
        assertEquals(700f, TemperatureUtils.getGradientBackgroundPosition(Unit.C, 40f, 800), 0.001f);
        assertEquals(350f, TemperatureUtils.getGradientBackgroundPosition(Unit.C, 25f, 800), 0.001f);
        assertEquals(0f, TemperatureUtils.getGradientBackgroundPosition(Unit.F, 50f, 800), 0.001f);
    }

    /** The connect states reported over the given number of polls the device leaves unanswered. */
    private static List<Integer> unansweredPolls(TestClock clock, Device device, int polls) {
        List<Integer> states = new ArrayList<>();
        DeviceReadingsActions readings = new DeviceReadingsActions(updated -> states.add(updated.getConnectStatus()));
        readings.subscribeForChannel(device);
        readings.startGettingSensorData();
        // The advance is sized so the given number of polls fall inside it, 2 seconds to the first
        // and 15 between the rest: 4 polls give 2 + 45 = 47 seconds.
        clock.advance(2 + 15 * (polls - 1));
        idle();
        readings.stopGettingSensorData();
        readings.unsubscribeForChannel();
        return states;
    }

    @Test
    public void missedPollsMarkWaitingThenDisconnected() {
        // The clock is installed in this test only, so only here is time moved by hand.
        TestClock clock = new TestClock().install();
        // IO work runs at once on the calling thread, so each poll's outcome is ready when the
        // clock advance returns.
        RxJavaHooks.setOnIOScheduler(real -> Schedulers.immediate());
        Device connected = device("connected", 21f, 40f, Device.DEVICE_IS_CONNECTED);
        // A connected device left unanswered for four polls reports three statuses, and its
        // temperature is reset to the no-reading value.
        assertEquals(Arrays.asList(1, 1, 0), unansweredPolls(clock, connected, 4));
        assertEquals(Float.MIN_VALUE, connected.getRawTemperature(), 0f);
        // Starting from refreshing, the device reaches the last status one report sooner; starting
        // disconnected, it reports that status straight away.
        assertEquals(Arrays.asList(1, 0), unansweredPolls(clock, device("waiting", 21f, 40f, Device.DEVICE_IS_REFRESHING), 2));
        assertEquals(Collections.singletonList(0), unansweredPolls(clock, device("gone", 21f, 40f, Device.DEVICE_IS_DISCONNECTED), 1));
        Device stale = device("stale", 21f, 40f, Device.DEVICE_IS_CONNECTED);
        // Last updated 31 minutes ago, this device's single unanswered poll still reports the
        // first status, not the last.
        stale.setLastUpdateTime(System.currentTimeMillis() - 31 * 60 * 1000);
        assertEquals(Collections.singletonList(1), unansweredPolls(clock, stale, 1));
    }
}
