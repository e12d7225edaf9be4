/*
 * Base for fragments that each show one device of a DeviceStatusActivity. The device id is read in
 * onCreate from saved state or arguments and written back in onSaveInstanceState, so it survives
 * recreation. getDevice uses that id to ask the hosting activity for the matching Device.
 */
package com.renrinex.deviceStatus.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.deviceStatus.DeviceStatusActivity;

public abstract class DeviceFragmentBase extends Fragment {

    protected static final String KEY_FRAGMENT_ID = "KEY_FRAGMENT_ID";

    protected int fragmentId;
    private boolean isVisibleForUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments(savedInstanceState, getArguments());
    }

    private void readArguments(Bundle savedInstanceState, Bundle arguments) {
        // Saved state wins over arguments; if both are null, fragmentId keeps its default of 0.
        if (savedInstanceState != null) {
            fragmentId = savedInstanceState.getInt(KEY_FRAGMENT_ID);
        } else if (arguments != null) {
            fragmentId = arguments.getInt(KEY_FRAGMENT_ID);
        }
    }

    @Nullable
    public Device getDevice() {
        Device device = null;
        // Before the fragment is attached there is no host, so this returns null; the cast
        // requires the host to be a DeviceStatusActivity.
        if (isAdded()) {
            DeviceStatusActivity activity = (DeviceStatusActivity) getActivity();
            device = activity.getDevice(fragmentId);
        }
        return device;
    }

    public boolean isVisibleForUser() {
        return isVisibleForUser;
    }

    public void setVisibleForUser(boolean visibleForUser) {
        isVisibleForUser = visibleForUser;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_FRAGMENT_ID, fragmentId);
        super.onSaveInstanceState(outState);
    }
}
