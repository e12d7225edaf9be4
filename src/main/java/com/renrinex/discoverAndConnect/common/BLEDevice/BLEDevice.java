/*
 * Represents one remote BLE peripheral and acts as the GATT callback object for it.
 * Connection-phase events go to a BLEDeviceConnectionLayer, and data-phase events go to a
 * BLEDeviceCommunicationLayer. connect() creates the connection layer that the connection-phase
 * callbacks forward to. The communication layer exists only from a successful onConnect until a
 * disconnect, and outcomes are reported to the manager listener.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.renrinex.common.debug.L;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.BLECommand;
import com.renrinex.discoverAndConnect.common.BLEManager;

public class BLEDevice extends BluetoothGattCallback {

    private final Context context;
    private final BluetoothDevice bluetoothDevice;
    private final BLEManager.BLEManageListener managerListener;
    private BLEDeviceCommunicationLayer communicationLayer;
    private BLEDeviceConnectionLayer connectionLayer;


    public BLEDevice(Context context, BluetoothDevice bluetoothDevice, BLEManager.BLEManageListener managerListener) {
        this.context = context;
        this.bluetoothDevice = bluetoothDevice;
        this.managerListener = managerListener;
    }

    public void connect() {
        // The connection layer is created once and reused for later connect calls, each of which
        // registers a fresh listener.
        if (connectionLayer == null) {
            connectionLayer = new BLEDeviceConnectionLayer(this);
        }
        connectionLayer.connect(new BLEDeviceConnectionLayer.ConnectionListener() {
            @Override
            public void onConnect(BluetoothGatt connectedGatt, BluetoothGattCharacteristic connectedCharacteristic) {
                L.d("onConnect creating communication Layer");
                // A new communication layer is built for each completed connection, bound to that
                // connection's GATT and characteristic.
                communicationLayer = new BLEDeviceCommunicationLayer(connectedGatt, connectedCharacteristic);
                managerListener.onConnected();
            }

            @Override
            public void onDisconnect() {
                L.d("onDisconnect deleting communication Layer");
                communicationLayer = null;
                if (managerListener != null) {
                    managerListener.onConnectionLost();
                }

            }
        });
    }

    public void disconnect() {
        // When the layer holds a GATT, its disconnect fires onDisconnect above, which clears
        // communicationLayer and reports onConnectionLost.
        if (connectionLayer != null) {
            connectionLayer.disconnect();
        }
        if (communicationLayer != null) {
            communicationLayer.close();
            communicationLayer = null;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Service discovery and descriptor setup callbacks all go to the connection layer, which
        // runs the connect sequence.
        connectionLayer.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        connectionLayer.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        connectionLayer.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Write confirmations and notifications that arrive before onConnect or after a disconnect
        // are ignored.
        if (communicationLayer != null) {
            communicationLayer.onCharacteristicWrite(characteristic, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (communicationLayer != null) {
            communicationLayer.onCharacteristicChanged(characteristic);
        }
    }

    /**
     * Without a live connection the command is dropped and none of its callbacks fire; otherwise
     * it replaces whatever command the layer was tracking.
     */
    public void executeSingleRequestCommand(BLECommand command) {
        if (communicationLayer != null) {
            communicationLayer.executeCommand(command);
        }
    }

    public Context getContext() {
        return context;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
