/*
 * Typed message giving a device's user colour as an Hsv value, read from the keys device_id and
 * user_color.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.SerializedName;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.Hsv;

public class UserColorMessage extends TypedMessage {
    @SerializedName("device_id")
    public String deviceID;

    @SerializedName("user_color")
    public Hsv userColor;
}
