/*
 * Connects the views of a residence form layout to a ContentComponent's fields. bind looks up each
 * required view id in source through the Finder, casts it to the field's type and stores it on the
 * target. It also sends keyboard editor actions from the postal code field to the target's
 * onPostalCodeEditorAction. unbind sets the same twelve fields back to null. bind must run before
 * the target reads any of these fields, and after unbind each of them is null again.
 */
package com.renrinex.menu.residenceEdit.components;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.ReportingSpinner;

import net.grobas.view.PolygonImageView;

/**
 * Binder for any ContentComponent subtype T; the twelve fields it touches are package-visible on
 * the target so they can be assigned directly.
 */
public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch reference reused for each lookup; every findRequiredView result is cast and stored
    // before the next lookup replaces it.
    View view;
    // The quoted description names the field that the view feeds, so a missing view id can be
    // reported against that field.
    view = finder.findRequiredView(source, R.id.residence_edit_form_layout, "field 'residenceEditFormLayout'");
    target.residenceEditFormLayout = finder.castView(view, R.id.residence_edit_form_layout, "field 'residenceEditFormLayout'");
    view = finder.findRequiredView(source, R.id.residence_name, "field 'residenceNameEditText'");
    target.residenceNameEditText = finder.castView(view, R.id.residence_name, "field 'residenceNameEditText'");
    view = finder.findRequiredView(source, R.id.residence_type, "field 'residenceTypeSpinner'");
    target.residenceTypeSpinner = finder.castView(view, R.id.residence_type, "field 'residenceTypeSpinner'");
    view = finder.findRequiredView(source, R.id.other_residence_type, "field 'otherResidenceTypeEditText'");
    target.otherResidenceTypeEditText = finder.castView(view, R.id.other_residence_type, "field 'otherResidenceTypeEditText'");
    view = finder.findRequiredView(source, R.id.address1, "field 'addressEditText'");
    target.addressEditText = finder.castView(view, R.id.address1, "field 'addressEditText'");
    view = finder.findRequiredView(source, R.id.address2, "field 'optionalAddressEditText'");
    target.optionalAddressEditText = finder.castView(view, R.id.address2, "field 'optionalAddressEditText'");
    // This view serves both a field and a listener, so its description names both the field and
    // the method.
    view = finder.findRequiredView(source, R.id.postal_code, "field 'postalCodeEditText' and method 'onPostalCodeEditorAction'");
    target.postalCodeEditText = finder.castView(view, R.id.postal_code, "field 'postalCodeEditText'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(
        TextView p0,
        int p1,
        KeyEvent p2
      ) {
        // The target's return value tells the TextView whether the action was consumed;
        // onPostalCodeEditorAction always returns false, so the default handling of the action
        // still runs.
        return target.onPostalCodeEditorAction(p0, p1, p2);
      }
    });
    view = finder.findRequiredView(source, R.id.city, "field 'cityEditText'");
    target.cityEditText = finder.castView(view, R.id.city, "field 'cityEditText'");
    view = finder.findRequiredView(source, R.id.state, "field 'stateSpinner'");
    target.stateSpinner = finder.castView(view, R.id.state, "field 'stateSpinner'");
    view = finder.findRequiredView(source, R.id.residence_image, "field 'residenceImage'");
    target.residenceImage = finder.castView(view, R.id.residence_image, "field 'residenceImage'");
    view = finder.findRequiredView(source, R.id.new_residence_notes, "field 'newResidenceNotes'");
    target.newResidenceNotes = finder.castView(view, R.id.new_residence_notes, "field 'newResidenceNotes'");
    view = finder.findRequiredView(source, R.id.other_residence_type_error, "field 'otherResidenceTypeErrorLabel'");
    target.otherResidenceTypeErrorLabel = finder.castView(view, R.id.other_residence_type_error, "field 'otherResidenceTypeErrorLabel'");
  }

  @Override
  public void unbind(T target) {
    // Clears the references so the target stops holding the views; any use of these fields after
    // unbind meets null.
    target.residenceEditFormLayout = null;
    target.residenceNameEditText = null;
    target.residenceTypeSpinner = null;
    target.otherResidenceTypeEditText = null;
    target.addressEditText = null;
    target.optionalAddressEditText = null;
    target.postalCodeEditText = null;
    target.cityEditText = null;
    target.stateSpinner = null;
    target.residenceImage = null;
    target.newResidenceNotes = null;
    target.otherResidenceTypeErrorLabel = null;
  }
}
