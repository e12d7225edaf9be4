/*
 * Climate settings screen. Its start intent carries the device id under the key the base activity
 * reads, and it builds the content fragment from the device the base activity loaded.
 */
package com.renrinex.settings.settingsDeviceClimate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.settings.SettingsDetailsActivity;

public class SettingsClimateActivity extends SettingsDetailsActivity {

    public static Intent getStartIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, SettingsClimateActivity.class);
        intent.putExtra("KEY_DEVICE_ID", deviceId);
        return intent;
    }

    @Override
    protected Fragment getContentFragment() {
        Device device = getDevice();
        // No device means no fragment, so the base activity leaves the container untouched.
        if (device != null) {
            return SettingsClimateFragment.getFragmentInstance(device);
        }
        return null;
    }

}
