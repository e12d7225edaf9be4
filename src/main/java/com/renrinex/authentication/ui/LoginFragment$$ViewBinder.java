/*
 * Wires the login fragment to its inflated layout. bind finds each required view by id and stores
 * the login field, its error label, the password field, its error label and the next button in the
 * target's fields. It also attaches debounced listeners that send next taps to onClick and
 * forgot-password, cancel and need-help taps to their own handlers. unbind clears the five stored
 * fields only.
 */
package com.renrinex.authentication.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.renrinex.common.ui.LeeoEmailEditText;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup must succeed. A layout without one of these ids throws here, and the quoted text
    // names the member in the error.
    view = finder.findRequiredView(source, R.id.login_edit_text, "field 'loginEditText'");
    // castView casts to the field's declared type, so this view must be the email edit text type
    // that LoginFragment declares.
    target.loginEditText = finder.castView(view, R.id.login_edit_text, "field 'loginEditText'");
    view = finder.findRequiredView(source, R.id.login_error, "field 'loginErrorLabel'");
    target.loginErrorLabel = finder.castView(view, R.id.login_error, "field 'loginErrorLabel'");
    view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.password_error, "field 'passwordErrorLabel'");
    target.passwordErrorLabel = finder.castView(view, R.id.password_error, "field 'passwordErrorLabel'");
    view = finder.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onClick'");
    target.nextButton = finder.castView(view, R.id.next_button, "field 'nextButton'");
    // A repeat tap that arrives before the previous one is handled is ignored, so one double tap
    // starts a single login. The target's onClick takes no view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password, "method 'onForgotPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onForgotPasswordClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'onCancelButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCancelButtonClick();
      }
    });
    // The last three views are only given listeners and are not stored, so unbind leaves them
    // alone.
    view = finder.findRequiredView(source, R.id.need_help_link, "method 'onContactButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onContactButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.loginEditText = null;
    target.loginErrorLabel = null;
    target.passwordEditText = null;
    target.passwordErrorLabel = null;
    target.nextButton = null;
  }
}
