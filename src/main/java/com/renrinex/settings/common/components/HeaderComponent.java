/*
 * Header bar helper built over a fragment's root view. The constructor binds the close button and
 * two text views via ButterKnife, then adds a bounce touch effect to the close button. A back
 * click on a SettingsClimateFragment goes to its updateOnExit; for any other parent it triggers
 * the activity's back press.
 */
package com.renrinex.settings.common.components;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.settings.settingsDeviceClimate.SettingsClimateFragment;

public class HeaderComponent {

    private final Fragment parent;

    @Bind(R.id.device_details_header_back_button)
    TextView closeButton;
    @Bind(R.id.device_settings_header_main_text)
    TextView mainText;
    @Bind(R.id.device_settings_header_sub_text)
    TextView subText;

    public HeaderComponent(Fragment parent, View rootView) {
        this.parent = parent;
        bindViews(rootView);
        attachListeners();

    }

    public void setMainText(String mainTextString) {
        mainText.setText(mainTextString);
    }

    public void setSubText(String subTextString) {
        subText.setText(subTextString);
    }

    private void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    private void attachListeners() {
        // Must follow bindViews; closeButton is null until ButterKnife has bound it.
        closeButton.setOnTouchListener(new BounceTouchEffectBig());
    }

    @OnClick(R.id.device_details_header_back_button)
    public void onBackClick() {
        // When the fragment is no longer added, getActivity would be null, so the click is
        // ignored.
        if (parent.isAdded()) {
            if (parent instanceof SettingsClimateFragment) {
                ((SettingsClimateFragment)parent).updateOnExit();
            } else {
                parent.getActivity().onBackPressed();
            }
        }
    }

    public void fillComponent(Device device) {
        // Fills only the main text with the device name; callers set the sub text separately.
        setMainText(device.getName());
    }
}
