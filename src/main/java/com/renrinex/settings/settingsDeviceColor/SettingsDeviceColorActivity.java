/*
 * Colour settings screen. Unlike the climate screen, it hands the fragment only the device's
 * unique id, and the fragment reloads the device itself.
 */
package com.renrinex.settings.settingsDeviceColor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.settings.SettingsDetailsActivity;

public class SettingsDeviceColorActivity extends SettingsDetailsActivity {

    public static Intent getStartIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, SettingsDeviceColorActivity.class);
        intent.putExtra("KEY_DEVICE_ID", deviceId);
        return intent;
    }

    @Override
    protected Fragment getContentFragment() {
        Device device = getDevice();
        if (device != null) {
            // Only the id crosses into the fragment; it fetches the device again in its own
            // onResume.
            return SettingsDeviceColorFragment.getFragmentInstance(device.getUniqueId());
        }
        return null;
    }

}
