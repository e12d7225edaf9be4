package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Message for a device soft reset. Its update type is the one set on its data, "reset" once the
 * device is known.
 */
public class SoftResetMessage extends TypedMessage implements PubNubUpdate {

    /**
     * Read from the "data" key by its field name.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public String getUpdateType() {
        // Requires data to be present; a message without it throws NullPointerException here.
        return data.type;
    }

    public class Data {
        @SerializedName(value = "device_unique_id")
        private String deviceUniqueId;

        /**
         * Parsed from "type" by its field name, and can be replaced through setType.
         */
        private String type;

        /**
         * Set locally; transient, so Gson neither reads nor writes it.
         */
        private transient Device device;

        public String getDeviceUniqueId() {
            return deviceUniqueId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Device getDevice() {
            return device;
        }

        public void setDevice(Device device) {
            this.device = device;
        }
    }
}
