/*
 * Fills a location details screen from three components built over one inflated layout: a header
 * showing the location name, a content section, and a bottom bar whose add button starts an alarm
 * test. The base class loads the location on resume, and the components are filled after it. While
 * the view exists, "locations" push updates reload the location and refill the content section on
 * the UI thread.
 */
package com.renrinex.deviceDetails.deviceDetailsAlarms;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.deviceDetails.common.DeviceDetailsFragment;
import com.renrinex.deviceDetails.deviceDetailsAlarms.components.BottomBarComponent;
import com.renrinex.deviceDetails.deviceDetailsAlarms.components.ContentComponent;
import com.renrinex.deviceDetails.deviceDetailsAlarms.components.HeaderComponent;

public class DeviceDetailsSoundFragment extends DeviceDetailsFragment
        implements BottomBarComponent.DeviceDetailsSoundBottomBarListener, UpdateContentListener {

    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;

    /**
     * A null device is stored as is; the base class then finds no location, and the components
     * stay unfilled.
     */
    public static Fragment getFragmentInstance(@Nullable Device device) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PARCELABLE_DATA, device);
        Fragment f = new DeviceDetailsSoundFragment();
        f.setArguments(arguments);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_details_sound_layout, container, false);
        initComponents(rootView);
        UserChannelListener.registerListenerForType("locations", this);
        return rootView;
    }

    @Override
    public void onResume() {
        // super.onResume() must run first, since it loads the location that fillComponents reads.
        super.onResume();
        fillComponents();
    }

    @Override
    protected void initComponents(@NonNull View rootView) {
        headerComponent = new HeaderComponent(getActivity(), rootView);
        contentComponent = new ContentComponent(this, rootView);
        // The bottom bar is not kept in a field; it is given this fragment, which implements its
        // listener interface.
        new BottomBarComponent(this, rootView);
    }

    @Override
    protected void fillComponents() {
        // When no location is known, the views keep their layout contents.
        if(location != null){
            contentComponent.fillComponent(location);
            headerComponent.fillComponent(location.getName());
        }
    }

    //=========================== LISTENER METHODS ===================================

    @Override
    public void onAddButtonClick() {
        // isAdded ensures getActivity() is non-null when starting the test activity.
        if(isAdded() && location != null) {
            // location is null when the lookup found nothing for the device; the tap is then ignored.
            if (location.getTestMode()) {
                // If the location is already in test mode, an error dialog is shown instead of
                // starting a second test.
                showAlreadyTestingAlert();
            } else {
                FragmentActivity activity = getActivity();
                Intent intent = AlarmTestActivity.getStartIntent(activity, location);
                activity.startActivity(intent);
            }
        }
    }

    private void showAlreadyTestingAlert() {
        LeeoDialog.showErrorDialog(getContext(), R.string.test_in_progress_title,
                R.string.test_in_progress_msg, android.R.string.ok);
    }

    @Override
    public void onDestroyView() {
        // This undoes the registration made in onCreateView, so later updates no longer reach this
        // fragment once its views are gone.
        UserChannelListener.unregisterListenerForType("locations", this);
        headerComponent.unbindViews();
        super.onDestroyView();
    }

    @Override
    public void onUpdate(final PubNubUpdate pubNubUpdate) {
        // The location is reloaded on the calling thread, and only the view change is posted to
        // the UI thread. Only the content section is refreshed; the header keeps its earlier name.
        loadLocation();
        // Updates that arrive after the fragment is detached skip the view refresh, since
        // getActivity() would then be null.
        if(isAdded()) {
            FragmentActivity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contentComponent.fillComponent(location);
                }
            });
        }
    }
}
