/*
 * Runs the Bluetooth pairing flow that adds a device to a location, swapping fragments in one
 * container as BLE, peripheral and backend callbacks arrive. After the peripheral check it
 * searches; once connected it reads the serial number and sets up PubNub. It then asks for device
 * and residence names, lets the user pick a Wi-Fi access point and password, and creates backend
 * objects whose device is sent to the peripheral. Fragments drive the flow by calling the public
 * methods below. The callbacks share selectedAccessPoint, device and pairingInProgress; the
 * connecting result finally opens the device status or onboarding screen after a delay.
 */
package com.renrinex.discoverAndConnect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.DeviceAddedEvent;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.discoverAndConnect.common.BLEBackendActions;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.BLECommand;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.CommandExecuteCallback;
import com.renrinex.discoverAndConnect.common.BLEManager;
import com.renrinex.discoverAndConnect.common.PeripheralManager;
import com.renrinex.discoverAndConnect.fragments.DCAddDeviceNameFragment;
import com.renrinex.discoverAndConnect.fragments.DCAvailableNetworksFragment;
import com.renrinex.discoverAndConnect.fragments.DCConnectingFragment;
import com.renrinex.discoverAndConnect.fragments.DCConnectingResultFragment;
import com.renrinex.discoverAndConnect.fragments.DCDeviceNotFoundFragment;
import com.renrinex.discoverAndConnect.fragments.DCNetworkCredentialsFragment;
import com.renrinex.discoverAndConnect.fragments.DCNewApFragment;
import com.renrinex.discoverAndConnect.fragments.DCSearchForDeviceFragment;
import com.renrinex.oobe.OOBEActivity;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Acts as listener for both the BLE manager and the backend actions helper, so each pairing stage
 * reports back here and picks the next screen.
 */
public class DiscoverAndConnectActivity extends BaseActivity implements BLEManager.BLEManageListener,
        BLEBackendActions.BackendActionsListener {
    /**
     * Result codes passed to DCConnectingResultFragment and back into onConnectingResult; any
     * value other than CONNECTING_SUCCESS takes the failure path there.
     */
    public static final int CONNECTING_FAIL = 0;
    public static final int CONNECTING_SUCCESS = 1;

    private static final String KEY_ACTIVITY_DATA = "KEY_ACTIVITY_DATA";
    /**
     * Delays in milliseconds between the result screen appearing and the follow-up action.
     */
    private static final int SUCCESS_ACTION_DELAY = 1500;
    private static final int FAIL_ACTION_DELAY = 5000;

    private BLEManager bleManager;
    private BLEBackendActions bleBackendActions;
    private PeripheralManager peripheralManager;
    private AccessPoint selectedAccessPoint;
    private Fragment searchForDeviceFragment;
    private Fragment deviceNotFoundFragment;
    private Fragment connectingFragment;
    private AlertDialog disconnectDialog;
    private String locationId;
    private Device device;
    /**
     * Starts true and is cleared only in onConnectingSuccess; while false, device-not-found
     * screens and disconnect dialogs are suppressed, so late BLE callbacks cannot pull the user
     * back after a successful pairing.
     */
    private boolean pairingInProgress = true;

    public static Intent getStartIntent(Context context, String locationId) {
        Intent startIntent = new Intent(context, DiscoverAndConnectActivity.class);
        startIntent.putExtra(KEY_ACTIVITY_DATA, locationId);

        return startIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_and_connect_layout);
        StatusBarUtil.setTranslucent(this, 1);

        // After recreation the id comes from the saved bundle; on a first start it comes from the
        // intent extra set by getStartIntent.
        getLocationId(savedInstanceState, getIntent());

        if (needInitialization()) {
            initHelpers();
            // The not-found screen is shown first and stays until the peripheral check leads to
            // onPeripheralStatusUpdate and the searching screen.
            showDeviceNotFoundFragment();
            checkPeripheralStatus();
        }
    }

    private boolean needInitialization() {
        return bleManager == null || bleBackendActions == null || peripheralManager == null;
    }

    private void getLocationId(Bundle savedInstanceState, Intent intent) {
        if (savedInstanceState == null) {
            locationId = intent.getStringExtra(KEY_ACTIVITY_DATA);
        } else {
            locationId = savedInstanceState.getString(KEY_ACTIVITY_DATA, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so getLocationId can restore it when the activity is recreated.
        outState.putString(KEY_ACTIVITY_DATA, locationId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // BLE is disconnected and the temporary location removed before the dialog is dismissed,
        // so the dialog window is not leaked past destruction.
        disconnectManager();
        deleteTemporaryLocation();
        dismissDisconnectDialog();
        super.onDestroy();
    }

    private void dismissDisconnectDialog() {
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
        }
    }

    private void deleteTemporaryLocation() {
        // The photo path is read from the record before the record is deleted, so the image file
        // is removed too; a failed file delete is ignored.
        Location tmpLocation = new LocationDAO().getTemporaryLocation();
        if (tmpLocation != null) {
            // Deleting location image
            String path = tmpLocation.getPhotoUrl();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                file.delete();
            }

            tmpLocation.delete();
        }
    }

    private void initHelpers() {
        bleManager = new BLEManager(this);
        bleBackendActions = new BLEBackendActions(this);
        peripheralManager = new PeripheralManager(this, bleManager);
    }

    /*
    Fragments
     */
    public void showDeviceNotFoundFragment() {
        // Does nothing once pairing has succeeded.
        if (pairingInProgress) {
            // The instance is created once and reused on every later call, unlike the screens that
            // get a new fragment each time.
            if (deviceNotFoundFragment == null) {
                deviceNotFoundFragment = new DCDeviceNotFoundFragment();
            }
            showFragment(deviceNotFoundFragment);
        }
    }

    public void showSearchingFragment() {
        if (searchForDeviceFragment == null) {
            searchForDeviceFragment = new DCSearchForDeviceFragment();
        }
        showFragment(searchForDeviceFragment);
    }

    public void showNewApFragment() {
        showFragment(new DCNewApFragment());
    }

    private void showDeviceNameFragment() {
        showFragment(DCAddDeviceNameFragment.getInstance(locationId));
    }

    private void showAvailableNetworksFragment() {
        showFragment(new DCAvailableNetworksFragment());
    }

    private void showNetworkCredentialsFragment(AccessPoint accessPoint) {
        showFragment(DCNetworkCredentialsFragment.getInstance(accessPoint));
    }

    private void showConnectingResultFragment(int connectingResult) {
        showFragment(DCConnectingResultFragment.getInstance(connectingResult));
    }

    private void updateAvailableNetworksFragment(final List<AccessPoint> apList) {
        // Scan results only reach the screen when the networks list is currently shown; otherwise
        // they are dropped.
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment instanceof DCAvailableNetworksFragment) {
            // Posted to the UI thread so the list update runs there whichever thread delivered the
            // scan result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((DCAvailableNetworksFragment) currentFragment).updateApList(apList);
                }
            });
        }
    }

    private void showConnectingFragment() {
        if (connectingFragment == null) {
            connectingFragment = new DCConnectingFragment();
        }
        showFragment(connectingFragment);
    }

    private void showFragment(Fragment fragment) {
        // Skipped while finishing; commitAllowingStateLoss lets callbacks replace fragments after
        // the state has been saved without throwing.
        if (!isFinishing()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Back from the credentials or new access point screen returns to the network list instead
        // of leaving the flow.
        if (currentFragment instanceof DCNetworkCredentialsFragment
                || currentFragment instanceof DCNewApFragment) {
            showAvailableNetworksFragment();
        } else {
            // When no device exists yet, back opens the device status screen and finishAffinity
            // closes this task's activities rather than returning to the previous screen.
            if (!OOBEActivity.isAnyDeviceCreated()) {
                Intent startIntent = new Intent(this, DeviceStatusActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
                finishAffinity();
            } else {
                super.onBackPressed();
            }
        }
    }


    /*
    BLEManager callbacks
     */
    @Override
    public void onDeviceNotFound() {
        showDeviceNotFoundFragment();
    }

    @Override
    public void onConnected() {
        // The serial number is read first; on success it is stored for the backend and PubNub
        // setup starts, which reports back through onPubNubSetupFinish.
        bleManager.getDeviceSerialNumber(new CommandExecuteCallback<String>() {
            @Override
            public void onExecuteSuccess(BLECommand<String> command) {
                bleBackendActions.setDeviceSerialNumber(command.getResponse());
                bleManager.setPubNub();
            }

            @Override
            public void onExecuteFail(BLECommand<String> command) {
                showDeviceNotFoundFragment();
            }
        });
    }

    @Override
    public void onConnectionLost() {
        showDisconnectDialog();
    }

    private void showDisconnectDialog() {
        if (pairingInProgress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismiss possible old dialog
                    dismissDisconnectDialog();

                    if (!isFinishing()) {
                        disconnectDialog = new AlertDialog.Builder(DiscoverAndConnectActivity.this)
                                .setTitle(R.string.dc_device_disconnect_dialog_title)
                                .setMessage(R.string.dc_device_disconnect_dialog_msg)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkPeripheralStatus();
                                    }
                                })
                                .show();
                    }
                }
            });
        }
    }

    @Override
    public void onAccessPointsFound(ArrayList<AccessPoint> apList) {
        updateAvailableNetworksFragment(apList);
    }


    /*
    Pairing stages callbacks
     */
    @Override
    public void onNetworkSecurityRequest() {
        // Uses the access point stored by connectToAccessPoint; the credentials screen gets null
        // if none was chosen.
        showNetworkCredentialsFragment(selectedAccessPoint);
    }

    @Override
    public void onDeviceSet(int setOption) {
        // Option 0 shows the connecting screen and creates backend objects, answered by
        // onDeviceCreated or onCreateFail; option 1 asks the device to join the access point;
        // other values are ignored.
        switch (setOption) {
            case 0:
                showConnectingFragment();
                bleBackendActions.createBackendObjects();
                break;
            case 1:
                bleManager.tryConnectToAP();
                break;
        }
    }


    @Override
    public void onNetworkSecurityFail() {
        showConnectingResultFragment(DiscoverAndConnectActivity.CONNECTING_FAIL);
    }


    @Override
    public void onPairingComplete() {
        Mixpanel.getEventTracker().sendSimpleEvent(new DeviceAddedEvent());
        showConnectingResultFragment(DiscoverAndConnectActivity.CONNECTING_SUCCESS);
    }


    @Override
    public void onPubNubSetupFinish(String pubnubChannel) {
        // The channel is stored for later backend object creation before the user is asked for
        // names.
        bleBackendActions.setPubNubChannel(pubnubChannel);
        showDeviceNameFragment();
    }

    @Override
    public void onError(String errorMsg) {
        L.e(errorMsg);
        // BLE is disconnected before the dialog appears; pressing OK restarts the peripheral
        // check.
        disconnectManager();
        showDisconnectDialog();
    }


/*
CALLED FROM FRAGMENTS
 */


    /*
    Peripheral status
     */
    public void checkPeripheralStatus() {
        peripheralManager.checkConnectionAbility();
    }

    public void onPeripheralStatusUpdate() {
        // The searching screen is shown before the scan starts, with this activity as listener for
        // its results.
        showSearchingFragment();
        bleManager.startSearching(this);
    }

    private void disconnectManager() {
        if (bleManager != null) {
            bleManager.disconnect();
        }
    }

    /*
    Set device & residence names
     */
    public void setDeviceAndResidenceName(String deviceNameString, String residenceNameString,
                                          String residenceId) {
        final String deviceName;
        // A null or empty name is replaced by the default string resource.
        if (TextUtils.isEmpty(deviceNameString)) {
            deviceName = getString(R.string.default_device_name);
        } else {
            deviceName = deviceNameString;
        }

        bleBackendActions.setDeviceName(deviceName);
        // A null residenceId means a new residence is named, defaulting when empty; otherwise the
        // existing id is used and the residence name argument is ignored.
        if (residenceId == null) {
            final String residenceName;
            if (TextUtils.isEmpty(residenceNameString)) {
                residenceName = getString(R.string.default_residence_name);
            } else {
                residenceName = residenceNameString;
            }

            bleBackendActions.setResidenceName(residenceName);
        } else {
            bleBackendActions.setResidenceId(residenceId);
        }
        showAvailableNetworksFragment();
    }


    /*
    Available networks screen
     */
    public void checkAvailableNetworks() {
        // Nothing happens while BLE is not connected; results arrive through onAccessPointsFound.
        if (bleManager.isConnected()) {
            bleManager.getAvailableNetworks();
        }
    }

    public void connectToAccessPoint(AccessPoint accessPoint) {
        if (bleManager.isConnected()) {
            // Remembered for the credentials screen, onNetworkSecurityRequest and the retry in
            // onConnectingFail.
            selectedAccessPoint = accessPoint;
            bleManager.setWifiNetwork(accessPoint);
        }
    }

    /*
    Network credentials screen
     */
    public void setNetworkCredentials(String password) {
        if (bleManager.isConnected()) {
            // Requires an earlier connectToAccessPoint call; the password is stored on the access
            // point object and then sent to the device.
            selectedAccessPoint.setPassword(password);
            bleManager.setNetworkPassword(selectedAccessPoint);
        }
    }


    /*
    Result of connecting screen
     */
    public void onConnectingResult(final int result) {
        // For example, CONNECTING_SUCCESS (1) waits 1500 ms, while CONNECTING_FAIL (0) or any
        // other value waits 5000 ms.
        final int triggerFinishActionDelay = result == DiscoverAndConnectActivity.CONNECTING_SUCCESS
                ? SUCCESS_ACTION_DELAY : FAIL_ACTION_DELAY;

        final Action1<Long> finishAction;
        switch (result) {
            case DiscoverAndConnectActivity.CONNECTING_SUCCESS:
                // Runs at once, before the delay, so pairingInProgress is already false while the
                // success screen is visible.
                onConnectingSuccess();
                finishAction = new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {

                        // Uses the device stored by onDeviceCreated: a location with a residence
                        // type leads to its status screen, otherwise onboarding opens; either way
                        // finishAffinity closes the flow.
                        if (isLocationForDeviceValid(device)) {
                            startActivity(DeviceStatusActivity.getStartIntent(DiscoverAndConnectActivity.this,
                                    device.getUniqueId()));
                        } else {
                            goToActivity(OOBEActivity.class);
                        }

                        finishAffinity();
                    }
                };
                break;
            default:
                // On failure the delayed action returns the user to the password or network list
                // screen.
                finishAction = new Action1<Long>() {
                    @Override
                    public void call(Long aVoid) {
                        onConnectingFail();
                    }
                };
                break;
        }

        // The timer emits once after the delay and then runs the chosen action; the subscription
        // is not kept.
        Observable.timer(triggerFinishActionDelay, TimeUnit.MILLISECONDS)
                .subscribe(finishAction);
    }

    private void onConnectingSuccess() {
        pairingInProgress = false;

        // Tells the device pairing is complete and disconnects on success; on failure the network
        // list is shown again, although pairingInProgress stays false.
        bleManager.completedPairing(new CommandExecuteCallback() {
            @Override
            public void onExecuteSuccess(BLECommand command) {
                bleManager.disconnect();
            }

            @Override
            public void onExecuteFail(BLECommand command) {
                showAvailableNetworksFragment();
            }
        });
    }

    private boolean isLocationForDeviceValid(Device device) {
        Location location = new LocationDAO().getLocation(device.getLocationUniqueId());

        // A location counts as valid only if it exists and has a non-empty residence type.
        return location != null && !TextUtils.isEmpty(location.getResidenceType());
    }

    private void onConnectingFail() {
        // A secure access point returns to the password screen for another try; an open or missing
        // one returns to the network list.
        if (selectedAccessPoint != null && selectedAccessPoint.isSecure()) {
            showNetworkCredentialsFragment(selectedAccessPoint);
        } else {
            showAvailableNetworksFragment();
        }
    }


    /*
    Range backend
     */
    @Override
    public void onDeviceCreated(Device newDevice) {
        // Ignored while finishing; the device is kept for onConnectingResult and its backend info
        // is sent to the peripheral.
        if (!isFinishing()) {
            device = newDevice;
            bleManager.setBackendInfo(newDevice);
        }
    }

    @Override
    public void onCreateFail(Throwable throwable) {
        // The error message is shown first, then the same retry path as a failed connection.
        showConnectionErrorMessage(throwable);
        onConnectingFail();
    }

    private void showConnectionErrorMessage(Throwable throwable) {
        // Only UnknownHostException or other IOException failures show the internet-unavailable
        // message; any other throwable is filtered out and shows nothing.
        Observable.just(throwable)
                .filter(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return throwable instanceof UnknownHostException || throwable instanceof IOException;
                    }
                })
                .map(new Func1<Throwable, MessageLoadingIndicator>() {
                    @Override
                    public MessageLoadingIndicator call(Throwable aVoid) {
                        return MessageLoadingIndicator.addToView(DiscoverAndConnectActivity.this);
                    }
                })
                .subscribe(new Action1<MessageLoadingIndicator>() {
                    @Override
                    public void call(MessageLoadingIndicator messageLoadingIndicator) {
                        // addToView may return null, in which case no message is shown.
                        if (messageLoadingIndicator != null) {
                            messageLoadingIndicator.setVisibility(View.VISIBLE);
                            messageLoadingIndicator.onFail(R.string.internet_unavailable);
                        }
                    }
                });
    }


    /*
    Permissions
     */

    public void showPermissionFailDialog(int errorMsgStringRes) {
        // Shows the given string resource under a permission-rejected title; OK only dismisses it,
        // and nothing is shown while finishing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_reject_title)
                    .setMessage(errorMsgStringRes)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }


    @Nullable
    public Device getDevice() {
        // Read from the backend helper, not from the device field set in onDeviceCreated, and may
        // be null.
        return bleBackendActions.getBackendDevice();
    }

}
