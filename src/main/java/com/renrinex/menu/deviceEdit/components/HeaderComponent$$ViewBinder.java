/*
 * Binds HeaderComponent's cancel and save buttons by id and routes their clicks to onCancelClick
 * and onSaveClick. DebouncingOnClickListener ignores a click that comes right after one it has
 * just handled, so a fast double tap does not run save or cancel twice. unbind only clears the two
 * fields; the click listeners stay set on the views.
 */
package com.renrinex.menu.deviceEdit.components;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class HeaderComponent$$ViewBinder<T extends HeaderComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_edit_header_cancel_button, "field 'cancelButton' and method 'onCancelClick'");
    target.cancelButton = finder.castView(view, R.id.device_edit_header_cancel_button, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_edit_header_save_button, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = finder.castView(view, R.id.device_edit_header_save_button, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.cancelButton = null;
    target.saveButton = null;
  }
}
