/*
 * Adds a connected string to TypedMessage; isConnected is true only for exactly "yes" and false
 * for null.
 */
package com.renrinex.common.models.pojo;

/**
 * Message carrying the connection state
 */
public class ConnectedMessage extends TypedMessage {

    public static final String IS_CONNECTED = "yes";
    public String connected;

    boolean isConnected() {
        return IS_CONNECTED.equals(connected);
    }
}
