package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's "streaming" message: its readings under "sensor_data" and its software version.
 */
public class SensorResponse {

    /**
     * Starts empty, so a message without "sensor_data" still gives a list.
     */
    @SerializedName("sensor_data")
    private List<SensorData> sensorData = new ArrayList<>();

    /**
     * Null when the message has no "version".
     */
    @SerializedName("version")
    private String version;

    public List<SensorData> getSensorData() {
        return sensorData;
    }

    public String getVersion() {
        return version;
    }
}
