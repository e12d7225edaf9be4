package com.renrinex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the image calls: the POST gives the upload "target_url", the GET the download
 * "retrieval_url".
 */
public class ImageUrl {

    @SerializedName("target_url")
    @Expose
    private String targetUrl;

    @SerializedName("retrieval_url")
    @Expose
    private String retrievalUrl;

    /**
     * Whichever of the two URLs the answer held, the target one first.
     */
    public String getUrl() {
        // Returns null when the answer held neither field.
        return targetUrl != null ? targetUrl : retrievalUrl;
    }
}
