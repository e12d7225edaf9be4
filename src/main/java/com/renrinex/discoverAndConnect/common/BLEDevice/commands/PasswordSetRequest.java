/*
 * Sends the access point's password to the device and reports whether it was accepted, from the
 * reply status.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;

public class PasswordSetRequest extends AbstractBLECommand {
    private static final String REQUEST = "P\t";
    private final AccessPoint ap;
    private Boolean response;

    public PasswordSetRequest(CommandExecuteCallback callback, AccessPoint ap) {
        super(callback);
        this.ap = ap;
    }

    @Override
    public String getRequest() {
        // The password is read from ap each time the request is built and put after the P prefix;
        // a null password is sent as the text null.
        return REQUEST + ap.getPassword();
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        // Status 0 succeeds and anything else fails.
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
        // The password stays out of this text; only the prefix and result appear.
        return "PasswordSetRequest{" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
