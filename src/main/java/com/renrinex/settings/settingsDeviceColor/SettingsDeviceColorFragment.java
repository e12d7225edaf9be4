/*
 * Fragment for a device's colour settings that keeps only the device id, taken from saved state or
 * its arguments. onCreateView builds the header with a fixed colour subtitle and the colour
 * ContentComponent. Each onResume reloads the device from DeviceDAO and fills both components, so
 * the header shows the current name. If the id is empty or the lookup finds nothing, the
 * components stay unfilled.
 */
package com.renrinex.settings.settingsDeviceColor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.settings.common.components.HeaderComponent;
import com.renrinex.settings.settingsDeviceColor.components.ContentComponent;

public class SettingsDeviceColorFragment extends Fragment {

    /**
     * Same string as the base activity's intent extra, but here used only for fragment arguments
     * and saved state.
     */
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private DeviceDAO deviceDAO;
    private String deviceId;
    private Device device;
    private ContentComponent contentComponent;
    private HeaderComponent headerComponent;


    public static Fragment getFragmentInstance(String deviceId) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString(KEY_DEVICE_ID, deviceId);
        Fragment fragment = new SettingsDeviceColorFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData(savedInstanceState);
        initHelpers();
    }

    /**
     * Saved state first; with neither bundle deviceId stays null and no device is ever loaded.
     */
    private void getData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            readBundle(savedInstanceState);
        } else if (getArguments() != null) {
            readBundle(getArguments());
        }
    }

    private void readBundle(Bundle bundle) {
        deviceId = bundle.getString(KEY_DEVICE_ID);
    }

    /**
     * Created in onCreate so it exists before onResume calls loadDevice.
     */
    private void initHelpers() {
        deviceDAO = new DeviceDAO();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_device_settings_color_layout, container, false);
        initComponents(fragmentView);
        return fragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume rather than once, so returning to the screen shows the stored
        // device's latest data.
        device = loadDevice(deviceId);
        if (device != null) {
            // Both components exist by now because onCreateView, which runs before onResume,
            // created them.
            fillComponents(device);
        }
    }

    private void fillComponents(Device device) {
        headerComponent.fillComponent(device);
        contentComponent.fillComponent(device);
    }

    private Device loadDevice(String deviceId) {
        Device device = null;

        // TextUtils.isEmpty treats null and "" alike, so a missing id skips the query and returns
        // null.
        if (!TextUtils.isEmpty(deviceId)) {
            device = deviceDAO.getDeviceByUuid(deviceId);
        }

        return device;
    }

    private void initComponents(View fragmentView) {
        headerComponent = new HeaderComponent(this, fragmentView);
        headerComponent.setSubText(getString(R.string.color));
        // The content component receives the host activity, while the header receives this
        // fragment.
        contentComponent = new ContentComponent(getActivity(), fragmentView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the id is saved; the device is fetched again after restoration.
        outState.putString(KEY_DEVICE_ID, deviceId);
        super.onSaveInstanceState(outState);
    }
}
