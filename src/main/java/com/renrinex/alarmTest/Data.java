/*
 * Holds one sensor alarm payload that Gson maps from JSON keys sensor_type, alarm and
 * alarm_unique_id, each marked with Expose. The type constants are the lowercase sensor names that
 * AlarmTestActivity's success path lowercases its input to match. toString lists all three fields
 * for logging.
 */
package com.renrinex.alarmTest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    public static final String DATA_TYPE_WATER = "water";
    public static final String DATA_TYPE_SMOKE = "smoke";
    public static final String DATA_TYPE_CO = "co";

    @Expose
    @SerializedName("sensor_type")
    private String sensorType;

    /**
     * A boxed Integer, so a payload without the alarm key leaves it null rather than 0.
     */
    @Expose
    @SerializedName("alarm")
    private Integer alarm;

    @Expose
    @SerializedName("alarm_unique_id")
    private String alarmUniqueId;

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String type) {
        this.sensorType = type;
    }

    public Integer getAlarm() {
        return alarm;
    }

    public void setAlarm(Integer status) {
        this.alarm = status;
    }

    public String getAlarmUniqueId() {
        return alarmUniqueId;
    }

    public void setAlarmUniqueId(String value) {
        this.alarmUniqueId = value;
    }

    /**
     * Quotes the string fields so that null, empty and missing values can be told apart in the
     * output.
     */
    @Override
    public String toString() {
        return "Data{" +
                "sensorType='" + sensorType + '\'' +
                ", alarm=" + alarm +
                ", alarmUniqueId='" + alarmUniqueId + '\'' +
                '}';
    }
}
