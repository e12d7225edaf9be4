/*
 * Fills the content component in create mode: there is no existing location to show, so the
 * argument is ignored and only the new-residence notes are shown.
 */
package com.renrinex.menu.residenceEdit.components;

import com.renrinex.common.models.pojo.Location;

public class CreateResidenceContentStrategy implements ResidenceContentStrategy {
    private final ContentComponent content;

    public CreateResidenceContentStrategy(final ContentComponent contentComponent) {
        this.content = contentComponent;
    }

    @Override
    public void fillComponent(final Location location) {
        content.showNewResidenceNotes(true);
    }
}
