/*
 * Wraps either an Alarm or an Alert model as one row of the alert history list and resolves its
 * display data up front. setAlarm and setAlert store the model and look up the device name and
 * location name through the local DAOs. Alarms use their first device id, and alerts use the
 * device of their first sensor. Both setters then compute the icon. The getters format dates,
 * messages and the dismissal text from the stored model, choosing alarm or alert behaviour by
 * which field is non-null. If neither is set, every text getter returns null or an empty string.
 */
package com.renrinex.alertHistory;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.dao.ContactDAO;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.dao.SensorDao;
import com.renrinex.common.debug.L;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.AlertType;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.common.utils.DateUtils;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class AlertHistoryItem {
    /**
     * These are values of Alert.getAlertType() that getAlertMessage switches on; an alert type not
     * listed here leaves the message null.
     */
    public static final String ALERT_TYPE_CONTATC_DISMISSED = "contact_dismissed";
    public static final String ALERT_TYPE_ABOVE_THRESHOLD = "above_threshold";
    public static final String ALERT_TYPE_BELOW_THRESHOLD = "below_threshold";
    public static final String ALERT_TYPE_BATTERY_LOW = "is_low";
    public static final String ALERT_TYPE_BATTERY_REMINDER = "replace_reminder";
    public static final String ALERT_TYPE_CONNECTION_LOST = "device_lost_connection";
    public static final String ALERT_TYPE_CONNECTION_REGAINED = "device_regained_connection";
    public static final String LOCATION_SEPARATOR = " - ";
    private Alarm alarm;
    private Alert alert;
    /**
     * Icon resource id computed by updateIcon; it stays 0 when no type can be resolved.
     */
    private int iconId;
    /**
     * locationName and deviceName are filled by findDeviceNameAndLocationNameByDevice and stay
     * null when the device is not stored locally.
     */
    private String locationName;
    private String deviceName;
    private boolean isExpanded = false;

    /**
     * Any other Model subclass leaves both alarm and alert null, so isAlarm and isAlert both
     * return false.
     */
    public AlertHistoryItem(Model item) {
        if (item instanceof Alarm) {
            setAlarm((Alarm) item);
        } else if (item instanceof Alert) {
            setAlert((Alert) item);
        }
    }

    private void updateIcon() {
        // Resetting first means a type that cannot be resolved leaves 0 instead of a previous
        // icon.
        iconId = 0;
        if (isAlarm()) {
            if (isActive()) {
                // Alarm icons come from the sensor type through Alarm.Type, and isActive chooses
                // the active or dismissed variant.
                iconId = Alarm.Type.getTypeBySensor(alarm.getSensorType()).getActiveIcon();
            } else {
                iconId = Alarm.Type.getTypeBySensor(alarm.getSensorType()).getDismissedIcon();
            }
        } else if (isAlert()) {
            // Like setAlert, missing data, empty sensor ids or a sensor not stored locally leave the
            // icon at 0.
            List<String> sensorUuids = getAlert().getData() != null ? getAlert().getData().getSensorsUniqueIds() : null;
            String sensorUuid = sensorUuids != null && !sensorUuids.isEmpty() ? sensorUuids.get(0) : null;
            SensorDao sensorDao = new SensorDao();
            Sensor sensor = sensorUuid != null ? sensorDao.getSensorByUUid(sensorUuid) : null;
            String sensorType = sensor != null ? sensor.getType() : null;
            AlertType alertType = sensorType != null ? AlertType.getTypeBySensor(sensorType) : null;
            if (alertType != null) {
                if (isActive()) {
                    iconId = alertType.getActiveIcon();
                } else {
                    iconId = alertType.getDismissedIcon();
                }
            }
        }
    }

    /**
     * Resolves the sensor to the device that owns it and then delegates. A missing sensor or
     * device id only logs an error and leaves both names unset.
     */
    private void findDeviceNameAndLocationNameBySensor(String sensorUuid) {
        SensorDao sensorDao = new SensorDao();
        Sensor sensor = sensorDao.getSensorByUUid(sensorUuid);
        if (sensor == null || sensor.getDeviceUniqueId() == null) {
            L.e("sensor not found or device uuid is null");
        } else {
            findDeviceNameAndLocationNameByDevice(sensor.getDeviceUniqueId());
        }
    }

    /**
     * If the device is not found, both names stay as they were. If the device's location is
     * missing, the location name becomes empty but the device name is kept.
     */
    private void findDeviceNameAndLocationNameByDevice(String deviceUUID) {
        DeviceDAO deviceDAO = new DeviceDAO();
        Device device = deviceDAO.getDeviceByUuid(deviceUUID);
        if (device != null) {
            this.deviceName = device.getName();
            LocationDAO locationDAO = new LocationDAO();
            Location location = locationDAO.getLocation(device.getLocationUniqueId());
            if (location == null) {
                L.e("cannot find location " + device.getLocationUniqueId());
                locationName = "";
            } else {
                this.locationName = location.getName();
            }
        }
    }


    /**
     * Prefers the alarm's timestamp over the alert's and formats it as two-digit month/day/year, a
     * dash, then 12-hour time with an AM/PM marker.
     */
    public String getCreatedDate() {
        return alarm != null ? DateUtils.toString(alarm.getCreatedAt(), "MM/dd/yy - hh:mm aa") :
                alert != null ? DateUtils.toString(alert.getCreatedAt(), "MM/dd/yy - hh:mm aa") : null;
    }

    /**
     * Same preference as getCreatedDate, but the literal word 'at' separates date and time;
     * getDismissedMessage embeds this text.
     */
    public String getUpdatedDate() {
        return alarm != null ? DateUtils.toString(alarm.getUpdatedAt(), "MM/dd/yy 'at' hh:mm aa")
                : alert != null ? DateUtils.toString(alert.getUpdatedAt(), "MM/dd/yy 'at' hh:mm aa") : null;
    }

    public String getFileUrl() {
        return isAlarm() ? alarm.getStorageUrl() : null;
    }

    /**
     * Never returns null: an unresolved location reads as an empty string.
     */
    public String getLocationName() {
        return locationName == null ? "" : locationName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Defaults to true. Alarms report their own active flag, alerts stay active until read, and an
     * item with neither model counts as active.
     */
    public boolean isActive() {
        boolean result = true;
        if (isAlarm()) {
            result = alarm.isActive();
        } else if (isAlert()) {
            if (alert.getRead()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Only alarms carry a confirming id; alerts return null.
     */
    public String dismissedBy() {
        return isAlarm() ? alarm.getConfirmedByUniqueId() : null;
    }

    public boolean isAlarm() {
        return alarm != null;
    }

    public boolean isAlert() {
        return alert != null;
    }


    public Class itemType() {
        return isAlarm() ? Alarm.class : isAlert() ? Alert.class : null;
    }

    /**
     * Alarms show only the location name, while alerts add the device name. For example, location
     * Kitchen with device Hub gives "Kitchen - Hub".
     */
    public String getLocationDescription() {
        String locationName;
        if (isAlarm()) {
            locationName = getLocationName();
        } else if (isAlert()) {
            locationName = getLocationName() + " - " + getDeviceName();
        } else {
            L.e("unknown alert type");
            locationName = "";
        }
        return locationName;
    }

    /**
     * Only alarms get a dismissal line. With no confirmer the current user's name is shown.
     * Otherwise the stored value is tried as a contact UUID, then as a contact id, and if neither
     * matches, the raw value itself is shown.
     */
    public String getDismissedMessage() {
        String message = null;
        if (isAlarm()) {
            String confirmedBy = getAlarm().getConfirmedBy();
            if (confirmedBy == null) {
                confirmedBy = UserHelper.getInstance().getCurrentUser().getName();
            } else {
                ContactDAO contactDao = new ContactDAO();
                Contact contact = contactDao.getContactByUUID(confirmedBy);
                if (contact == null) {
                    contact = contactDao.getContactByID(confirmedBy);
                }
                if (contact != null) {
                    confirmedBy = contact.getName();
                }
            }
            Context ctx = LeeoApp.getAppContext();

            String type;
            // The confirmed flag is a string and counts as verified only when it equals "true",
            // ignoring case; null or any other text reads as dismissed.
            if (Boolean.valueOf(true).toString().equalsIgnoreCase(getAlarm().getConfirmed())) {
                type = ctx.getString(R.string.verified);
            } else {
                type = ctx.getString(R.string.dismissed);
            }
            // A formatting failure is printed and leaves the message null instead of propagating.
            try {
                message = String.format(ctx.getString(R.string.dismissed_by_label_text_format), type , confirmedBy, getUpdatedDate());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return message;
    }

    /**
     * Alarm types other than smoke, CO and water fall out of the switch and return null, and so
     * does an item with neither model.
     */
    public String getMessage() {
        if (isAlarm()) {
            Context ctx = LeeoApp.getAppContext();
            switch (Alarm.Type.getTypeBySensor(getAlarm().getSensorType())) {
                case SMOKE:
                    return ctx.getString(R.string.smoke_alarm_detected);
                case CO:
                    return ctx.getString(R.string.co_alarm_detected);
                case WATER:
                    return ctx.getString(R.string.water_alarm_detected);
            }
        } else if (isAlert()) {
            return getAlertMessage();
        }
        return null;
    }

    /**
     * Threshold and contact-dismissed alerts reuse the server text, trimmed to what follows "has
     * detected a ". For example, "Sensor has detected a humidity level above 60%." becomes
     * "humidity above 60%." after the cut and the " level" removal. It then becomes "humidity over
     * 60%" after the word swap and dot removal, and "Humidity Over 60%" after capitalize. Text
     * without the marker is only capitalized.
     */
    private String getAlertMessage() {
        String message = null;
        Context ctx = LeeoApp.getAppContext();
        switch (getAlert().getAlertType()) {
            case ALERT_TYPE_ABOVE_THRESHOLD:
            case ALERT_TYPE_BELOW_THRESHOLD:
            case ALERT_TYPE_CONTATC_DISMISSED:
                message = alert.getMessage();
                int index = message.indexOf("has detected a ");
                if (index != -1) {
                    message = message
                            .substring(index + "has detected a ".length())
                            .replace(" level", "")
                            .replace("above", "over")
                            .replace("below", "under")
                            .replace(".", "");
                }
                message = WordUtils.capitalize(message);
                break;
            case ALERT_TYPE_CONNECTION_LOST:
                message = ctx.getString(R.string.device_connection_lost);
                break;
            case ALERT_TYPE_CONNECTION_REGAINED:
                message = ctx.getString(R.string.device_connection_regained);
                break;
            // Battery types give an empty string, unlike the null returned for alert types not
            // listed.
            case ALERT_TYPE_BATTERY_LOW:
                message = "";
                break;
            case ALERT_TYPE_BATTERY_REMINDER:
                message = "";
                break;
        }
        return message;
    }

    public int getIcon() {
        return iconId;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    public Alert getAlert() {
        return alert;
    }

    /**
     * Finds the device the same way as setAlarm and setAlert, through the first device id for
     * alarms or the first sensor's device for alerts. Returns that device's location id, or null
     * when any lookup fails.
     */
    public String getLocationUuid() {
        String deviceUuid = null;
        if (isAlarm()) {
            List<String> devicesUuids = getAlarm().getUniqueDeviceIds();
            if (devicesUuids != null && devicesUuids.size() > 0) {
                deviceUuid = devicesUuids.get(0);
            } else {
                L.e("device uuids is null or empty");
            }
        } else if (isAlert()) {
            Alert alert = getAlert();
            // Like setAlert, missing data, empty sensor ids or a sensor not stored locally leave
            // the device unknown.
            List<String> sensorUuids = alert.getData() != null ? alert.getData().getSensorsUniqueIds() : null;
            String sensorUuid = sensorUuids != null && !sensorUuids.isEmpty() ? sensorUuids.get(0) : null;
            SensorDao sensorDao = new SensorDao();
            Sensor sensor = sensorUuid != null ? sensorDao.getSensorByUUid(sensorUuid) : null;
            deviceUuid = sensor != null ? sensor.getDeviceUniqueId() : null;
        }
        if (deviceUuid != null) {
            DeviceDAO deviceDAO = new DeviceDAO();
            Device device = deviceDAO.getDeviceByUuid(deviceUuid);
            if (device != null) {
                return device.getLocationUniqueId();
            } else {
                L.e("device is null");
            }
        }
        return null;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    /**
     * Alarms and alerts expose their id through different getters; an item with neither model
     * returns null.
     */
    public String getUuid() {
        if (isAlarm()) {
            return getAlarm().getUniqueId();
        } else if (isAlert()) {
            return getAlert().getUuid();
        }
        return null;
    }

    /**
     * Two distinct items are equal only when both have a non-empty UUID and the UUIDs match. Items
     * without an id are equal only to the same instance.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = true;
        if (this == object) return result;
        if (object == null || getClass() != object.getClass()) return false;

        AlertHistoryItem item = (AlertHistoryItem) object;
        String thisUUID = getUuid();
        String itemUUID = item.getUuid();
        if (TextUtils.isEmpty(thisUUID) || TextUtils.isEmpty(itemUUID) || !thisUUID.equals(itemUUID)) {
            result = false;
        }
        return result;
    }

    /**
     * Only the first device id is used to look up names, and an empty list leaves them unset. The
     * icon is recomputed last because updateIcon reads the newly stored alarm.
     */
    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
        if (alarm.getUniqueDeviceIds().size() > 0) {
            String deviceUUID = alarm.getUniqueDeviceIds().get(0);
            findDeviceNameAndLocationNameByDevice(deviceUUID);
        }
        updateIcon();
    }

    /**
     * Names come from the device of the first sensor id; the icon is recomputed after the alert is
     * stored so updateIcon sees it.
     */
    public void setAlert(Alert alert) {
        this.alert = alert;
        if (alert.getData() != null && !alert.getData().getSensorsUniqueIds().isEmpty()) {
            findDeviceNameAndLocationNameBySensor(alert.getData().getSensorsUniqueIds().get(0));
        }
        updateIcon();
    }
}
