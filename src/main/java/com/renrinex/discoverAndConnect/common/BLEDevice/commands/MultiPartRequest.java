/*
 * Sends one part of a multi-part exchange, the given text behind the M prefix, and reports success
 * from the reply status.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class MultiPartRequest extends AbstractBLECommand {
    private static final String REQUEST = "M\t";
    private final String partRequest;
    private Boolean response;

    public MultiPartRequest(CommandExecuteCallback callback, String partRequest) {
        super(callback);
        this.partRequest = partRequest;
        // Starts as true, so getResponse reports true before any reply, where the other commands
        // return null.
        response = true;
    }

    @Override
    public String getRequest() {
        // Part "abc" is sent as "M\tabc".
        return REQUEST + partRequest;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Status 0 succeeds; anything else sets false and fails.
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
        return "MultiPartRequest{" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
