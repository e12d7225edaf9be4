/*
 * Runs the scan through the older BluetoothAdapter LE callback. It parses the raw advertising
 * bytes to decide whether a device lists the service UUID among its 128-bit service UUIDs.
 */
package com.renrinex.discoverAndConnect.common.BLEScanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Scanner for pre-Lollipop: BluetoothAdapter.startLeScan, matching the service UUID in the
 * advertised 128-bit service UUID lists of the scan record.
 */
public class BLEScannerApiOld extends BLEScanner {

    private static final int TYPE_UUID128_INCOMPLETE = 0x06;
    private static final int TYPE_UUID128_COMPLETE = 0x07;
    private static final int UUID128_LENGTH = 16;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (offersService(scanRecord)) {
                onDeviceFound(device);
            }
        }
    };

    public BLEScannerApiOld(BLEScanListener listener) {
        super(listener);
    }

    @Override
    protected void startScan() {
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    protected void stopScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * The record is a list of [length][type][data] fields; 128-bit UUIDs are little-endian.
     */
    private boolean offersService(byte[] scanRecord) {
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            // Length 0 marks trailing padding, and a field whose last byte, at index + length,
            // would lie past the array is cut short; either case ends the search.
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            if (type == TYPE_UUID128_INCOMPLETE || type == TYPE_UUID128_COMPLETE) {
                // The data fills bytes index + 2 through index + length. With length 17 one UUID
                // fits (start 2, and 2 + 16 <= 18); with length 33 two fit.
                for (int start = index + 2; start + UUID128_LENGTH <= index + 1 + length; start += UUID128_LENGTH) {
                    ByteBuffer buffer = ByteBuffer.wrap(scanRecord, start, UUID128_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
                    // The first eight little-endian bytes are the low half of the UUID and the
                    // next eight are the high half.
                    long leastSignificant = buffer.getLong();
                    long mostSignificant = buffer.getLong();
                    if (SERVICE_UUID.equals(new UUID(mostSignificant, leastSignificant))) {
                        return true;
                    }
                }
            }
            // Skips the length byte plus the bytes that length counts, which lands on the next
            // field.
            index += length + 1;
        }
        return false;
    }
}
