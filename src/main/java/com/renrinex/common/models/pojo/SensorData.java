package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One reading of a streaming message: its type ("Temperature" or "Humidity") and value.
 */
public class SensorData {

    /**
     * These fields carry no Expose, so a Gson that keeps only Expose fields would skip them.
     */
    @SerializedName("type")
    private String type;

    /**
     * A primitive: a reading without "value" parses as 0.
     */
    @SerializedName("value")
    private float value;

    public String getType() {
        return type;
    }

    public float getValue() {
        return value;
    }
}
