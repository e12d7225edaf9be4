/*
 * Sends a channel id to the device behind the B prefix and reports acceptance from the reply
 * status; BLECommandHelper queues it last in setPubNub.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public class PubNubChannelSetRequest extends AbstractBLECommand {
    private static final String REQUEST = "B\t";
    private final String pubnubChannel;
    private Boolean response;

    public PubNubChannelSetRequest(CommandExecuteCallback callback, String pubnubChannel) {
        super(callback);
        this.pubnubChannel = pubnubChannel;
    }

    @Override
    public String getRequest() {
        // Channel "abc" goes out as "B\tabc".
        return REQUEST + pubnubChannel;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Status 0 succeeds and any other status fails; the reply text is ignored.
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
        return "PubNubChannelSetRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }

}
