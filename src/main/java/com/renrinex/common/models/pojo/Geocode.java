package com.renrinex.common.models.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * City and region found for a postal code by the geocode_postal call.
 */
public class Geocode {

    /**
     * Either field is null when it is absent from the answer.
     */
    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("region")
    @Expose
    private String region;

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }
}
