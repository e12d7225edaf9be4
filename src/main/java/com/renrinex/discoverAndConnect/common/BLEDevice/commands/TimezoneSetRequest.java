package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import java.util.TimeZone;

/**
 * Sends the phone's time zone id (e.g. "Europe/Warsaw") after a tab-separated tag; long ids go as
 * a multi-part request. A responseStatus of 0 means success.
 */
public class TimezoneSetRequest extends AbstractBLECommand {
    private static final String REQUEST = "TZ\t";
    private Boolean response;

    public TimezoneSetRequest(CommandExecuteCallback callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        // The id is read on every call rather than at construction, so a request might be
        // "TZ\tEurope/Warsaw".
        return REQUEST + TimeZone.getDefault().getID();
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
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
        return "TimezoneSetRequest{" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
