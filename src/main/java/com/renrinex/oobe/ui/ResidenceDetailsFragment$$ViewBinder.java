/*
 * Connects ResidenceDetailsFragment to its inflated layout by finding each view by id, casting it
 * to the field's declared type and assigning it. It also wires two listeners: the postal-code
 * editor action and the Next click, each forwarding to a fragment method. unbind nulls every field
 * that bind set, so the fragment keeps no view references after its view is gone. The fragment
 * calls bind through ButterKnife.bind in onCreateView, after inflation. It reaches unbind through
 * ButterKnife.unbind in onDestroy.
 */
package com.renrinex.oobe.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.renrinex.common.ui.ReportingSpinner;

/**
 * The type bound lets the same binder serve subclasses of the fragment, since the generic
 * parameter only needs access to the bound fields and the two handler methods.
 */
public class ResidenceDetailsFragment$$ViewBinder<T extends com.renrinex.oobe.ui.ResidenceDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error when the id is absent from the layout, and the
    // description string names the field in that message; castView does the same when the view has
    // the wrong type.
    view = finder.findRequiredView(source, R.id.residence_name, "field 'residenceNameEditText'");
    target.residenceNameEditText = (EditText) finder.castView(view, R.id.residence_name, "field 'residenceNameEditText'");
    view = finder.findRequiredView(source, R.id.residence_type, "field 'residenceTypeSpinner'");
    target.residenceTypeSpinner = (ReportingSpinner) finder.castView(view, R.id.residence_type, "field 'residenceTypeSpinner'");
    view = finder.findRequiredView(source, R.id.other_residence_type, "field 'otherResidenceTypeEditText'");
    target.otherResidenceTypeEditText = (EditText) finder.castView(view, R.id.other_residence_type, "field 'otherResidenceTypeEditText'");
    view = finder.findRequiredView(source, R.id.address1, "field 'addressEditText'");
    target.addressEditText = (EditText) finder.castView(view, R.id.address1, "field 'addressEditText'");
    view = finder.findRequiredView(source, R.id.address2, "field 'optionalAddressEditText'");
    target.optionalAddressEditText = (EditText) finder.castView(view, R.id.address2, "field 'optionalAddressEditText'");
    // This view both fills a field and carries a listener, which is why its description names the
    // field and the handler method.
    view = finder.findRequiredView(source, R.id.postal_code, "field 'postalCodeEditText' and method 'onPostalCodeEditorAction'");
    target.postalCodeEditText = (EditText) finder.castView(view, R.id.postal_code, "field 'postalCodeEditText'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // The handler's return value is passed straight back; since the fragment returns false,
          // the keyboard action is not consumed and the default Next behaviour still runs.
          return target.onPostalCodeEditorAction(p0, p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.city, "field 'cityEditText'");
    target.cityEditText = (EditText) finder.castView(view, R.id.city, "field 'cityEditText'");
    view = finder.findRequiredView(source, R.id.state, "field 'stateSpinner'");
    target.stateSpinner = (ReportingSpinner) finder.castView(view, R.id.state, "field 'stateSpinner'");
    view = finder.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = (Button) finder.castView(view, R.id.next_button, "field 'nextButton'");
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a quick double tap on Next reaches onNextClick once and sends a single update.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNextClick();
        }
      });
    view = finder.findRequiredView(source, R.id.residence_type_error, "field 'residenceTypeError'");
    target.residenceTypeError = (TextView) finder.castView(view, R.id.residence_type_error, "field 'residenceTypeError'");
    view = finder.findRequiredView(source, R.id.state_error, "field 'stateError'");
    target.stateError = (TextView) finder.castView(view, R.id.state_error, "field 'stateError'");
    // Bound like the visible fields, so the layout must contain a view with this id or binding
    // fails.
    view = finder.findRequiredView(source, R.id.invisible_focus_target, "field 'invisibleFocusTarget'");
    target.invisibleFocusTarget = (EditText) finder.castView(view, R.id.invisible_focus_target, "field 'invisibleFocusTarget'");
  }

  /**
   * Clears the same twelve fields bind assigned; the listeners stay attached to the views
   * themselves and go away with them.
   */
  @Override public void unbind(T target) {
    target.residenceNameEditText = null;
    target.residenceTypeSpinner = null;
    target.otherResidenceTypeEditText = null;
    target.addressEditText = null;
    target.optionalAddressEditText = null;
    target.postalCodeEditText = null;
    target.cityEditText = null;
    target.stateSpinner = null;
    target.nextButton = null;
    target.residenceTypeError = null;
    target.stateError = null;
    target.invisibleFocusTarget = null;
  }
}
