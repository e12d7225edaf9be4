/*
 * Shows a device's climate view as a header plus a content component, created from the inflated
 * layout in onCreateView and filled again on each onResume from the device and location held by
 * the base fragment. The same visit event is handed to the tracker on both resume and pause, and
 * the content component is told about the pause before the base class runs.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.ClimateHistoryVisitedEvent;
import com.renrinex.deviceDetails.common.DeviceDetailsFragment;
import com.renrinex.deviceDetails.deviceDetailsClimate.components.ContentComponent;
import com.renrinex.deviceDetails.deviceDetailsClimate.components.HeaderComponent;

public class DeviceDetailsClimateFragment extends DeviceDetailsFragment {

    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;
    private ClimateHistoryVisitedEvent visitedEvent = new ClimateHistoryVisitedEvent();

    /**
     * The device, possibly null, is stored as a parcelable argument so it survives fragment
     * re-creation.
     */
    public static Fragment getFragmentInstance(@Nullable Device device) {
        Bundle args = new Bundle();
        args.putParcelable("KEY_PARCELABLE_DATA", device);
        Fragment fragment = new DeviceDetailsClimateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details_climate_layout, container, false);
        initComponents(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        fillComponents();
        sendVisitEvent();
    }

    @Override
    public void onPause() {
        sendVisitEvent();
        contentComponent.onPause();
        super.onPause();
    }

    private void sendVisitEvent() {
        Mixpanel.getEventTracker().sendTimeEvent(visitedEvent);
    }

    @Override
    protected void initComponents(@NonNull View rootView) {
        // The cast fails with ClassCastException if this fragment is hosted by any other activity.
        DeviceDetailsClimateActivity activity = (DeviceDetailsClimateActivity) getActivity();
        headerComponent = new HeaderComponent(activity, rootView);
        contentComponent = new ContentComponent(activity, rootView);
    }

    @Override
    protected void fillComponents() {
        // Each component is filled only when its data is present, so a missing location leaves the
        // content untouched while the header can still show the device name.
        if (location != null) {
            contentComponent.fillComponent(location, device);
        }
        if (device != null) {
            headerComponent.fillComponent(device.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerComponent.unbindViews();
    }
}
