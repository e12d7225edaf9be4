/*
 * Sends a publish key string to the device behind the PK prefix and reports acceptance from the
 * reply status alone.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class PubNubPublishKeySetRequest extends AbstractBLECommand {
    private static final String REQUEST = "PK\t";
    private final String pubnubChannelKey;
    private Boolean response;

    public PubNubPublishKeySetRequest(CommandExecuteCallback callback, String pubnubChannelKey) {
        super(callback);
        this.pubnubChannelKey = pubnubChannelKey;
    }

    @Override
    public String getRequest() {
        // Key "k1" is sent as "PK\tk1"; a null key is sent as the text null.
        return REQUEST + pubnubChannelKey;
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
        return "PubNubPublishKeySetRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
