/*
 * Wires the two bottom-bar text buttons to the host DeviceMenuActivity: account opens the account
 * screen and help opens the help screen. The views are looked up and their listeners attached once
 * in the constructor, so rootView must already contain both ids.
 */
package com.renrinex.menu.menuMain.components;

import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.menu.DeviceMenuActivity;

public class BottomBarComponent {

    private TextView accountButton;
    private TextView helpButton;

    private final DeviceMenuActivity context;

    public BottomBarComponent(DeviceMenuActivity context, View rootView){
        this.context = context;

        initViews(rootView);
        attachListeners();
    }

    private void initViews(View rootView) {
        accountButton = (TextView) rootView.findViewById(R.id.menu_main_bottom_button_account);
        helpButton = (TextView)rootView.findViewById(R.id.menu_main_bottom_button_help);
    }

    private void attachListeners() {
        // One touch-effect instance is shared by both buttons.
        BounceTouchEffectMedium touchEffect = new BounceTouchEffectMedium();
        accountButton.setOnTouchListener(touchEffect);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountFragment();
            }
        });

        helpButton.setOnTouchListener(touchEffect);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpFragment();
            }
        });
    }

    private void showAccountFragment() {
        // Clicks that arrive while the activity is finishing are ignored, so no new screen is
        // opened on a closing activity.
        if (!context.isFinishing()) {
            context.showAccountFragment();
        }
    }

    private void showHelpFragment() {
        if (!context.isFinishing()) {
            context.showHelpFragment();
        }
    }

}
