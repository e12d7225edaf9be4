/*
 * Top level of a push message as parsed by Gson: the pn_gcm key holds the PnGcm wrapper, whose
 * data holds the payload.
 */
package com.renrinex.common.models.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PnGcmNotification {

    @SerializedName("pn_gcm")
    @Expose
    private PnGcm pnGcm;

    public PnGcm getPnGcm() {
        return pnGcm;
    }

    public void setPnGcm(PnGcm pnGcm) {
        this.pnGcm = pnGcm;
    }
}
