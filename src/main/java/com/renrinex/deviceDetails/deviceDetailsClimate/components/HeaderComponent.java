/*
 * Header of the climate screen, built on the shared details header.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate.components;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.renrinex.R;
import com.renrinex.deviceDetails.common.components.CommonHeaderComponent;

public class HeaderComponent extends CommonHeaderComponent {

    public HeaderComponent(@NonNull Activity context, @NonNull View rootView) {
        super(context, rootView);
    }

    /**
     * Shows the device name as the owner and the fixed climate title string as the view name.
     */
    @Override
    public void fillComponent(@NonNull String deviceName) {
        setDetailsOwnerName(deviceName);
        setDetailsViewName(R.string.device_details_climate_name);
    }
}
