/*
 * Butter Knife view binder for HeaderBarComponent: bind looks up five header views by id in the
 * source and assigns them to the target's fields. It also gives the left and right menu views
 * click listeners that call startMenuActivity and startAlertHistoryActivity. Because
 * findRequiredView is used, a missing id fails at bind time, and the description string explains
 * which field and method it was for. unbind only nulls the fields.
 */
package com.renrinex.deviceStatus.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

// Generated code from Butter Knife. Do not modify!
public class HeaderBarComponent$$ViewBinder<T extends com.renrinex.deviceStatus.components.HeaderBarComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.device_status_header_right_menu, "field 'alertHistoryButton' and method 'startAlertHistoryActivity'");
    target.alertHistoryButton = (ImageView) finder.castView(view, R.id.device_status_header_right_menu, "field 'alertHistoryButton'");
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startAlertHistoryActivity();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.device_status_header_left_menu, "field 'menuButton' and method 'startMenuActivity'");
    target.menuButton = (TextView) finder.castView(view, R.id.device_status_header_left_menu, "field 'menuButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startMenuActivity();
      }
    });
    // The name labels and the container only get fields assigned, with no listeners.
    view = (View) finder.findRequiredView(source, R.id.device_status_header_device_name, "field 'deviceNameTextView'");
    target.deviceNameTextView = (TextView) finder.castView(view, R.id.device_status_header_device_name, "field 'deviceNameTextView'");
    view = (View) finder.findRequiredView(source, R.id.device_status_header_residence_name, "field 'residenceNameTextView'");
    target.residenceNameTextView = (TextView) finder.castView(view, R.id.device_status_header_residence_name, "field 'residenceNameTextView'");
    view = (View) finder.findRequiredView(source, R.id.device_status_header_bar_layout, "field 'headerContainer'");
    target.headerContainer = (RelativeLayout) finder.castView(view, R.id.device_status_header_bar_layout, "field 'headerContainer'");
  }

  /**
   * The fields are cleared but the click listeners stay on the views, so the header's click
   * methods can still run after unbinding.
   */
  @Override public void unbind(T target) {
    target.alertHistoryButton = null;
    target.menuButton = null;
    target.deviceNameTextView = null;
    target.residenceNameTextView = null;
    target.headerContainer = null;
  }
}
