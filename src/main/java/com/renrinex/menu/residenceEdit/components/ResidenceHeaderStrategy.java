/*
 * Mode-specific behaviour the header component delegates to: filling from a Location, handling
 * save through the activity, and saving and restoring header state.
 */
package com.renrinex.menu.residenceEdit.components;

import android.os.Bundle;

import com.renrinex.common.models.pojo.Location;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

public interface ResidenceHeaderStrategy {
    void fillComponent(Location location);

    void onSaveButtonClick(ResidenceCreateEditActivity activity);

    void onSaveInstanceState(final Bundle outState);

    void restoreComponentState(final Bundle savedInstanceState);
}
