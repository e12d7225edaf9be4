/*
 * Assigns ContentComponent's three view fields from views found by id in the given source, and
 * sets them back to null in unbind. findRequiredView receives a description of each field for its
 * failure message, so a layout lacking one of these ids fails here at bind time instead of leaving
 * a null field behind.
 */
package com.renrinex.menu.deviceEdit.components;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinex.R;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_edit_text, "field 'deviceNameEditText'");
    target.deviceNameEditText = finder.castView(view, R.id.device_edit_text, "field 'deviceNameEditText'");
    view = finder.findRequiredView(source, R.id.device_edit_text_error, "field 'errorLabel'");
    target.errorLabel = finder.castView(view, R.id.device_edit_text_error, "field 'errorLabel'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * Reached through ButterKnife.unbind in ContentComponent.unbindViews; afterwards the component
   * can no longer touch its views.
   */
  @Override public void unbind(T target) {
    target.deviceNameEditText = null;
    target.errorLabel = null;
    target.loadingIndicator = null;
  }
}
