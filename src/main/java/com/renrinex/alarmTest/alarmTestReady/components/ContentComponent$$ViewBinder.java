/*
 * A ButterKnife binder that assigns the three @Bind fields of the ready-screen ContentComponent
 * from a root view and clears them again on unbind.
 */
package com.renrinex.alarmTest.alarmTestReady.components;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;

/**
 * It writes the target's fields directly, which only works because those fields are not private.
 */
public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the source, and the field description is
    // used in that error. castView then checks the view type against the field.
    view = finder.findRequiredView(source, R.id.alarm_test_ready_progress, "field 'progress'");
    target.progress = finder.<ProgressBar>castView(view, R.id.alarm_test_ready_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.alarm_test_ready_title_text, "field 'titleLabel'");
    target.titleLabel = finder.<TextView>castView(view, R.id.alarm_test_ready_title_text, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.<MessageLoadingIndicator>castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * After unbind, the component holds no view references; touching these fields afterwards gives a
   * NullPointerException.
   */
  @Override public void unbind(final T target) {
    target.progress = null;
    target.titleLabel = null;
    target.loadingIndicator = null;
  }
}
