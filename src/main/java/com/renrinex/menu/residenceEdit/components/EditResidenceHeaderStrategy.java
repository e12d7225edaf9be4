/*
 * Defines the header's edit-mode behaviour: the title shows the location's name, save sends the
 * edited location to the backend through the activity, and the title text is written to and read
 * back from the Bundle so it survives recreation.
 */
package com.renrinex.menu.residenceEdit.components;

import android.os.Bundle;

import com.renrinex.common.models.pojo.Location;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

public class EditResidenceHeaderStrategy implements ResidenceHeaderStrategy {
    private HeaderComponent header;

    public EditResidenceHeaderStrategy(final HeaderComponent headerComponent) {
        this.header = headerComponent;
    }

    @Override
    public void fillComponent(final Location location) {
        header.setHeaderTitle(location.getName());
    }

    @Override
    public void onSaveButtonClick(final ResidenceCreateEditActivity activity) {
        activity.updateLocationOnBackend();
    }

    @Override
    public void restoreComponentState(final Bundle savedInstanceState) {
        header.restoreTitle(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        header.saveTitleState(outState);
    }
}
