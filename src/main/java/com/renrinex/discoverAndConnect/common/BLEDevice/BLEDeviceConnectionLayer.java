/*
 * Runs the connect sequence for one BLEDevice: connectGatt, service discovery, lookup of a fixed
 * service and characteristic, notification enabling, and a descriptor write. When the descriptor
 * write completes, it reports onConnect. GATT callbacks arrive through BLEDevice, which is passed
 * to connectGatt as the callback. A failed state change, or a missing service, characteristic or
 * descriptor, goes through disconnect, which closes the GATT and reports onDisconnect.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.renrinex.common.debug.L;

import java.util.UUID;

public class BLEDeviceConnectionLayer {
    private final BLEDevice BLEDevice;
    private BluetoothGatt connectedGatt;
    private BluetoothGattCharacteristic connectedCharacteristic;
    private ConnectionListener connectionListener;
    private int state;

    public BLEDeviceConnectionLayer(BLEDevice BLEDevice) {
        this.BLEDevice = BLEDevice;
    }

    public void connect(ConnectionListener listener) {
        Context context = BLEDevice.getContext();
        BluetoothDevice bluetoothDevice = BLEDevice.getBluetoothDevice();
        // Passing false for autoConnect makes this a direct connection attempt rather than a
        // background wait.
        connectedGatt = bluetoothDevice.connectGatt(context, false, BLEDevice);
        connectionListener = listener;
    }


    public void disconnect() {
        if (connectedGatt != null) {
            connectedGatt.disconnect();
            connectedGatt.close();
            notifyDisconnection();
        }
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        L.d("onConnectionStateChange status: " + status + " , newState: " + newState);
        // Any other status or state, including an ordinary disconnect, tears the connection down.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else {
            disconnect();
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The discovery status is not checked; a missing service shows up as the exception handled
        // in initCharacteristic.
        initCharacteristic();
        setDescriptor();
    }



    private void initCharacteristic() {
        UUID servicesUUID = UUID.fromString("f0000000-0000-1000-8000-00805f9b0000");
        UUID characteristicUUID = UUID.fromString("f0000000-0000-1000-8000-00805f9b0001");

        try {
            // getService or getCharacteristic returns null when the device lacks that UUID, and
            // the resulting NullPointerException is caught below.
            connectedCharacteristic = connectedGatt.getService(servicesUUID).getCharacteristic(characteristicUUID);
            connectedGatt.setCharacteristicNotification(connectedCharacteristic, true);
        } catch (NullPointerException exception) {
            L.e(exception.getMessage());
            disconnect();
        }
    }

    private void setDescriptor() {
        // 0x2902 is the standard Client Characteristic Configuration descriptor from the Bluetooth
        // specification.
        UUID notificationUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        try {
            BluetoothGattDescriptor descriptor = connectedCharacteristic.getDescriptor(notificationUUID);
            // setCharacteristicNotification only enables local delivery; writing this value to the
            // descriptor makes the peripheral actually send notifications.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            connectedGatt.writeDescriptor(descriptor);
        } catch (NullPointerException exception) {
            L.e(exception.getMessage());
            disconnect();
        }
    }

    /**
     * The write status is not checked, so any completed descriptor write is reported as a
     * connection.
     */
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        notifyConnectionSuccess();
    }

    private void notifyConnectionSuccess() {
        if (connectionListener != null) {
            connectionListener.onConnect(connectedGatt, connectedCharacteristic);
        }
    }
    private void notifyDisconnection() {
        if (connectionListener != null) {
            connectionListener.onDisconnect();
        }
    }


    public interface ConnectionListener {
        void onConnect(BluetoothGatt connectedGatt, BluetoothGattCharacteristic connectedCharacteristic);

        void onDisconnect();
    }
}
