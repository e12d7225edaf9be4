/*
 * Looks up each required view of a ChangePasswordFragment by resource id, casts it and stores it
 * in the matching field, then attaches the back and save buttons to the fragment's onCancelClick
 * and onSaveButtonClick. The description strings name the field in the error ButterKnife raises
 * when an id is missing from the layout. The fragment reaches bind through ButterKnife.bind in
 * onCreateView and reaches unbind through ButterKnife.unbind in onDestroy. Unbinding clears the
 * same six fields bind filled.
 */
package com.renrinex.account.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;

public class ChangePasswordFragment$$ViewBinder<T extends ChangePasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.current_password_edit_text, "field 'currentPasswordEditText'");
    target.currentPasswordEditText = finder.castView(view, R.id.current_password_edit_text, "field 'currentPasswordEditText'");
    view = finder.findRequiredView(source, R.id.new_password_edit_text, "field 'newPasswordEditText'");
    target.newPasswordEditText = finder.castView(view, R.id.new_password_edit_text, "field 'newPasswordEditText'");
    view = finder.findRequiredView(source, R.id.new_password_check_edit_text, "field 'newPasswordCheckEditText'");
    target.newPasswordCheckEditText = finder.castView(view, R.id.new_password_check_edit_text, "field 'newPasswordCheckEditText'");
    // One lookup serves both the goBackTextView field and the click handler, so the description
    // names both.
    view = finder.findRequiredView(source, R.id.back_button, "field 'goBackTextView' and method 'onCancelClick'");
    target.goBackTextView = finder.castView(view, R.id.back_button, "field 'goBackTextView'");
    // The debouncing listener ignores further taps until the current one has been dispatched, so a
    // quick double tap does not press back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveButtonClick'");
    target.saveButton = finder.castView(view, R.id.save_button, "field 'saveButton'");
    // Same debouncing applies to save, which keeps a double tap from sending two change-password
    // requests back to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSaveButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.currentPasswordEditText = null;
    target.newPasswordEditText = null;
    target.newPasswordCheckEditText = null;
    target.goBackTextView = null;
    target.saveButton = null;
    target.loadingIndicator = null;
  }
}
