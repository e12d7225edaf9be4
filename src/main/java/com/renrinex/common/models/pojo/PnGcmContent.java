/*
 * Gson target for the content of a push message: it names the alert or alarm the message concerns,
 * by numeric id and by unique id, along with the push type, alert type, device and sensor type.
 * Every field is a boxed number or a string, so a key missing from the JSON stays null and callers
 * must check before unboxing.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PnGcmContent {

    @SerializedName("alert")
    @Expose
    private Integer alert;

    @SerializedName("alert_unique_id")
    @Expose
    private String alertUniqueId;

    @SerializedName("alert_type")
    @Expose
    private String alertType;

    @SerializedName("push_type")
    @Expose
    private Integer pushType;

    @SerializedName("device")
    @Expose
    private Integer device;

    @SerializedName("alarm")
    @Expose
    private Integer alarm;

    @SerializedName("alarm_unique_id")
    @Expose
    private String alarmUniqueId;

    @SerializedName("sensor_type")
    @Expose
    private String sensorType;

    /**
     * Codes for the two kinds of content, 2 for an alert and 1 for an alarm; this class only
     * declares them and compares nothing with them.
     */
    public static final int CONTENT_TYPE_ALERT = 2;
    public static final int CONTENT_TYPE_ALARM = 1;

    public Integer getAlert() {
        return alert;
    }

    public void setAlert(Integer alert) {
        this.alert = alert;
    }

    public String getAlertUniqueId() {
        return alertUniqueId;
    }

    public void setAlertUniqueId(String alertUniqueId) {
        this.alertUniqueId = alertUniqueId;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public Integer getPushType() {
        return pushType;
    }

    public void setPushType(Integer pushType) {
        this.pushType = pushType;
    }

    public Integer getDevice() {
        return device;
    }

    public void setDevice(Integer device) {
        this.device = device;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public Integer getAlarm() {
        return alarm;
    }

    public void setAlarm(Integer alarm) {
        this.alarm = alarm;
    }

    public String getAlarmUniqueId() {
        return alarmUniqueId;
    }

    public void setAlarmUniqueId(String alarmUniqueId) {
        this.alarmUniqueId = alarmUniqueId;
    }
}
