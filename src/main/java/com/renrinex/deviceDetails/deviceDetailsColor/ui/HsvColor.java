/*
 * Wraps an Hsv in an outgoing message whose type defaults to "light-control". The result
 * serializes to a form such as {"type":"light-control","hsv":{...}}.
 */
package com.renrinex.deviceDetails.deviceDetailsColor.ui;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HsvColor {
    public static final String TYPE_LIGHT_CONTROL = "light-control";


    @Expose
    @SerializedName("type")
    private String type = TYPE_LIGHT_CONTROL;

    @Expose
    @SerializedName("hsv")
    private Hsv hsv;

    public HsvColor(Hsv color) {
        this.hsv = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Hsv getHsv() {
        return hsv;
    }

    public void setHsv(Hsv hsv) {
        this.hsv = hsv;
    }

    /**
     * A default Gson writes every non-static, non-transient field whether or not it carries
     * Expose. If hsv is null, Gson leaves it out of the output.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
