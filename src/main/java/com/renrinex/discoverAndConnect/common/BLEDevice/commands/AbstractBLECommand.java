/*
 * Requests longer than 16 characters are sent as a chain of small commands that share one
 * callback: a start marker, the request in 16-character pieces, and an end marker. Each successful
 * piece triggers the next, and after the last piece this command's own callback gets success.
 * Shorter requests are sent as this command itself, so its processResponse handles the reply.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.discoverAndConnect.common.BLEDevice.BLEDevice;

import java.util.LinkedList;

/**
 * basic BLE command that sends a string to the remote device
 * splits long requests into multi part requests
 * expand MUST implement:
 * getRequest
 */
public abstract class AbstractBLECommand implements BLECommand {

    private static final int MULTI_PART_REQUEST_LENGTH = 16;

    protected final CommandExecuteCallback callback;

    public AbstractBLECommand(CommandExecuteCallback callback) {
        this.callback = callback;
    }

    @Override
    public String obtainRequest() {
        return getRequest();
    }

    protected  void notifyFail() {
        if (callback != null) {
            callback.onExecuteFail(this);
        }
    }

    protected void notifySuccess() {
        if (callback != null) {
            callback.onExecuteSuccess(this);
        }
    }

    protected abstract String getRequest();

    public void execute(final BLEDevice bleDevice) {
        String request = getRequest();
        // Exactly 16 characters still goes as a single request; 17 is split into pieces of 16 and
        // 1.
        if (request.length() > MULTI_PART_REQUEST_LENGTH) {
            LinkedList<BLECommand> requestsQueue = createRequests(bleDevice, request);
            // Only the first queued command is sent here; the shared callback sends the rest one
            // at a time.
            bleDevice.executeSingleRequestCommand(requestsQueue.poll());
        } else {
            bleDevice.executeSingleRequestCommand(this);
        }
    }

    private LinkedList<BLECommand> createRequests(BLEDevice bleDevice, String request) {
        final LinkedList<BLECommand> requestsQueue = new LinkedList<>();
        CommandExecuteCallback multiPartCallback = new CommandExecuteCallback() {
            @Override
            public void onExecuteSuccess(BLECommand command) {
                // The queue is drained from the front, so pieces go out in request order.
                BLECommand nextItem = requestsQueue.poll();
                if (nextItem != null) {
                    bleDevice.executeSingleRequestCommand(nextItem);
                } else {
                    // Success is reported once, after the end marker, to this command's callback
                    // with this as the command.
                    notifySuccess();
                }
            }

            @Override
            public void onExecuteFail(BLECommand command) {
                // A failure anywhere stops the chain, since the remaining items are never sent.
                notifyFail();
            }
        };
        requestsQueue.add(new StartMultiRequest(multiPartCallback));
        // For a 40-character request the pieces are 0–16, 16–32 and 32–40, so the queue holds
        // start, three parts and end: five commands.
        for (int readRequest = 0; readRequest < request.length(); readRequest += MULTI_PART_REQUEST_LENGTH) {
            if (request.length() > readRequest + MULTI_PART_REQUEST_LENGTH) {
                requestsQueue.add((new MultiPartRequest(multiPartCallback, request.substring(readRequest, readRequest + MULTI_PART_REQUEST_LENGTH))));
            } else {
                requestsQueue.add((new MultiPartRequest(multiPartCallback, request.substring(readRequest, request.length()))));
            }
        }
        requestsQueue.add(new EndMultiRequest(multiPartCallback));
        return requestsQueue;
    }
}
