/*
 * Callback through which a fragment receives a changed, non-null device.
 */
package com.renrinex.deviceStatus.fragments;

import android.support.annotation.NonNull;

import com.renrinex.common.models.pojo.Device;

public interface DeviceUIFragment {
    void onDeviceChange(@NonNull Device device);
}
