/*
 * Stores the required loading indicator view in AlarmTestActivity's field, or raises ButterKnife's
 * missing-view error naming that field, and clears the field again on unbind.
 */
package com.renrinex.alarmTest;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;

public class AlarmTestActivity$$ViewBinder<T extends AlarmTestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  @Override public void unbind(T target) {
    target.loadingIndicator = null;
  }
}
