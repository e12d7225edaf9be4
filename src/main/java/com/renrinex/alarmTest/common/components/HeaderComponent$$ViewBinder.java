/*
 * Looks up the three header views in the source by id, casts each one to its field's type and
 * stores it on the target HeaderComponent. unbind clears the same three fields, so the target no
 * longer holds the views once it is unbound.
 */
package com.renrinex.alarmTest.common.components;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

public class HeaderComponent$$ViewBinder<T extends HeaderComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, instead of
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.alarm_test_header_cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.alarm_test_header_cancel_button, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.alarm_test_header_main_label, "field 'headerMainLabel'");
    target.headerMainLabel = finder.castView(view, R.id.alarm_test_header_main_label, "field 'headerMainLabel'");
    view = finder.findRequiredView(source, R.id.alarm_test_header_sub_label, "field 'headerSubLabel'");
    target.headerSubLabel = finder.castView(view, R.id.alarm_test_header_sub_label, "field 'headerSubLabel'");
  }

  @Override public void unbind(final T target) {
    target.cancelButton = null;
    target.headerMainLabel = null;
    target.headerSubLabel = null;
  }
}
