/*
 * Describes a push message decoded with Gson: a summary string and a nested content object whose
 * fields are bound to JSON keys through the public name constants, so the same strings can also
 * read the raw payload.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

public class GCMPushMessage {
    public static final String ALERT_FIELD_NAME = "alert";
    public static final String ALARM_FIELD_NAME = "alarm";
    public static final String PUSH_TYPE_FIELD_NAME = "push_type";
    public static final String SENSOR_TYPE_FIELD_NAME = "sensor_type";
    public static final String DEVICE_ID_FIELD_NAME = "device";
    public static final String ALERT_TYPE = "alert_type";
    public static final String ALERT_UNIQUE_ID_FIELD_NAME = "alert_unique_id";
    public static final String ALARM_UNIQUE_ID_FIELD_NAME = "alarm_unique_id";
    /**
     * Expected text values for Content.alertType, telling whether a reading went above or below
     * its threshold.
     */
    public static final String ALERT_TYPE_ABOVE = "above_threshold";
    public static final String ALERT_TYPE_BELOW = "below_threshold";

    public String summary;
    public Content content;


    /**
     * A non-static inner class, so each Content instance is tied to an enclosing GCMPushMessage.
     */
    public class Content {
        @SerializedName(PUSH_TYPE_FIELD_NAME) public int pushType;
        @SerializedName(SENSOR_TYPE_FIELD_NAME) public String sensorType;
        @SerializedName(DEVICE_ID_FIELD_NAME) public long deviceID;
        @SerializedName(ALERT_TYPE) public String alertType;
        @SerializedName(ALERT_UNIQUE_ID_FIELD_NAME) public String alertUUID;
        @SerializedName(ALARM_FIELD_NAME) public long alarmID;
        @SerializedName(ALARM_UNIQUE_ID_FIELD_NAME) public String alarmUUID;
    }
}
