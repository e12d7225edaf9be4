/*
 * Header for the alarms screen. It reuses the setup of CommonHeaderComponent and, when filled,
 * shows the given residence name as the owner name and a fixed sound string as the view name.
 */
package com.renrinex.deviceDetails.deviceDetailsAlarms.components;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.renrinex.R;
import com.renrinex.deviceDetails.common.components.CommonHeaderComponent;

public class HeaderComponent extends CommonHeaderComponent
{
    public HeaderComponent(@NonNull Activity context, @NonNull View rootView)
    {
        super(context, rootView);
    }

    @Override
    public void fillComponent(@NonNull String residenceName)
    {
        setDetailsOwnerName(residenceName);
        setDetailsViewName(R.string.device_details_sound_name);
    }
}
