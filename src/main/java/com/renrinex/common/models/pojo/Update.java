package com.renrinex.common.models.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrinex.common.models.User;

/**
 * Answer of the all_resources call: the user with everything it owns.
 */
public class Update {

    /**
     * Null when the answer has no "user" object.
     */
    @SerializedName("user")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
