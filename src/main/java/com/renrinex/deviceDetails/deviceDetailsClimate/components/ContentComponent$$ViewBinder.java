/*
 * Binds the views of a ContentComponent from a layout by resource id. It looks up seven views,
 * casts each to the type of its field, and stores it in the matching field of the target. The
 * climate settings view also gets a click listener that forwards to the target's
 * onClimateSettingsClick. unbind clears the same seven fields after bind has run.
 */
package com.renrinex.deviceDetails.deviceDetailsClimate.components;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.LineChart;
import com.renrinex.R;
import com.renrinex.common.ui.LeeoTextView;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.ui.ToggleSwitch;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when the id is not in the source, so a
   * layout without one of these views is rejected while binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_details_content_temperature_chart, "field 'temperatureChart'");
    target.temperatureChart = finder.castView(view, R.id.device_details_content_temperature_chart, "field 'temperatureChart'");
    view = finder.findRequiredView(source, R.id.device_details_content_humid_chart, "field 'humidChart'");
    target.humidChart = finder.castView(view, R.id.device_details_content_humid_chart, "field 'humidChart'");
    view = finder.findRequiredView(source, R.id.device_details_content_switch, "field 'switchButton'");
    target.switchButton = finder.castView(view, R.id.device_details_content_switch, "field 'switchButton'");
    view = finder.findRequiredView(source, R.id.temp_loading_indicator, "field 'tempLoadingIndicator'");
    target.tempLoadingIndicator = finder.castView(view, R.id.temp_loading_indicator, "field 'tempLoadingIndicator'");
    view = finder.findRequiredView(source, R.id.humid_loading_indicator, "field 'humidLoadingIndicator'");
    target.humidLoadingIndicator = finder.castView(view, R.id.humid_loading_indicator, "field 'humidLoadingIndicator'");
    // The description names both the field and the click method, so an error for a missing view
    // reports both of them.
    view = finder.findRequiredView(source, R.id.device_details_content_climate_settings, "field 'climateSettings' and method 'onClimateSettingsClick'");
    target.climateSettings = finder.castView(view, R.id.device_details_content_climate_settings, "field 'climateSettings'");
    // The debouncing listener ignores repeated clicks that arrive before the current one is
    // handled, so one tap starts the settings screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClimateSettingsClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * Nulls every bound field so the component stops holding the views. Any later access to them
   * then fails with a null reference.
   */
  @Override public void unbind(T target) {
    target.temperatureChart = null;
    target.humidChart = null;
    target.switchButton = null;
    target.tempLoadingIndicator = null;
    target.humidLoadingIndicator = null;
    target.climateSettings = null;
    target.loadingIndicator = null;
  }
}
