/*
 * Extends TypedMessage with a data payload naming the triggered alert by its unique id.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Message for an alert trigger event
 */
public class AlertTriggerMessage extends TypedMessage {

    public Data data;

    public class Data {
        @SerializedName(value = "alert_unique_id")
        public String alertUuid;
    }
}
