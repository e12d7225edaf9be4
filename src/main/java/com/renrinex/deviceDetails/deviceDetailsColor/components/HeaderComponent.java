/*
 * Sets up the light screen's header by handing the fragment's activity to the common header, then
 * fills it with the device name and the light-details title string.
 */
package com.renrinex.deviceDetails.deviceDetailsColor.components;

import android.support.annotation.NonNull;
import android.view.View;

import com.renrinex.R;
import com.renrinex.deviceDetails.common.components.CommonHeaderComponent;
import com.renrinex.deviceDetails.deviceDetailsColor.DeviceDetailsColorFragment;

public class HeaderComponent extends CommonHeaderComponent {


    public HeaderComponent(@NonNull DeviceDetailsColorFragment context,
                           @NonNull View mainView) {
        super(context.getActivity(), mainView);
    }


    @Override
    public void fillComponent(@NonNull String deviceName) {
        setDetailsOwnerName(deviceName);
        setDetailsViewName(R.string.device_details_light_name);
    }


}
