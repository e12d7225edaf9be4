/*
 * Sends a subscribe key string to the device behind the SK prefix and reports acceptance from the
 * reply status alone.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class PubNubSubscribeKeySetRequest extends AbstractBLECommand {
    private static final String REQUEST = "SK\t";
    private final String pubnubSubscribeKey;
    private Boolean response;

    public PubNubSubscribeKeySetRequest(CommandExecuteCallback callback, String pubnubSubscribeKey) {
        super(callback);
        this.pubnubSubscribeKey = pubnubSubscribeKey;
    }

    @Override
    public String getRequest() {
        // Key "k1" is sent as "SK\tk1"; a null key is sent as the text null.
        return REQUEST + pubnubSubscribeKey;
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
        // Omits the key value itself.
        return "PubNubSubscribeKeySetRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
