/*
 * Fragment showing climate settings for one device, held as a Parcelable in its arguments and
 * saved state. When its view is created, it looks up the device's location and the device's
 * sensors. The header then shows the location name with a climate subtitle, and ContentComponent
 * builds the body from sensors and location. Components exist only when both device and location
 * are found. Back clicks from the header arrive through updateOnExit and end as an activity back
 * press. onDestroyView unsubscribes and unbinds the content component.
 */
package com.renrinex.settings.settingsDeviceClimate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.dao.SensorDao;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.menu.UpdateOnExitFragment;
import com.renrinex.settings.common.components.ContentComponent;
import com.renrinex.settings.common.components.HeaderComponent;

import java.util.List;

public class SettingsClimateFragment extends Fragment implements UpdateOnExitFragment {

    /**
     * One key serves both the arguments and saved state, so readArguments reads either source the
     * same way.
     */
    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";

    private HeaderComponent headerComponent;
    private Device device;
    private ContentComponent contentComponent;

    @NonNull
    public static Fragment getFragmentInstance(@NonNull Device device) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putParcelable(KEY_FRAGMENT_DATA, device);
        Fragment fragment = new SettingsClimateFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState, getArguments());
    }

    private void readArguments(@Nullable Bundle savedInstanceState, @Nullable Bundle fragmentArguments) {
        // Saved state is checked first because it holds the device written by the last
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(KEY_FRAGMENT_DATA);
        } else if (fragmentArguments != null) {
            device = fragmentArguments.getParcelable(KEY_FRAGMENT_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_device_settings_climate_layout, container, false);
        prepareDataAndInitComponents(fragmentView);
        return fragmentView;
    }

    private void prepareDataAndInitComponents(@NonNull View fragmentView) {
        // With no device or no location the inflated layout is returned without components,
        // leaving headerComponent and contentComponent null; onDestroyView copes with that.
        if (device != null) {
            Location location = getLocation();
            if (location != null) {
                initHeaderComponent(fragmentView, location.getName());
                initContentComponent(fragmentView, location);
            }
        }
    }

    @Nullable
    private Location getLocation() {
        return new LocationDAO().getLocation(device.getLocationUniqueId());
    }

    private void initHeaderComponent(@NonNull View fragmentView, @NonNull String residenceName) {
        headerComponent = new HeaderComponent(this, fragmentView);
        // device is already known non-null here, since prepareDataAndInitComponents checked it;
        // the else branch only logs.
        if (device != null) {
            headerComponent.setMainText(residenceName);
        } else {
            L.e("device is null");
        }
        // The subtitle is set even when the main text was not.
        headerComponent.setSubText(getString(R.string.device_settings_climate_subtitle));
    }

    private void initContentComponent(@NonNull View fragmentView, @NonNull Location location) {
        // Sensors are looked up by the device's unique id, not its location id.
        List<Sensor> sensors = new SensorDao().getSensorsForDevice(device.getUniqueId());
        contentComponent = new ContentComponent(this, sensors, location);
        contentComponent.initView(fragmentView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_FRAGMENT_DATA, device);
        super.onSaveInstanceState(outState);
    }

    public void onBackButtonClick() {
        // Skipped once detached, when getActivity would return null.
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void updateOnExit() {
        // HeaderComponent calls this for back clicks, so leaving this screen is a plain back
        // press.
        onBackButtonClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view was built without components; a new component is created on the next
        // onCreateView.
        if (contentComponent != null) {
            contentComponent.unsubscribe();
            contentComponent.unbind();
            contentComponent = null;
        }
        if (headerComponent != null) {
            // The header is dropped without an unbind call; the next onCreateView builds a new
            // one.
            headerComponent = null;
        }
    }

}
