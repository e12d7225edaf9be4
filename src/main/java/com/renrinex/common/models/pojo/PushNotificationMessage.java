/*
 * Gson target for a push message in two parts: aps, with sound, badge count and alert text, and
 * data, with alarm, device and alert identifiers plus push and sensor types.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

public class PushNotificationMessage {

    public class APS {
        public String sound;
        public long badge;
        public String alert;
    }

    public class Data {
        @SerializedName("alarm")
        public String alarmUUID;

        @SerializedName("device")
        public String deviceUUID;

        /**
         * alertUUID and pushType are primitive longs, so a missing key reads as 0 rather than
         * null.
         */
        @SerializedName("alert")
        public long alertUUID;

        @SerializedName("push_type")
        public long pushType;

        @SerializedName("sendor_type")
        public String sensorType;
    }

    public APS aps;
    public Data data;

}
