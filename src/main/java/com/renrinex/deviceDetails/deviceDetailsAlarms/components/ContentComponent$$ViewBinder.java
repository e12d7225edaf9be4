/*
 * Fills the nine view fields of a ContentComponent from a source view, and clears them again. bind
 * looks each view up by its resource id through the finder, which requires the view to exist, and
 * then casts it to the field's type. The quoted field name is passed along for the finder's error
 * messages. unbind sets every bound field back to null.
 */
package com.renrinex.deviceDetails.deviceDetailsAlarms.components;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.ui.SwitchButton;

public class ContentComponent$$ViewBinder<T extends com.renrinex.deviceDetails.deviceDetailsAlarms.components.ContentComponent> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field goes through the same two steps and reuses the local view variable.
   * findRequiredView fails if the id is absent from source. castView converts the found view to
   * the declared field type, so changing a layout widget to a different type fails here rather
   * than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_details_sound_test_hint_msg, "field 'hintText'");
    target.hintText = finder.castView(view, R.id.device_details_sound_test_hint_msg, "field 'hintText'");
    view = finder.findRequiredView(source, R.id.device_details_sound_smoke_alarms, "field 'smokeAlarmItemContainer'");
    target.smokeAlarmItemContainer = finder.castView(view, R.id.device_details_sound_smoke_alarms, "field 'smokeAlarmItemContainer'");
    view = finder.findRequiredView(source, R.id.device_details_sound_smoke_alarm_confirm_text, "field 'smokeAlarmItemConfirmText'");
    target.smokeAlarmItemConfirmText = finder.castView(view, R.id.device_details_sound_smoke_alarm_confirm_text, "field 'smokeAlarmItemConfirmText'");
    view = finder.findRequiredView(source, R.id.device_details_sound_co_alarms, "field 'coAlarmItemContainer'");
    target.coAlarmItemContainer = finder.castView(view, R.id.device_details_sound_co_alarms, "field 'coAlarmItemContainer'");
    view = finder.findRequiredView(source, R.id.device_details_sound_co_alarm_confirm_text, "field 'coAlarmItemConfirmText'");
    target.coAlarmItemConfirmText = finder.castView(view, R.id.device_details_sound_co_alarm_confirm_text, "field 'coAlarmItemConfirmText'");
    view = finder.findRequiredView(source, R.id.device_details_sound_water_alarms, "field 'waterAlarmItemContainer'");
    target.waterAlarmItemContainer = finder.castView(view, R.id.device_details_sound_water_alarms, "field 'waterAlarmItemContainer'");
    view = finder.findRequiredView(source, R.id.device_details_sound_water_alarm_confirm_text, "field 'waterAlarmItemConfirmText'");
    target.waterAlarmItemConfirmText = finder.castView(view, R.id.device_details_sound_water_alarm_confirm_text, "field 'waterAlarmItemConfirmText'");
    view = finder.findRequiredView(source, R.id.device_details_sound_water_alarm_switch_button, "field 'waterSwitchButton'");
    target.waterSwitchButton = finder.castView(view, R.id.device_details_sound_water_alarm_switch_button, "field 'waterSwitchButton'");
    // The loading indicator is bound like the other views and is later used by ContentComponent to
    // show backend errors.
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
  }

  /**
   * After unbind the target holds no references to these views, so any later use of these fields
   * in ContentComponent would meet null.
   */
  @Override public void unbind(T target) {
    target.hintText = null;
    target.smokeAlarmItemContainer = null;
    target.smokeAlarmItemConfirmText = null;
    target.coAlarmItemContainer = null;
    target.coAlarmItemConfirmText = null;
    target.waterAlarmItemContainer = null;
    target.waterAlarmItemConfirmText = null;
    target.waterSwitchButton = null;
    target.loadingIndicator = null;
  }
}
