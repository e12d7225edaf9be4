package com.renrinex.alarmTest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A test-alarm message from the user channel; its alarm details are under "data".
 */
public class AlarmTestResponse {

    /**
     * Null when the message has no "data" object.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}
