/*
 * Binds the three views a ContentComponent uses to its package-visible fields, and clears them
 * again in unbind. Each lookup goes through findRequiredView, so a layout lacking any of the three
 * ids fails at bind time. The failure message names the field.
 */
package com.renrinex.alarmTest.alarmTestSuccess.components;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The descriptive string appears only in the error raised when the view is missing or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.alarm_test_success_done_button, "field 'doneButton'");
    target.doneButton = finder.castView(view, R.id.alarm_test_success_done_button, "field 'doneButton'");
    view = finder.findRequiredView(source, R.id.alarm_test_success_title, "field 'successAlarmTitle'");
    target.successAlarmTitle = finder.castView(view, R.id.alarm_test_success_title, "field 'successAlarmTitle'");
    view = finder.findRequiredView(source, R.id.alarm_test_result_icon, "field 'alarmTestResultIcon'");
    target.alarmTestResultIcon = finder.castView(view, R.id.alarm_test_result_icon, "field 'alarmTestResultIcon'");
  }

  @Override public void unbind(T target) {
    target.doneButton = null;
    target.successAlarmTitle = null;
    target.alarmTestResultIcon = null;
  }
}
