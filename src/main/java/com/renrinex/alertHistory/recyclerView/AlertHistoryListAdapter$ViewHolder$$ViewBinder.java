/*
 * Binds each view field of the alert history row holder by finding its required id in the source
 * and casting it to the field's type, and nulls the same fields again on unbind. bind has to run
 * before the holder's fields are read, and unbind clears every field that bind set.
 */
package com.renrinex.alertHistory.recyclerView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinex.R;

public class AlertHistoryListAdapter$ViewHolder$$ViewBinder<T extends AlertHistoryListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the row layout, and the quoted string
    // names the field in that error, so a layout that drops one of these ids breaks binding at
    // once rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.alert_item_time, "field 'rowTime'");
    target.rowTime = finder.castView(view, R.id.alert_item_time, "field 'rowTime'");
    view = finder.findRequiredView(source, R.id.alert_item_main_text, "field 'rowMainText'");
    target.rowMainText = finder.castView(view, R.id.alert_item_main_text, "field 'rowMainText'");
    view = finder.findRequiredView(source, R.id.alert_item_sub_text, "field 'rowSubText'");
    target.rowSubText = finder.castView(view, R.id.alert_item_sub_text, "field 'rowSubText'");
    view = finder.findRequiredView(source, R.id.alert_item_icon, "field 'rowIcon'");
    target.rowIcon = finder.castView(view, R.id.alert_item_icon, "field 'rowIcon'");
    view = finder.findRequiredView(source, R.id.alert_history_list_click_container, "field 'clickContainer'");
    target.clickContainer = finder.castView(view, R.id.alert_history_list_click_container, "field 'clickContainer'");
    view = finder.findRequiredView(source, R.id.buttons_panel, "field 'buttonsPanel'");
    // buttonsPanel is declared as a plain View, so the found view is assigned directly with no
    // cast.
    target.buttonsPanel = view;
    view = finder.findRequiredView(source, R.id.alert_history_list_noise_dismiss_button, "field 'dismissButton'");
    target.dismissButton = finder.castView(view, R.id.alert_history_list_noise_dismiss_button, "field 'dismissButton'");
    view = finder.findRequiredView(source, R.id.alert_history_list_noise_call_button, "field 'callForHelpButton'");
    target.callForHelpButton = finder.castView(view, R.id.alert_history_list_noise_call_button, "field 'callForHelpButton'");
  }

  /**
   * Drops every reference set in bind so the holder no longer points at the row's views.
   */
  @Override public void unbind(T target) {
    target.rowTime = null;
    target.rowMainText = null;
    target.rowSubText = null;
    target.rowIcon = null;
    target.clickContainer = null;
    target.buttonsPanel = null;
    target.dismissButton = null;
    target.callForHelpButton = null;
  }
}
