/*
 * Asks the device for its type and keeps the reply text with the type tag removed, waiting past
 * the write acknowledgement for the tagged answer.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class DeviceTypeRequest extends AbstractBLECommand {
    private static final String REQUEST = "ReqDevType";
    private static final String RESPONSE_TAG = "DT\t";
    private String response;

    public DeviceTypeRequest(CommandExecuteCallback callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Status 0 is the write's own acknowledgement and waits for the answer; any other status
        // than -1638 is notified as failed.
        if(responseStatus == -1638){
            // A -1638 reply must also carry the tag: "DT\tX" yields response "X", while untagged
            // text fails and leaves response null.
            if (deviceResponse.contains(RESPONSE_TAG)) {
                response = deviceResponse.replace(RESPONSE_TAG, "");
                notifySuccess();
            } else {
                notifyFail();
            }
        } else if (responseStatus != 0) {
            notifyFail();
        }
    }

    /**
     * Returns null until a tagged reply has been processed, and also after any failure.
     */
    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "DeviceTypeRequest {" +
                "request='" + REQUEST + '\'' +
                "response tag='" + RESPONSE_TAG + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
