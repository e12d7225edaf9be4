/*
 * Builds the color details screen from header, content and bottom-bar components bound to one
 * inflated layout. The components are created once per view and filled from the device on every
 * resume. The fragment relays brightness between them: the bottom bar pushes slider values into
 * the content component, and slider positions set through the fragment go to the bottom bar. The
 * same visit event is handed to the tracker on both resume and pause.
 */
package com.renrinex.deviceDetails.deviceDetailsColor;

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
import com.renrinex.common.tracking.events.ColorPickerVisitedEvent;
import com.renrinex.deviceDetails.common.DeviceDetailsFragment;
import com.renrinex.deviceDetails.deviceDetailsColor.components.BottomBarComponent;
import com.renrinex.deviceDetails.deviceDetailsColor.components.ContentComponent;
import com.renrinex.deviceDetails.deviceDetailsColor.components.HeaderComponent;

public class DeviceDetailsColorFragment extends DeviceDetailsFragment
{
    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;
    private BottomBarComponent bottomBarComponent;

    /**
     * One instance is reused for every send, so resume and pause report the same event object.
     */
    private ColorPickerVisitedEvent visitedEvent = new ColorPickerVisitedEvent();

    public static Fragment getFragmentInstance(final @Nullable Device device)
    {
        final Bundle arguments = new Bundle();
        arguments.putParcelable("KEY_PARCELABLE_DATA", device);
        final Fragment fragment = new DeviceDetailsColorFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public @Nullable
    View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_details_light_layout, container, false);
        // The components must exist before onResume, because fillComponents dereferences all
        // three.
        initComponents(rootView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refilling on every resume also sets the bottom bar listeners again.
        fillComponents();


        sendVisitEvent();
    }

    private void sendVisitEvent()
    {
        Mixpanel.getEventTracker().sendTimeEvent(visitedEvent);
    }

    @Override
    public void onPause()
    {
        // The content component is paused before the visit event is sent and before the base class
        // pauses.
        contentComponent.onPause();

        sendVisitEvent();

        super.onPause();
    }

    @Override
    protected void initComponents(final @NonNull View rootView)
    {
        headerComponent = new HeaderComponent(this, rootView);
        contentComponent = new ContentComponent(this, rootView);
        bottomBarComponent = new BottomBarComponent(this, rootView);
    }

    @Override
    protected void fillComponents()
    {
        // Without a device, the components keep the defaults from the inflated layout.
        if (device != null)
        {
            headerComponent.fillComponent(device.getName());
            contentComponent.fillComponent(device);
            bottomBarComponent.fillComponent(device);
        }
    }

    /**
     * Receives a 0 to 1 fraction from the bottom bar slider; for example, progress 40 arrives as
     * 0.4.
     */
    public void updateBrightnessValue(final float brightnessValue)
    {
        this.contentComponent.updateBrightness(brightnessValue);
    }

    public void updateBrightnessView(final float brightnessValue)
    {
        this.bottomBarComponent.updateBrightnessView(brightnessValue);
    }

    public float getBrightnessValue()
    {
        return this.bottomBarComponent.getBrightnessValue();
    }

    @Override
    public void onDestroyView()
    {
        // Header views are released before the base class tears down the view.
        headerComponent.unbindViews();
        super.onDestroyView();
    }
}
