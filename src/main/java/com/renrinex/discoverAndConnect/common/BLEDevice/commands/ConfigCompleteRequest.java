/*
 * Sends the ConfigComplete request and turns the reply status into a Boolean result that is
 * reported to the callback; BLECommandHelper.completedPairing uses it.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class ConfigCompleteRequest extends AbstractBLECommand {
    private static final String REQUEST = "ConfigComplete";
    private Boolean response;

    public ConfigCompleteRequest(CommandExecuteCallback callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Only status 0 succeeds; any other status sets false and fails. getResponse returns null
        // until a reply arrives.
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
        return "ConfigCompleteRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
