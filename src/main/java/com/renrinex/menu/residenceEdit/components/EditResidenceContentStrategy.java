/*
 * Fills the content component in edit mode: it hides the new-residence notes, copies the name and
 * address fields of the Location into the form, sets the type and state spinners, and shows the
 * stored photo if one exists. The location must be non-null, because every step reads from it.
 */
package com.renrinex.menu.residenceEdit.components;

import com.renrinex.common.dao.ETagDAO;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.models.pojo.Location;

public class EditResidenceContentStrategy implements ResidenceContentStrategy {
    private final ContentComponent content;

    public EditResidenceContentStrategy(final ContentComponent contentComponent) {
        this.content = contentComponent;
    }

    @Override
    public void fillComponent(final Location location) {
        content.showNewResidenceNotes(false);
        setupTextFields(location);
        setResidenceTypeSpinner(location);
        setStateSpinner(location);
        loadPhoto(location);
    }

    private void setResidenceTypeSpinner(final Location location) {
        content.updateTypeSpinner(location);
    }

    private void setStateSpinner(final Location location) {
        content.updateStateSpinner(location);
    }

    private void loadPhoto(final Location location) {
        // The photo path comes from the ETag record keyed by the location's unique id; with no
        // record, no image is loaded.
        final ETag etag = new ETagDAO().getItem(location.getUniqueId());
        if (etag != null) {
            content.loadImage(etag.getFilePath());
        }
    }

    private void setupTextFields(final Location location) {
        content.setName(location.getName());
        content.setAddress(location.getAddressLine1());
        content.setOptionalAddress(location.getAddressLine2());
        content.setZipCode(location.getAddressZip());
        content.setCity(location.getAddressCity());
    }
}
