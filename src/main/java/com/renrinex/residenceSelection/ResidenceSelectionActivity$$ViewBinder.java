/*
 * Copies three views from the layout into the activity's fields on bind, looking each one up by id
 * and casting it to the field's type. findRequiredView is given a description naming the field,
 * for its error when the id is absent. unbind sets the same fields to null so the activity no
 * longer holds the views.
 */
package com.renrinex.residenceSelection;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

public class ResidenceSelectionActivity$$ViewBinder<T extends com.renrinex.residenceSelection.ResidenceSelectionActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dc_header_cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.dc_header_cancel_button, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.residence_selection_list, "field 'residenceList'");
    target.residenceList = finder.castView(view, R.id.residence_selection_list, "field 'residenceList'");
    view = finder.findRequiredView(source, R.id.residence_selection_add_button, "field 'addToNewResidenceButton'");
    target.addToNewResidenceButton = finder.castView(view, R.id.residence_selection_add_button, "field 'addToNewResidenceButton'");
  }

  @Override public void unbind(T target) {
    target.cancelButton = null;
    target.residenceList = null;
    target.addToNewResidenceButton = null;
  }
}
