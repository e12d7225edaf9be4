/*
 * Walks the pairing screen through its prerequisites before scanning. Coarse location permission
 * is checked first, then Bluetooth, then location services. Only when all three hold does it call
 * the activity's onPeripheralStatusUpdate. A missing prerequisite leads to one prompt per check:
 * either the system Bluetooth request or a dialog that sends the user to location settings.
 */
package com.renrinex.discoverAndConnect.common;

import android.Manifest;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.renrinex.R;
import com.renrinex.common.debug.L;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;

import rx.functions.Action1;

public class PeripheralManager {

    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";

    /**
     * Status codes returned by currentStatus. The request code identifies the Bluetooth enable
     * request to the activity.
     */
    private static final int PERIPHERALS_READY = 0;
    private static final int ENABLE_BLE_REQUEST = 1;
    private static final int ENABLE_LOCALIZATION_REQUEST = 2;
    private static final int BLUETOOTH_ENABLE_REQUEST_CODE = 333;

    private final DiscoverAndConnectActivity activity;
    private final BLEManager bleManager;

    private LeeoDialog dialog;

    public PeripheralManager(@NonNull DiscoverAndConnectActivity activity,
                             @NonNull BLEManager bleManager) {
        this.activity = activity;
        this.bleManager = bleManager;
    }


    public void checkConnectionAbility() {
        // Finishing is checked again inside the callback, because the permission answer arrives
        // asynchronously and the activity may be closing by then.
        if (!activity.isFinishing()) {
            activity.requestForPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                                   @Override
                                   public void call(Boolean isGranted) {
                                       if (!activity.isFinishing()) {
                                           if (isGranted) {
                                               checkPeripheralStatus();
                                           } else {
                                               activity.showPermissionFailDialog(R.string.permission_reject_location_msg);
                                           }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    L.e("error while requesting for permission");
                                    throwable.printStackTrace();
                                }
                            });
        }
    }

    public void checkPeripheralStatus() {
        // Only one prerequisite is handled per call. With Bluetooth and location both off, this
        // call asks for Bluetooth only, and location is checked on a later call.
        switch (currentStatus()) {
            case ENABLE_BLE_REQUEST:
                bleManager.tryEnableBLE(activity, BLUETOOTH_ENABLE_REQUEST_CODE);
                // The not-found screen is shown alongside the system Bluetooth prompt.
                activity.showDeviceNotFoundFragment();
                break;
            case ENABLE_LOCALIZATION_REQUEST:
                showEnableLocalizationDialog();
                break;
            default:
                activity.onPeripheralStatusUpdate();
        }
    }

    private int currentStatus() {
        // Bluetooth is tested before location, which sets the order of the prompts.
        if (!bleManager.isBluetoothEnable()) {
            return ENABLE_BLE_REQUEST;
        } else if (!LocalizationManager.getManager().isLocationEnabledForBLE()) {
            return ENABLE_LOCALIZATION_REQUEST;
        }
        return PERIPHERALS_READY;
    }

    private void showEnableLocalizationDialog() {
        // A previous dialog is dismissed, so repeated checks never stack dialogs.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new LeeoDialog.Builder()
                .setTitle(R.string.location_enable_title)
                .setMessage(R.string.location_enable_message)
                .setCancelable(false)
                .addPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.showDeviceNotFoundFragment();
                        // The not-found screen is shown before the settings screen opens.
                        LocalizationManager.getManager().tryEnableLocalization(activity);
                    }
                })
                .addNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build();

        dialog.show(activity.getSupportFragmentManager(), ERROR_DIALOG_TAG);
    }
}
