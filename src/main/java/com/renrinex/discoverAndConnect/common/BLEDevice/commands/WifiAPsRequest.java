/*
 * Requests the list of visible networks and parses the reply into AccessPoint objects, one for
 * each nonblank line.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice.commands;

import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;

import java.util.ArrayList;

/**
 * Asks for the networks the device sees. The notified reply (status -1638) holds one
 * "ssid,on|off,NN/MM" line per network; a corrupted line or a failed write fails the command.
 */
public class WifiAPsRequest extends AbstractBLECommand {
    private static final String REQUEST = "ReqWifiAPs";
    /**
     * Matches both LF and CRLF endings, so a reply written with either one splits into the same
     * lines.
     */
    private static final String LINE_SEPARATOR = "\\r?\\n";
    private ArrayList<AccessPoint> response;

    public WifiAPsRequest(CommandExecuteCallback<ArrayList<AccessPoint>> callback) {
        super(callback);
    }

    @Override
    public String getRequest() {
        return REQUEST;
    }

    @Override
    public void processResponse(String deviceResponse, int responseStatus) {
        if (responseStatus == -1638) {
            ArrayList<AccessPoint> accessPoints = new ArrayList<>();
            try {
                for (String line : deviceResponse.split(LINE_SEPARATOR)) {
                    // Blank lines are skipped, so a reply with an empty line between two network
                    // lines still gives two access points.
                    if (!line.isEmpty()) {
                        accessPoints.add(new AccessPoint(line));
                    }
                }
            } catch (IllegalStateException e) {
                notifyFail();
                return;
            }
            response = accessPoints;
            notifySuccess();
        } else if (responseStatus != 0) {
            notifyFail();
        }
    }

    @Override
    public ArrayList<AccessPoint> getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "WifiAPsRequest {" +
                "request='" + REQUEST + '\'' +
                "response='" + response + '\'' +
                '}';
    }
}
