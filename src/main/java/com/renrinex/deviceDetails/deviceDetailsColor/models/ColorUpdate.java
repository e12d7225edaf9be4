/*
 * Holds a color message that Gson decodes into a type string and an Hsv payload. The payload may
 * arrive under any one of the keys "hsv", "data" or "user_color".
 */
package com.renrinex.deviceDetails.deviceDetailsColor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.Hsv;

public class ColorUpdate {

    /**
     * When this object is written back out, the field is named "hsv". The alternate names only
     * apply when reading.
     */
    @Expose
    @SerializedName(alternate = {"data","user_color"} ,value = "hsv")
    private Hsv data;

    @Expose
    @SerializedName("type")
    private String type ;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Hsv getHsv() {
        return data;
    }

    public void setHsv(Hsv data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ColorUpdate{" +
                "type='" + type + '\'' +
                ", data=" + data +
                '}';
    }
}
