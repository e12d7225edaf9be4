/*
 * Sends the NetworkConfigCompleted request and reports the outcome from the reply status.
 * BLECommandHelper uses it in the setPubNub queue and to start Wi-Fi status polling.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.common.debug.L;

public class NetworkConfigCompletedRequest extends AbstractBLECommand {

    private static final String REQUEST = "NetworkConfigCompleted";
    private Boolean response;

    public NetworkConfigCompletedRequest(CommandExecuteCallback callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        L.d("responseStatus: " + responseStatus);
        // Only status 0 succeeds; every other status sets false and fails, and getResponse is null
        // before a reply.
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
        return "NetworkConfigCompletedRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
