/*
 * Lets different update objects report their kind as a string through getUpdateType.
 */
package com.renrinex.common.models.pojo;

public interface PubNubUpdate {
    public String getUpdateType();
}
