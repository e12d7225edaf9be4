/*
 * Extends TypedMessage with a data payload naming the dismissed alarm by its numeric id (JSON key
 * "alarm") and by its unique id.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Message for an alarm dismissed event
 */
public class AlarmDismissedMessage extends TypedMessage {

    public Data data;

    public class Data {
        @SerializedName(value = "alarm")
        public Integer alarmId;

        @SerializedName(value = "alarm_unique_id")
        public String alarmUuid;
    }
}
