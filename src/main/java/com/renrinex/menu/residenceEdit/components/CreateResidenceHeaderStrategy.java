/*
 * Defines the header's create-mode behaviour: it titles the header with the add_device string,
 * hides the header label, and on save asks the activity to create a temporary location. It keeps
 * nothing across recreation, so both state hooks are empty.
 */
package com.renrinex.menu.residenceEdit.components;

import android.os.Bundle;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

public class CreateResidenceHeaderStrategy implements ResidenceHeaderStrategy {
    private HeaderComponent header;

    public CreateResidenceHeaderStrategy(final HeaderComponent headerComponent) {
        this.header = headerComponent;
    }

    @Override
    public void fillComponent(final Location location) {
        // The title is read through the application context, so the location argument is not used.
        final String titleText = LeeoApp.getAppContext().getResources().getString(R.string.add_device);
        header.setHeaderTitle(titleText);
        header.hideHeaderLabel();
    }

    @Override
    public void onSaveButtonClick(final ResidenceCreateEditActivity activity) {
        activity.createTemporaryLocation();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // do nothing: because there are no saved data
    }

    @Override
    public void restoreComponentState(final Bundle savedInstanceState) {
        // do nothing: because there are no saved data
    }
}
