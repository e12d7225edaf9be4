/*
 * Sets up the settings header: it shows the residence name and sends back-button clicks to the
 * fragment's onBackButtonClick. The views are looked up directly with findViewById rather than
 * bound, and the location must be non-null when the header is built.
 */
package com.renrinex.menu.residenceSettings.components;

import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.menu.residenceSettings.ResidenceSettingsFragment;

public class HeaderComponent {

    private TextView backButton;
    private TextView residenceNameLabel;
    private final ResidenceSettingsFragment parent;

    public HeaderComponent(final ResidenceSettingsFragment parent, final View rootView, final Location location) {
        this.parent = parent;
        initViews(rootView, location);
        attachListeners();
    }

    private void initViews(final View rootView, final Location location) {
        backButton = (TextView) rootView.findViewById(R.id.residence_settings_header_back_button);
        residenceNameLabel = (TextView) rootView.findViewById(R.id.residence_settings_header_residence_name);
        // The name is set once, so later changes to the location do not show in the header.
        residenceNameLabel.setText(location.getName());
    }

    private void attachListeners() {
        backButton.setOnTouchListener(new BounceTouchEffectMedium());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This attached check repeats the one inside onBackButtonClick, and either one
                // stops navigation from a detached fragment.
                if (parent.isAdded()) {
                    parent.onBackButtonClick();
                }
            }
        });
    }
}
