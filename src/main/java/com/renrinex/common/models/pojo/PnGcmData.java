package com.renrinex.common.models.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" object of a "pn_gcm" payload, holding its "content".
 */
public class PnGcmData {

    /**
     * Null when the payload has no "content".
     */
    @SerializedName("content")
    @Expose
    private PnGcmContent content;

    public PnGcmContent getContent() {
        return content;
    }
}
