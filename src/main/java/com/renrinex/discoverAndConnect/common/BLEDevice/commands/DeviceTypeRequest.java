package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

/**
 * Asks for the device type. The reply is parsed only when the status is -1638, and the tag is
 * removed from it.
 */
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
        // With any status other than -1638, the callback is never called, and the caller waits
        // without a result.
        if(responseStatus == -1638){
            if (deviceResponse.contains(RESPONSE_TAG)) {
                response = deviceResponse.replace(RESPONSE_TAG, "");
                notifySuccess();
            } else {
                notifyFail();
            }
        }
    }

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
