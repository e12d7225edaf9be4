/*
 * Looks up each view that ContentComponent needs in the given source by resource id, casts it to
 * the field's type and stores it on the target. It also wires the two alert switches so that a
 * change of checked state calls the target's matching handler. unbind sets the six view fields
 * back to null; the switch listeners set during bind stay on the views.
 */
package com.renrinex.settings.common.components;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.ui.RangeSeekBar;
import com.renrinex.common.ui.SwitchButton;

// Generated code from Butter Knife. Do not modify!
public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched with findRequiredView, so a missing id makes binding fail rather than
   * leave a field null; the description string names the field, and the handler where there is
   * one, in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.residence_settings_temp_unit, "field 'unitRadioGroup'");
    target.unitRadioGroup = (RadioGroup) finder.castView(view, R.id.residence_settings_temp_unit, "field 'unitRadioGroup'");
    // The same view serves both the field and the listener below, so it is fetched once and then
    // reused for the cast and the listener.
    view = finder.findRequiredView(source, R.id.temperature_alert_switch, "field 'temperatureSwitch' and method 'onTemperatureSwitchChanged'");
    target.temperatureSwitch = (SwitchButton) finder.castView(view, R.id.temperature_alert_switch, "field 'temperatureSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Only the new checked state reaches the handler; which button fired is not passed on.
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onTemperatureSwitchChanged(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.temperature_alert_range, "field 'temperatureRange'");
    target.temperatureRange = (RangeSeekBar) finder.castView(view, R.id.temperature_alert_range, "field 'temperatureRange'");
    view = finder.findRequiredView(source, R.id.humidity_alert_switch, "field 'humiditySwitch' and method 'onHumiditySwitchChanged'");
    target.humiditySwitch = (SwitchButton) finder.castView(view, R.id.humidity_alert_switch, "field 'humiditySwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Same forwarding as for the temperature switch, here to the humidity handler.
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onHumiditySwitchChanged(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.humidity_alert_range, "field 'humidityRange'");
    target.humidityRange = (RangeSeekBar) finder.castView(view, R.id.humidity_alert_range, "field 'humidityRange'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = (MessageLoadingIndicator) finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * Only the view fields are cleared; the target keeps everything else it holds.
   */
  @Override public void unbind(T target) {
    target.unitRadioGroup = null;
    target.temperatureSwitch = null;
    target.temperatureRange = null;
    target.humiditySwitch = null;
    target.humidityRange = null;
    target.loadingIndicator = null;
  }
}
