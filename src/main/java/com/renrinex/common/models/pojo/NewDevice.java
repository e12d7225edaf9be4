package com.renrinex.common.models.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body and answer of the device create call: sent empty, it comes back with the new device's id,
 * token and unique id.
 */
public class NewDevice {

    /**
     * Integer rather than int, so an answer without an id leaves null instead of 0.
     */
    @SerializedName("device_id")
    @Expose
    private Integer deviceId;

    @SerializedName("device_token")
    @Expose
    private String deviceToken;

    @SerializedName("device_unique_id")
    @Expose
    private String deviceUniqueId;

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }
}
