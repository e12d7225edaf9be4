/*
 * Extends TypedMessage with the triggered alarm's data; only alarmUuid has an explicit JSON key,
 * the rest use their field names.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Message for an alarm trigger event
 */
public class AlarmTriggerMessage extends TypedMessage {

    public Data data;

    public class Data {
        public Integer alarmId;
        public Integer deviceId;
        @SerializedName(value = "alarm_unique_id")
        public String alarmUuid;
        public String sensor_type;
    }
}
