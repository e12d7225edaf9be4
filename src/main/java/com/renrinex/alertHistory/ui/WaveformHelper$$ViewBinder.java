/*
 * Links WaveformHelper's four public view fields to views in the inflated layout by resource id.
 * Binding looks up each view in the source and casts it to the field type. ButterKnife's required
 * lookup fails if any id is missing, and unbind clears all four fields.
 */
package com.renrinex.alertHistory.ui;

import android.view.View;

import com.renrinex.R;

public class WaveformHelper$$ViewBinder<T extends WaveformHelper> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alert_history_list_noise_waveform, "field 'waveForm'");
    target.waveForm = finder.castView(view, R.id.alert_history_list_noise_waveform, "field 'waveForm'");
    view = finder.findRequiredView(source, R.id.try_again, "field 'tryAgainView'");
    target.tryAgainView = view;
    view = finder.findRequiredView(source, R.id.waveformView_control_button, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.waveformView_control_button, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.alert_history_dismiss_label, "field 'dismissedByLabel'");
    target.dismissedByLabel = finder.castView(view, R.id.alert_history_dismiss_label, "field 'dismissedByLabel'");
  }

  /**
   * Clears the references so the helper no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.waveForm = null;
    target.tryAgainView = null;
    target.playButton = null;
    target.dismissedByLabel = null;
  }
}
