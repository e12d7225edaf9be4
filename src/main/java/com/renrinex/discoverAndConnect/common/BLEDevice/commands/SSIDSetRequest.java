/*
 * Sends the access point's SSID to the device and reports acceptance from the reply status;
 * BLECommandHelper queues it in both setWifiNetwork and setPubNub.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;

public class SSIDSetRequest extends AbstractBLECommand {
    private static final String REQUEST = "S\t";
    private final AccessPoint accessPoint;
    private Boolean response;

    public SSIDSetRequest(CommandExecuteCallback callback, AccessPoint accessPoint) {
        super(callback);
        this.accessPoint = accessPoint;
    }

    @Override
    public String getRequest() {
        // The SSID is read from accessPoint when the request is built and put after the S prefix,
        // so "Home" becomes "S\tHome".
        return REQUEST + accessPoint.getSsid();
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Status 0 succeeds and any other status fails.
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
        return "SSIDSetRequest{" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
