/*
 * Turns a bottom bar option into the detail screen for the device currently selected in
 * DeviceStatusActivity, opening it with a slide animation and hiding the status content meanwhile.
 * Nothing happens while the activity is finishing or has no selected device.
 */
package com.renrinex.deviceStatus;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.deviceDetails.deviceDetailsAlarms.DeviceDetailsSoundActivity;
import com.renrinex.deviceDetails.deviceDetailsClimate.DeviceDetailsClimateActivity;
import com.renrinex.deviceDetails.deviceDetailsColor.DeviceDetailsColorActivity;

public class DeviceStatusBottomBarActions {

    private final DeviceStatusActivity activity;

    public DeviceStatusBottomBarActions(DeviceStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * Skipped while finishing so no screen is launched from a closing activity.
     */
    public void onDetailSelect(int optionID) {
        if (!activity.isFinishing()) {
            onDeviceDetailsFragmentSelect(optionID);
        }
    }

    /**
     * The sound, light and climate options each start their own detail activity with the device's
     * unique ID.
     */
    public void onDeviceDetailsFragmentSelect(int optionID) {
        Intent startIntent = null;
        Device currentSelectedDevice = activity.getCurrentDevice();
        if (currentSelectedDevice != null) {
            switch (optionID) {
                case R.id.device_status_sound_details:
                    startIntent = DeviceDetailsSoundActivity.getStartIntent(activity, currentSelectedDevice.getUniqueId());
                    break;
                case R.id.device_status_light_details:
                    startIntent = DeviceDetailsColorActivity.getStartIntent(activity, currentSelectedDevice.getUniqueId());
                    break;
                case R.id.device_status_climate_details:
                    startIntent = DeviceDetailsClimateActivity.getStartIntent(activity, currentSelectedDevice.getUniqueId());
                    break;
                default:
                    break;
            }
            activity.startActivity(startIntent);
            activity.overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
            // The content stays hidden until onResume shows it again.
            activity.hideView();
        }
    }

    /**
     * The transaction is added to the back stack, so a down swipe in DeviceStatusActivity pops
     * this fragment again.
     */
    private void showFragment(Fragment fragmentInstance) {
        fragmentInstance.setAllowEnterTransitionOverlap(true);
        fragmentInstance.setAllowReturnTransitionOverlap(true);

        FragmentTransaction transaction = activity
                .getSupportFragmentManager()
                .beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_down, 0, 0, R.anim.slide_up);
        transaction.replace(R.id.fragment_container, fragmentInstance);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
