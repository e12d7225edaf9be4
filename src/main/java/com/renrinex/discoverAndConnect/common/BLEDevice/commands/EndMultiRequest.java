/*
 * Sends the EAM request and reports its outcome to the callback as a Boolean derived from the
 * reply status.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class EndMultiRequest extends AbstractBLECommand {
    private static final String REQUEST = "EAM";
    private Boolean response;

    public EndMultiRequest(CommandExecuteCallback callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Unlike the commands that accept status 0 only, both 0 and -1638 count as success here;
        // any other status sets false and fails.
        if (responseStatus == 0 || responseStatus == -1638) {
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
        return "EndMultiRequest{" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
