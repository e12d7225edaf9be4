/*
 * Asks the device for its BLE API version and keeps the reply text with the version tag removed,
 * then reports success or failure to the callback.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class BLEVersionNumberRequest extends AbstractBLECommand {
    private static final String REQUEST = "ReqBLEAPIVersion";
    private static final String RESPONSE_TAG = "BLEAPIVER\t";
    private String response;

    public BLEVersionNumberRequest(CommandExecuteCallback callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // responseStatus is ignored and only the tag decides: "BLEAPIVER\t7" gives response "7", a
        // reply without the tag fails with response left null, and a null reply throws
        // NullPointerException.
        if (deviceResponse.contains(RESPONSE_TAG)) {
            response = deviceResponse.replace(RESPONSE_TAG, "");
            notifySuccess();
        } else {
            notifyFail();
        }
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "BLEVersionNumberRequest {" +
                "request='" + REQUEST + '\'' +
                "response tag='" + RESPONSE_TAG + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
