/*
 * Builds the status texts and show/hide decisions for a device screen from stored Device,
 * Location, alarm and contact data. A single instance, created on the first getInstance call,
 * holds the DAOs and the app Resources. getStatusMsgForSensorResponse chains
 * getBaseStatusForDevice (name, temperature range, optional humidity range), with a space after
 * each word group, and appends the count of active alarms across the device's location.
 */
package com.renrinex.deviceStatus.fragments;

import android.content.res.Resources;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.models.Temperature;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.SensorData;
import com.renrinex.common.models.pojo.SensorResponse;
import com.renrinex.common.utils.TemperatureUtils;

import java.util.ArrayList;
import java.util.List;

public final class DeviceStatusContentDescriber {
    /**
     * Marks the open end of the lowest and highest HumidRange bands.
     */
    private static final double NO_LIMIT                        = -1;
    private static final String SEPARATOR                       = " ";
    private static final int MIN_TEMP_TO_SHOW_HOT_HINT          = 93;
    private static final int MIN_TEMP_TO_SHOW_COLD_HINT         = 60;
    public static final  int MIN_HUMID_TO_SHOW_IMAGE            = 80;


    /**
     * Humidity bands with a lower bound min and an upper bound max; NORMAL has an empty message
     * and no tip button.
     */
    public enum HumidRange {
        VERY_DRY(     30,       NO_LIMIT, "very dry",   true),
        DRY(          40,             30, "dry",        true),
        NORMAL(       70,             40, "",           false),
        HUMID(        80,             70, "humid",      true),
        VERY_HUMID(NO_LIMIT,          80, "very humid", true);

        private double max;
        private double min;
        private String msg;
        private boolean hasTipButton;

        HumidRange(double max, double min, String msg, boolean hasTipButton) {
            this.max = max;
            this.min = min;
            this.msg = msg;
            this.hasTipButton = hasTipButton;
        }

        public double getMax() {
            return max;
        }

        public double getMin() {
            return min;
        }

        public String getMsg() {
            return msg;
        }

        public boolean hasTipButton() {
            return hasTipButton;
        }
    }

    public static DeviceStatusContentDescriber getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Class initialization creates the instance once, on the first getInstance call, rather than
     * when the outer class loads.
     */
    private static class SingletonHolder {
        private static final DeviceStatusContentDescriber instance = new DeviceStatusContentDescriber();
    }

    private final DeviceDAO deviceDAO;
    private final AlarmDAO alarmDAO;
    private final ContactDAO contactDAO;

    private final Resources resources;

    /**
     * Uses its own literal thresholds rather than the enum's min/max: 80 and up is very humid,
     * [70,80) humid, [40,70) normal, [30,40) dry, and anything else, including NaN, very dry.
     * Example: 75 gives HUMID, 29.9 gives VERY_DRY.
     */
    public static HumidRange getHumidRange(float humid) {
        return  humid >= 80                  ? HumidRange.VERY_HUMID :
                humid >= 70 && humid < 80    ? HumidRange.HUMID :
                humid >= 40 && humid < 70    ? HumidRange.NORMAL :
                humid >= 30 && humid < 40    ? HumidRange.DRY :
                                               HumidRange.VERY_DRY;
    }

    private DeviceStatusContentDescriber() {
        this.deviceDAO = new DeviceDAO();
        this.alarmDAO = new AlarmDAO();
        this.contactDAO = new ContactDAO();

        // Requires the application context to exist before the first getInstance call.
        resources = LeeoApp.getAppContext().getResources();
    }

    /**
     * Returns 1f at 80% humidity or more and 0f below it.
     */
    public float shouldShowMoistImg(Device device){
        return device.getLastHumidity() >= MIN_HUMID_TO_SHOW_IMAGE ? 1f : 0f;
    }

    public String getHintButtonText(Device device) {
        final float currentTemp = device.getLastTemperature();
        final Temperature.TempRange mainTempRange = TemperatureUtils.getTempRange(currentTemp);

        // Only temperature ranges flagged with a tip button get text, and then only at 93 or above
        // (hot) or 60 or below (cold); a flagged range at a reading strictly between 60 and 93
        // still returns null.
        if (mainTempRange.isHasTipButton()) {
            if (currentTemp >= MIN_TEMP_TO_SHOW_HOT_HINT) {
                return "Keep cool with these tips";

            } else if (currentTemp <= MIN_TEMP_TO_SHOW_COLD_HINT) {
                return "See cold weather tips";
            }
        }
        return null;
    }

    public boolean shouldShowTestAlarmButton(Location location) {
        final int coAlarmsDetectedCount = location.getCoDetectorCount();
        final int smokeAlarmsDetectorCount = location.getSmokeDetectorCount();
        final int waterAlarmsDetectorCount = location.getWaterDetectorCount();

        boolean isCoTested = coAlarmsDetectedCount > 0;
        boolean isSmokeTested = smokeAlarmsDetectorCount > 0;
        boolean isWaterTested = waterAlarmsDetectorCount > 0;

        // True only when the location is not marked tested and none of its CO, smoke or water
        // detector counts is above zero.
        return !location.isTested() && !isCoTested && !isSmokeTested && !isWaterTested;
    }

    public String getStatusMsgForSensorResponse(Device device) {
        StringBuilder result = getBaseStatusForDevice(device);
        addAlarmStatus(result, device);

        return result.toString();
    }

    /**
     * Example: device "Kitchen" with a comfortable temperature and 75% humidity gives the name,
     * the is_concatenator string, the COMFORTABLE message, the but_concatenator string and
     * "humid", each followed by a space.
     */
    public StringBuilder getBaseStatusForDevice(Device device) {

        Temperature.TempRange tempRange = TemperatureUtils.getTempRange(device.getLastTemperature());
        HumidRange humidRange = getHumidRange(device.getLastHumidity());

        StringBuilder result = new StringBuilder();
        addDeviceName(result, device);
        addTempStatus(result, tempRange);
        addHumidStatus(result, humidRange, tempRange);

        return result;
    }

    private void addDeviceName(StringBuilder result, Device device) {
        result.append(device.getName()).append(SEPARATOR);
        result.append(resources.getString(R.string.is_concatenator)).append(SEPARATOR);
    }

    /**
     * Uses the first entry typed "Temperature" and falls back to COMFORTABLE when none is present.
     */
    private Temperature.TempRange getTempRangeForResponse(SensorResponse sensorResponse) {
        for (SensorData sensorData : sensorResponse.getSensorData()) {
            if ("Temperature".equals(sensorData.getType())) {
                return TemperatureUtils.getTempRange(sensorData.getValue());
            }
        }
        return Temperature.TempRange.COMFORTABLE;
    }

    /**
     * Uses the first entry typed "Humidity" and falls back to NORMAL when none is present.
     */
    private HumidRange getHumidRangeForResponse(SensorResponse sensorResponse) {
        for (SensorData sensorData : sensorResponse.getSensorData()) {
            if ("Humidity".equals(sensorData.getType())) {
                return getHumidRange(sensorData.getValue());
            }
        }
        return HumidRange.NORMAL;
    }

    private void addTempStatus(StringBuilder result, Temperature.TempRange tempRange) {
        result.append(tempRange.getMsg()).append(SEPARATOR);
    }

    private void addHumidStatus(StringBuilder result, HumidRange humidRange, Temperature.TempRange tempRange) {
        // Normal humidity adds nothing; otherwise the connector is the but_concatenator string
        // after COMFORTABLE and the and_concatenator string after any other temperature range.
        if (!(humidRange == HumidRange.NORMAL)){
            int connectorRes = tempRange.equals(Temperature.TempRange.COMFORTABLE) ? R.string.but_concatenator : R.string.and_concatenator;
            result.append(resources.getString(connectorRes)).append(SEPARATOR);
            result.append(humidRange.getMsg()).append(SEPARATOR);
        }
    }

    private void addAlarmStatus(StringBuilder result, Device device) {
        // Counts active alarms of every device at the same location, not only this device.
        final List<Alarm> resultList = new ArrayList<>();
        final List<Device> devices = deviceDAO.getDevicesForLocation(device.getLocationUniqueId());
        for (Device dev : devices) {
            resultList.addAll(alarmDAO.getActiveAlarmsForDevice(dev.getUniqueId()));
        }

        final int listSize = resultList.size();
        // Counts of 0 and 1 use fixed strings; larger counts are formatted into x_active_alarms as
        // text, so 3 fills the formatter with "3".
        switch (listSize) {

            case 0:
                result.append(resources.getString(R.string.no_active_alarms));
                break;

            case 1:
                result.append(resources.getString(R.string.one_active_alarms));
                break;

            default:
                String formatter = resources.getString(R.string.x_active_alarms);
                result.append(String.format(formatter, String.valueOf(listSize)));
                break;
        }
    }

    public boolean shouldShowAddContactButton(Location location) {

        final List<Contact>contactsList = contactDAO.getContactsForLocation(location.getUniqueId());
        // Any confirmed contact hides the button; an empty list or a list of only unconfirmed
        // contacts shows it.
        for (Contact contact : contactsList) {
            if (contact.isConfirmed())
                return false;
        }
        return true;
    }
}
