/*
 * Contract for a command run on a BLEDevice: it supplies request text and receives device replies
 * with a status.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.discoverAndConnect.common.BLEDevice.BLEDevice;

public interface BLECommand<T> {
    void execute(BLEDevice bleDevice);

    T getResponse();

    void processResponse(String response, int status);

    String obtainRequest();
}
