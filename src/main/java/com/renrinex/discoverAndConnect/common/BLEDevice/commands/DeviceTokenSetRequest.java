/*
 * Sends a device token to the device and reports whether it was accepted, judged by the reply
 * status alone.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class DeviceTokenSetRequest extends AbstractBLECommand {
    private static final String REQUEST = "T\t";
    private final String token;
    private Boolean response;

    public DeviceTokenSetRequest(CommandExecuteCallback callback, String token) {
        super(callback);
        this.token = token;
    }

    @Override
    public String getRequest() {
        // Token "abc" goes out as "T\tabc"; a null token is sent as the text null.
        return REQUEST + token;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Status 0 sets true and succeeds; anything else sets false and fails.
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
        // Shows only the prefix and result, not the token.
        return "DeviceTokenSetRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
