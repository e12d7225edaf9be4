/*
 * Wires the forgot-password fragment to its inflated layout. bind looks up each required view by
 * id, stores the email field, its error label and the submit button in the target's fields, and
 * attaches debounced click listeners. Submit and cancel taps go to the target's shared onClick,
 * and taps on the root view go to onCLearFocusClick. unbind clears only the three stored fields,
 * and the listeners stay on the views.
 */
package com.renrinex.authentication.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.renrinex.common.ui.LeeoRoundedButton;

public class ForgotPassword$$ViewBinder<T extends ForgotPassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, so the layout must contain every id
    // looked up here; the quoted text names the member in that error.
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.email_error_label, "field 'emailError'");
    target.emailError = finder.castView(view, R.id.email_error_label, "field 'emailError'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'onClick'");
    target.submitButton = finder.castView(view, R.id.submit_button, "field 'submitButton'");
    // The debouncing listener ignores a repeat tap that arrives before the previous one is
    // handled, so one quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    // This view is only given a listener and is not stored, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.root_view, "method 'onCLearFocusClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCLearFocusClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override public void unbind(T target) {
    target.emailEditText = null;
    target.emailError = null;
    target.submitButton = null;
  }
}
