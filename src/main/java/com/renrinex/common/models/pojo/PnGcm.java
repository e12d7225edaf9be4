/*
 * Holds, under the JSON key "data", the payload object one level inside a pn_gcm message, as
 * mapped by Gson.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PnGcm {

    @SerializedName("data")
    @Expose
    private PnGcmData data;

    public PnGcmData getData() {
        return data;
    }

    public void setData(PnGcmData data) {
        this.data = data;
    }
}
