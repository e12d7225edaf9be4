/*
 * Binds ConfirmAccountDetailsFragment's annotated view fields to the inflated layout, and wires
 * the back and next buttons to the fragment's click methods. Each view is looked up by id in the
 * source and cast to the field type. unbind clears the same five fields so the fragment stops
 * holding the views.
 */
package com.renrinex.authentication.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class ConfirmAccountDetailsFragment$$ViewBinder<T extends ConfirmAccountDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, naming the field and method in the message, so
    // a layout missing any of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackClick'");
    target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
    // The debouncing listener drops clicks that arrive too soon after one already handled. This
    // keeps a double tap from running onBackClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.full_name_edit_text, "field 'nameField'");
    target.nameField = finder.castView(view, R.id.full_name_edit_text, "field 'nameField'");
    view = finder.findRequiredView(source, R.id.mobile_phone_edit_text, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.mobile_phone_edit_text, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'emailField'");
    target.emailField = finder.castView(view, R.id.email_edit_text, "field 'emailField'");
    view = finder.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = finder.castView(view, R.id.next_button, "field 'nextButton'");
    // Debouncing matters most here, because each onNextClick starts a new registration request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.backButton = null;
    target.nameField = null;
    target.phoneNumber = null;
    target.emailField = null;
    target.nextButton = null;
  }
}
