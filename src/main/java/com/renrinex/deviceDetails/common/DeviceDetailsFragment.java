/*
 * Base class for device details fragments. The device arrives as a parcelable in the arguments on
 * first creation, or in saved state on recreation, and is written back under the same key whenever
 * state is saved. Each resume looks up the device's location through LocationDAO, so subclasses
 * that fill their views after super.onResume() see the current location.
 */
package com.renrinex.deviceDetails.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;

public abstract class DeviceDetailsFragment extends Fragment{

    protected static final String KEY_PARCELABLE_DATA = "KEY_PARCELABLE_DATA";
    protected Device device;
    protected Location location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState, getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    private void initData(Bundle savedInstanceState, Bundle arguments) {
        // Saved state is preferred. The arguments are read only on first creation and must be set
        // then, as getFragmentInstance in the sound fragment does.
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        }else{
            readArguments(arguments);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLocation();
    }

    protected void loadLocation() {
        // Without a device, the location is not looked up and keeps its previous value, which is
        // null on a fresh fragment.
        if(device != null){
            location = new LocationDAO().getLocation(device.getLocationUniqueId());
        }
    }

    private void readArguments(Bundle arguments) {
        device = arguments.getParcelable(KEY_PARCELABLE_DATA);
    }

    private void restoreState(Bundle savedInstanceState) {
        device = savedInstanceState.getParcelable(KEY_PARCELABLE_DATA);
    }

    private void saveState(Bundle outState) {
        outState.putParcelable(KEY_PARCELABLE_DATA, device);
    }

    protected abstract void initComponents(View rootView);

    protected abstract void fillComponents();
}
