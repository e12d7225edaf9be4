/*
 * Wires the add button found in the given root view to a callback. The constructor stores the
 * listener, finds the button, then attaches a bounce touch effect and a click handler that
 * forwards each click to onAddButtonClick.
 */
package com.renrinex.deviceDetails.deviceDetailsAlarms.components;

import android.view.View;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectMedium;

public class BottomBarComponent
{
    private final DeviceDetailsSoundBottomBarListener listener;
    private Button addButton;

    public interface DeviceDetailsSoundBottomBarListener
    {
        void onAddButtonClick();
    }

    public BottomBarComponent(DeviceDetailsSoundBottomBarListener listener, View rootView)
    {
        // The listener is stored before attachListener runs because the click handler reads this
        // field on every click.
        this.listener = listener;
        initViews(rootView);
        attachListener();
    }

    private void initViews(View rootView)
    {
        addButton = (Button)rootView.findViewById(R.id.device_details_sound_bottom_add_button);
    }

    private void attachListener()
    {
        addButton.setOnTouchListener(new BounceTouchEffectMedium());
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onAddButtonClick();
            }
        });
    }
}
