package com.renrinex.deviceDetails.deviceDetailsAlarms;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.deviceDetails.common.DeviceDetailsActivity;

/**
 * Sound details screen. It shows nothing when the device id matches no stored device.
 */
public class DeviceDetailsSoundActivity extends DeviceDetailsActivity {

    /**
     * Get Intent used to start {@link DeviceDetailsSoundActivity}.
     *
     * @param context used to get the class name
     * @param deviceId UUID from device to show the details of
     */
    public static Intent getStartIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceDetailsSoundActivity.class);
        intent.putExtra("KEY_DEVICE_ID", deviceId);
        return intent;
    }

    @Override
    protected Fragment getContentFragment() {
        Fragment f;
        Device device = getDevice();
        // This returns null so the base activity leaves the container empty instead of building a
        // fragment without a device.
        if(device != null){
            f = DeviceDetailsSoundFragment.getFragmentInstance(device);
        }else{
            f = null;
        }
        return f;
    }
}
