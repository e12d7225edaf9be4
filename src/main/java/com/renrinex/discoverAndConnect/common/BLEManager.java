/*
 * Coordinates a single BLE peripheral for pairing, picking a scanner by platform version. When a
 * scan finds a device, it connects to it and builds a command helper through which all later
 * configuration steps go. The listener given to startSearching is handed to both the device and
 * the helper, and also receives scan failures. The command methods only forward to the helper, so
 * they need a successful scan first, and a fresh scan after disconnect.
 */
package com.renrinex.discoverAndConnect.common;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.renrinex.common.debug.A;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;
import com.renrinex.discoverAndConnect.common.BLEDevice.BLEDevice;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.BLECommandHelper;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.CommandExecuteCallback;
import com.renrinex.discoverAndConnect.common.BLEScanner.BLEScanner;
import com.renrinex.discoverAndConnect.common.BLEScanner.BLEScannerApiNew;
import com.renrinex.discoverAndConnect.common.BLEScanner.BLEScannerApiOld;

import java.util.ArrayList;

public class BLEManager implements BLEScanner.BLEScanListener {

    private BLEDevice bleDevice;
    private BLECommandHelper commandHelper;

    private BLEScanner scanner;

    private BLEManageListener managerListener;

    private final Context context;

    public BLEManager(Context context) {
        this.context = context;

        prepareScanner();
    }

    private void prepareScanner() {
        // Pick the scanner implementation matching the platform API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both branches assign the scanner, so it is never null once the constructor returns.
            scanner = new BLEScannerApiNew(this);
        } else {
            scanner = new BLEScannerApiOld(this);
        }
    }


    /**
     * The listener is required and is kept until disconnect. A scan result arriving without it is
     * ignored.
     */
    public void startSearching(BLEManageListener managerListener) {

        A.notNull(managerListener, "BLEManageListener cannot be null");

        this.managerListener = managerListener;

        L.d("start scanning for device");

        if (scanner != null) {
            scanner.scanForDevices();
        }
    }

    @Override
    public void onScanSuccess(BluetoothDevice device) {
        L.d("device found: " + device.toString());
        if (managerListener != null) {
            L.e("");
            // Each scan success replaces any previous device and helper. connect is started before
            // the helper exists.
            bleDevice = new BLEDevice(context, device, managerListener);
            bleDevice.connect();

            commandHelper = new BLECommandHelper(bleDevice, managerListener);

        }
    }

    /**
     * This and each forwarding method below dereference commandHelper, which is null before a scan
     * succeeds and after disconnect.
     */
    public void tryConnectToAP() {
        commandHelper.startCheckingConnection();
    }

    public void getAvailableNetworks() {
        commandHelper.getAvailableNetworks();
    }

    public void setWifiNetwork(AccessPoint ap) {
        commandHelper.setWifiNetwork(ap);
    }

    public void setNetworkPassword(AccessPoint ap) {
        commandHelper.setNetworkPassword(ap);
    }

    public void setPubNub() {
        commandHelper.setPubNub();
    }

    public void completedPairing(CommandExecuteCallback callback) {
        commandHelper.completedPairing(callback);
    }

    public void getDeviceSerialNumber(CommandExecuteCallback callback) {
        commandHelper.getDeviceSerialNumber(callback);
    }

    public void setBackendInfo(Device device) {
        commandHelper.setBackendInfo(device);
    }

    @Override
    public void onScanFail() {
        if (managerListener != null) {
            managerListener.onDeviceNotFound();
        }
    }

    public void disconnect() {
        L.d("disconnecting");
        // clean callback between the manager and the activity
        managerListener = null;

        // clean all BLE connections
        if (bleDevice != null) {
            bleDevice.disconnect();
            bleDevice = null;
        }

        if (commandHelper != null) {
            commandHelper = null;
        }
    }

    /**
     * True only when all three references are set. It reflects this manager's own state, not a
     * live check of the link.
     */
    public boolean isConnected() {
        return managerListener != null && bleDevice != null && commandHelper != null;
    }

    /**
     * Relies on the scanner chosen in the constructor.
     */
    public boolean isBluetoothEnable() {
        return scanner.checkBluetoothStatus();
    }

    public void tryEnableBLE(Activity activity, int requestCode) {
        scanner.tryEnableBLE(activity, requestCode);
    }


    public static final int DEVICE_NETWORK_SET = 0;
    public static final int DEVICE_INFO_SET = 1;

    public interface BLEManageListener {
        void onAccessPointsFound(ArrayList<AccessPoint> accessPoints);

        void onDeviceNotFound();

        void onPairingComplete();

        void onDeviceSet(int type);

        void onPubNubSetupFinish(String pubNubChannel);

        void onError(String errorMessage);

        void onConnected();

        void onConnectionLost();

        void onNetworkSecurityRequest();

        void onNetworkSecurityFail();
    }

}
