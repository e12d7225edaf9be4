/*
 * Writes command requests as strings to one GATT characteristic and routes device replies to the
 * single current command. Only one command is tracked at a time, so a newer executeCommand takes
 * over all later responses. Write confirmations pass their GATT status to processResponse, while
 * notifications pass MULTI_PART_RESPONSE instead.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.renrinex.discoverAndConnect.common.BLEDevice.commands.BLECommand;

public class BLEDeviceCommunicationLayer {

    /**
     * Passed in place of a GATT status so a command can tell a notification apart from a write
     * confirmation.
     */
    public static final int MULTI_PART_RESPONSE = -1638;
    private static final int RESPONSE_DEFAULT_OFFSET = 0;
    private final BluetoothGatt connectedGatt;
    private final BluetoothGattCharacteristic connectedCharacteristic;
    private BLECommand command;

    public BLEDeviceCommunicationLayer(BluetoothGatt connectedGatt, BluetoothGattCharacteristic connectedCharacteristic) {
        this.connectedGatt = connectedGatt;
        this.connectedCharacteristic = connectedCharacteristic;
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        Log.d("BLE", "response from device => " + characteristic.getStringValue(RESPONSE_DEFAULT_OFFSET));
        if (command != null) {
            command.processResponse(characteristic.getStringValue(RESPONSE_DEFAULT_OFFSET), MULTI_PART_RESPONSE);
        }
    }

    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        Log.d("BLE", "response from device => " + characteristic.getStringValue(RESPONSE_DEFAULT_OFFSET) + ", [status: " + status + " ]");
        if (command != null) {
            command.processResponse(characteristic.getStringValue(RESPONSE_DEFAULT_OFFSET), status);
        }
    }

    public void executeCommand(BLECommand newCommand) {
        // The command is stored before the write so that the write callback can find it.
        command = newCommand;
        sendRequest(command.obtainRequest());
    }

    private void sendRequest(String request) {
        // A null request sends nothing, so no write callback follows and the command never gets a
        // response.
        if (request != null && connectedGatt != null && connectedCharacteristic != null) {
            Log.d("BLE", "sending request to device => " + request);
            connectedCharacteristic.setValue(request);
            connectedGatt.writeCharacteristic(connectedCharacteristic);
        }
    }

    /**
     * Releases the GATT client; the layer cannot send after this.
     */
    public void close() {
        if (connectedGatt != null) {
            connectedGatt.close();
        }
    }

}
