/*
 * Builds a one-line command that tells the device whether the chosen access point is secured, then
 * turns the reply status into success or failure.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;

/**
 * Sends whether the access point is secured, as "on" or "off" like the device's network list,
 * after a tab-separated tag. A responseStatus of 0 means success.
 */
public class SecureNetworkSetRequest extends AbstractBLECommand {
    private static final String REQUEST = "SEC\t";
    private static final String SECURE = "on";
    private static final String NOT_SECURE = "off";
    private final AccessPoint accessPoint;
    /**
     * Null until processResponse runs; then true for status 0 and false for any other status.
     */
    private Boolean response;

    public SecureNetworkSetRequest(CommandExecuteCallback callback, AccessPoint accessPoint) {
        super(callback);
        this.accessPoint = accessPoint;
    }

    @Override
    public String getRequest() {
        // A secured access point gives SEC, a tab and on; an open one gives SEC, a tab and off.
        return REQUEST + (accessPoint.isSecure() ? SECURE : NOT_SECURE);
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Unlike the request commands, status -1638 does not count as success here; every nonzero
        // status fails the command.
        if (responseStatus == 0) {
            response = true;
            notifySuccess();
        } else {
            response = false;
            notifyFail();
        }
    }

    @Override
    public Boolean getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "SecureNetworkSetRequest{" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
