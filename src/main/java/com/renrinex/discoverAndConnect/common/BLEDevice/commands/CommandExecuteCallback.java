/*
 * Receives one command's outcome, with the command passed back for its response.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

public interface CommandExecuteCallback<T> {
    void onExecuteSuccess(BLECommand<T> command);

    void onExecuteFail(BLECommand<T> command);
}
