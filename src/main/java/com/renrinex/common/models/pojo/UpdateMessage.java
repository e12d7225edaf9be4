package com.renrinex.common.models.pojo;

/**
 * Message for a config update; data.type names what changed ("users", "devices", "locations" or
 * "contacts").
 */
public class UpdateMessage extends TypedMessage implements PubNubUpdate {

    public Data data;

    @Override
    public String getUpdateType() {
        // Requires data to be present; a message without it throws NullPointerException here.
        return data.type;
    }

    public class Data {
        public String type;
    }
}
