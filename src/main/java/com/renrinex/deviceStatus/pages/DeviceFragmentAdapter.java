/*
 * Pages one fragment per device held by the activity, choosing the fragment kind from each
 * device's update phase, software version and sensing flag. It also tracks which page fragment is
 * in front, so only that one is told it is visible to the user. The page count and each page's
 * device are read from the activity on every call. Because getItemPosition reports every fragment
 * as gone, a notifyDataSetChanged makes the pager rebuild its pages, so a device whose state
 * changed gets a fresh fragment of the matching kind.
 */
package com.renrinex.deviceStatus.pages;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.deviceStatus.fragments.DeviceFragmentBase;
import com.renrinex.deviceStatus.fragments.DeviceStatusContentFragment;
import com.renrinex.deviceUpdate.ui.DeviceUpdateFragment;
import com.renrinex.deviceUpdate.ui.FactoryResetFragment;
import com.renrinex.sensingFirstTime.SensingFirstTimeFragment;

public class DeviceFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * The adapter keeps no device list of its own; getCount and getItem query this activity each
     * time they run.
     */
    private DeviceStatusActivity data;
    /**
     * Fragment most recently made primary; null until setPrimaryItem first receives a
     * DeviceFragmentBase.
     */
    private DeviceFragmentBase currentVisibleFragment;

    public DeviceFragmentAdapter(final FragmentManager fm, final DeviceStatusActivity data) {
        super(fm);
        this.data = data;
    }

    @Override
    public DeviceFragmentBase getItem(final int position) {
        DeviceFragmentBase deviceStatusBase = null;
        // Positions at or past the activity's current list size fall through and return null.
        if (position < data.getDeviceListSize()) {
            final Device currentDevice = data.getDevice(position);
            // The first matching check wins, so a device in phase UPDATE_3 gets
            // FactoryResetFragment even if its software version is empty.
            if (currentDevice.getUpdatePhase() == DeviceUpdateFragment.UPDATE_3) {
                deviceStatusBase = FactoryResetFragment.getInstance(position);
            } else if (currentDevice.getUpdatePhase() == -1) {
                deviceStatusBase = DeviceUpdateFragment.getInstance(position);
            } else if (TextUtils.isEmpty(currentDevice.getSoftwareVersion())) {
                deviceStatusBase = DeviceUpdateFragment.getInstance(position);
            } else if (currentDevice.isShowSensing()) {
                deviceStatusBase = SensingFirstTimeFragment.getInstance(position);
            } else {
                deviceStatusBase = DeviceStatusContentFragment.getInstance(position);
            }
        }
        return deviceStatusBase;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem repeatedly for the same page, so the equality check
        // toggles visibility only on a real change: the old fragment is told false first, then the
        // new one true.
        if (object instanceof DeviceFragmentBase && !object.equals(currentVisibleFragment)) {
            setCurrentFragmentVisible(false);
            currentVisibleFragment = (DeviceFragmentBase) object;
            setCurrentFragmentVisible(true);
        }
    }

    private void setCurrentFragmentVisible(boolean visible) {
        if (currentVisibleFragment != null) {
            currentVisibleFragment.setVisibleForUser(visible);
        }
    }

    @Nullable
    public DeviceFragmentBase getCurrentVisibleFragment() {
        return currentVisibleFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and recreate it
        // through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return data.getDeviceListSize();
    }
}
