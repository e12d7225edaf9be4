/*
 * Binds the four header views of a HeaderComponent by id and connects the cancel and save buttons
 * to its onCancelClick and onEditSaveClick handlers; unbind clears the same four fields. The click
 * listeners are debouncing ones, so rapid repeated taps are not all delivered.
 */
package com.renrinex.menu.residenceEdit.components;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class HeaderComponent$$ViewBinder<T extends HeaderComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails when the id is missing from source and names the field in its
   * message; castView then turns the found view into the TextView the field expects.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.residence_create_edit_cancel_button, "field 'cancelButton' and method 'onCancelClick'");
    target.cancelButton = (TextView) finder.castView(view, R.id.residence_create_edit_cancel_button, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.residence_create_edit_save_button, "field 'saveButton' and method 'onEditSaveClick'");
    target.saveButton = (TextView) finder.castView(view, R.id.residence_create_edit_save_button, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditSaveClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.residence_create_edit_header_residence_name, "field 'headerTitle'");
    target.headerTitle = (TextView) finder.castView(view, R.id.residence_create_edit_header_residence_name, "field 'headerTitle'");
    view = (View) finder.findRequiredView(source, R.id.residence_create_edit_header_label, "field 'headerLabel'");
    target.headerLabel = (TextView) finder.castView(view, R.id.residence_create_edit_header_label, "field 'headerLabel'");
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.cancelButton = null;
    target.saveButton = null;
    target.headerTitle = null;
    target.headerLabel = null;
  }
}
