/*
 * Supplies the color-specific screen for the shared device details activity. A static factory
 * builds the launch intent that carries the device id, and the content fragment is built from the
 * device that the base class resolves.
 */
package com.renrinex.deviceDetails.deviceDetailsColor;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.deviceDetails.common.DeviceDetailsActivity;

public class DeviceDetailsColorActivity extends DeviceDetailsActivity
{
    public static Intent getStartIntent(final @NonNull Context context, final @NonNull String deviceId)
    {
        final Intent intent = new Intent(context, DeviceDetailsColorActivity.class);
        intent.putExtra("KEY_DEVICE_ID", deviceId);

        return intent;
    }

    @Override
    @Nullable
    protected Fragment getContentFragment()
    {
        final Device device = getDevice();

        // Returns null instead of a fragment when no device is available.
        return device != null ? DeviceDetailsColorFragment.getFragmentInstance(device) : null;
    }
}
