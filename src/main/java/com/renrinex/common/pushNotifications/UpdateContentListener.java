/*
 * Callback contract for PubNub content updates, with the update-type strings that listeners
 * register for and compare against getUpdateType.
 */
package com.renrinex.common.pushNotifications;

import com.renrinex.common.models.pojo.PubNubUpdate;

/**
 * Observer for content updates
 */
public interface UpdateContentListener {

    String UPDATE_TYPE_CONTACTS = "contacts";
    String UPDATE_TYPE_DEVICES = "devices";
    String UPDATE_TYPE_USERS = "users";
    String UPDATE_TYPE_LOCATIONS = "locations";
    String UPDATE_TYPE_RESET = "reset";

    void onUpdate(PubNubUpdate update);
}
