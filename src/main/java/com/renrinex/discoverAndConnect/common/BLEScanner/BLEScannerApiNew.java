/*
 * Runs the scan through BluetoothLeScanner in low-latency mode, with a platform filter on the
 * service UUID. Matching devices and scan errors are passed up to BLEScanner.
 */
package com.renrinex.discoverAndConnect.common.BLEScanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;

/**
 * Scanner for Lollipop and newer: BluetoothLeScanner filtered by the service UUID.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BLEScannerApiNew extends BLEScanner {

    private static final ParcelUuid SERVICE_PARCEL_UUID = new ParcelUuid(SERVICE_UUID);

    private BluetoothLeScanner leScanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            // Results are ignored if they have no record, no UUID list, or a list without the
            // service UUID.
            List<ParcelUuid> serviceUuids = scanRecord != null ? scanRecord.getServiceUuids() : null;
            if (serviceUuids != null && serviceUuids.contains(SERVICE_PARCEL_UUID)) {
                onDeviceFound(result.getDevice());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Each batched result goes through the single-result path; after the first match,
                // the base class's scanning flag turns the rest into no-ops.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The platform error code is dropped; the listener only learns that the scan failed.
            BLEScannerApiNew.this.onScanFailed();
        }
    };

    public BLEScannerApiNew(BLEScanListener listener) {
        super(listener);
    }

    @Override
    protected void startScan() {
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        List<ScanFilter> filters = Collections.singletonList(
                new ScanFilter.Builder().setServiceUuid(SERVICE_PARCEL_UUID).build());
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        leScanner.startScan(filters, settings, scanCallback);
    }

    @Override
    protected void stopScan() {
        // The null check makes stopScan do nothing when no scan was started or it was already
        // stopped, and clearing the field keeps a second call from stopping the scan twice.
        if (leScanner != null) {
            leScanner.stopScan(scanCallback);
            leScanner = null;
        }
    }
}
