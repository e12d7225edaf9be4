/*
 * Requests the device's Wi-Fi connection status and keeps the reply text with its WS tag stripped.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

/**
 * Asks for the device's Wi-Fi connection status (e.g. "Connected"). The notified reply (status
 * -1638) must hold the tag, which is removed; a failed write fails the command.
 */
public class WifiConnectionStatusRequest extends AbstractBLECommand {
    private static final String REQUEST = "ReqWifiStatus";
    private static final String RESPONSE_TAG = "WS\t";
    /**
     * Null until a tagged -1638 reply arrives; a reply without the tag fails the command and
     * leaves this null.
     */
    private String response;

    public WifiConnectionStatusRequest(CommandExecuteCallback<String> callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        if (responseStatus == -1638) {
            if (deviceResponse.contains(RESPONSE_TAG)) {
                // Every occurrence of the tag is removed, not just a leading one, and what remains
                // is kept as the status string.
                response = deviceResponse.replace(RESPONSE_TAG, "");
                notifySuccess();
            } else {
                notifyFail();
            }
        } else if (responseStatus != 0) {
            notifyFail();
        }
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "WifiConnectionStatusRequest {" +
                "request='" + REQUEST + '\'' +
                "response tag='" + RESPONSE_TAG + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
