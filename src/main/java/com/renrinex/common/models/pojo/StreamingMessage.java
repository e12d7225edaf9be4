/*
 * Message carrying a list of sensor readings under the JSON key sensor_data, each reading with a
 * time, type and value.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StreamingMessage extends TypedMessage {

    @SerializedName("sensor_data")
    public List<SensorReading> sendorData = new ArrayList<>();

    public class SensorReading {
        public long time;
        public String type;
        public String value;
    }
}
