/*
 * Sends a device number to the device and reports whether it was accepted, judged by the reply
 * status alone.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class DeviceNumberSetRequest extends AbstractBLECommand {
    private static final String REQUEST = "DN\t";
    private final String deviceNumber;
    private Boolean response;

    public DeviceNumberSetRequest(CommandExecuteCallback callback, String deviceNumber) {
        super(callback);
        this.deviceNumber = deviceNumber;
    }

    @Override
    public String getRequest() {
        // The number follows the tab-ended prefix, so "42" is sent as "DN\t42"; a null number is
        // sent as the text null.
        return REQUEST + deviceNumber;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Status 0 succeeds and anything else fails; the reply text is never read.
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
        return "DeviceNumberSetRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
