/*
 * Launches the climate details screen for one device: getStartIntent packs the device id into the
 * intent, and getContentFragment hands the base activity a climate fragment for the device it
 * resolved, or null when getDevice() returns none.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.deviceDetails.common.DeviceDetailsActivity;

public class DeviceDetailsClimateActivity extends DeviceDetailsActivity {

    public static Intent getStartIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceDetailsClimateActivity.class);
        intent.putExtra("KEY_DEVICE_ID", deviceId);
        return intent;
    }

    @Override
    protected Fragment getContentFragment() {
        Device device = getDevice();
        return device != null ? DeviceDetailsClimateFragment.getFragmentInstance(device) : null;
    }
}
