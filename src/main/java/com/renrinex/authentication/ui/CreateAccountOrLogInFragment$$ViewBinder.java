/*
 * Connects CreateAccountOrLogInFragment to its layout. bind finds three required views by id,
 * casts each into a target field, and attaches a debouncing click listener that calls the matching
 * target method when the view is clicked. unbind clears the three field references but leaves the
 * listeners on the views. bind has to run before the fragment uses any of these fields.
 */
package com.renrinex.authentication.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class CreateAccountOrLogInFragment$$ViewBinder<T extends com.renrinex.authentication.ui.CreateAccountOrLogInFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for each lookup, so each listener is attached before the next
    // findRequiredView replaces the variable.
    View view;
    view = finder.findRequiredView(source, R.id.create_account_button, "field 'createAccountButton' and method 'onCreateAccountClick'");
    target.createAccountButton = finder.castView(view, R.id.create_account_button, "field 'createAccountButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCreateAccountClick();
        }
      });
    view = finder.findRequiredView(source, R.id.log_in_button, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = finder.castView(view, R.id.log_in_button, "field 'loginButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onLoginClick();
        }
      });
    view = finder.findRequiredView(source, R.id.need_help_link, "field 'linkLabel' and method 'onNeedHelpLinkClick'");
    target.linkLabel = finder.castView(view, R.id.need_help_link, "field 'linkLabel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNeedHelpLinkClick();
        }
      });
  }

  /**
   * Only the fields are cleared, and each view's click listener still holds target.
   */
  @Override public void unbind(T target) {
    target.createAccountButton = null;
    target.loginButton = null;
    target.linkLabel = null;
  }
}
