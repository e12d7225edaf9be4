/*
 * Runs one Bluetooth LE search at a time for a device that advertises the service UUID, and
 * reports either the first match or a failure to the listener exactly once. A scanning flag and a
 * timeout on the main looper work together. scanForDevices sets both, and stopScanning clears both
 * before calling the subclass's stopScan, so later results or a late timeout are ignored.
 */
package com.renrinex.discoverAndConnect.common.BLEScanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renrinex.common.Constants;
import com.renrinex.common.debug.L;

import java.util.UUID;

/**
 * Scans for the first device offering the service UUID; reports onScanFail when none is found
 * before the timeout. Subclasses start and stop the platform scan.
 */
public abstract class BLEScanner {

    protected static final UUID SERVICE_UUID = UUID.fromString(Constants.BLUETOOTH.LEEO_SERVICE_UUID);
    private static final int SCAN_TIMEOUT = Constants.BLUETOOTH.DEFAULT_REQUEST_TIMEOUT;

    /**
     * Null on hardware without Bluetooth, which checkBluetoothStatus treats the same as Bluetooth
     * being off.
     */
    protected final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private final BLEScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;

    private final Runnable timeoutAction = new Runnable() {
        @Override
        public void run() {
            L.d("scan timeout");
            onScanFailed();
        }
    };

    public BLEScanner(BLEScanListener listener) {
        this.listener = listener;
    }

    public boolean checkBluetoothStatus() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void scanForDevices() {
        // Restarting first cancels the pending timeout and the platform scan, so the old timer
        // cannot fail the new scan.
        if (scanning) {
            stopScanning();
        }
        if (!checkBluetoothStatus()) {
            // Fails straight through the listener, because scanning is false here and onScanFailed
            // would report nothing.
            listener.onScanFail();
            return;
        }
        // The timeout is posted first because a result may arrive while the scan starts.
        scanning = true;
        handler.postDelayed(timeoutAction, SCAN_TIMEOUT);
        startScan();
    }

    public void tryEnableBLE(Activity activity, int requestCode) {
        if (!checkBluetoothStatus()) {
            // The result of the system enable prompt arrives in the activity's onActivityResult
            // under this requestCode; no scan is started here.
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    /**
     * Only the first device found during a scan is reported.
     */
    protected void onDeviceFound(BluetoothDevice device) {
        if (scanning) {
            stopScanning();
            listener.onScanSuccess(device);
        }
    }

    protected void onScanFailed() {
        if (scanning) {
            stopScanning();
            listener.onScanFail();
        }
    }

    private void stopScanning() {
        scanning = false;
        handler.removeCallbacks(timeoutAction);
        stopScan();
    }

    protected abstract void startScan();

    protected abstract void stopScan();

    public interface BLEScanListener {
        void onScanSuccess(BluetoothDevice device);

        void onScanFail();
    }
}
