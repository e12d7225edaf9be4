/*
 * Sends the fixed SAM request, maps the reply status to a Boolean result and notifies the
 * callback.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

/**
 * Starts a multi-part exchange; EndMultiRequest closes it. Both 0 and -1638 count as success.
 */
public class StartMultiRequest extends AbstractBLECommand {
    private static final String REQUEST = "SAM";
    /**
     * Null before processResponse runs; a failed command leaves it false rather than null.
     */
    private Boolean response;

    public StartMultiRequest(CommandExecuteCallback callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Any other status, such as 1 or -1, sets the result to false and fails the command.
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
        return "StartMultiRequest{" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
