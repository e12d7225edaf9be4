/*
 * Binds ContentComponent's four view fields by id: the alert list, the new-alert box, the
 * no-alerts message and the loading indicator. Every lookup is required, so a missing id makes
 * binding fail rather than leave a null field. castView checks that each view fits its field's
 * type, and noAlertsMessage, a plain View, needs no cast. unbind sets all four fields to null, so
 * the component stops holding the views.
 */
package com.renrinex.alertHistory.components;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinex.R;

public class ContentComponent$$ViewBinder<T extends ContentComponent> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.alert_history_content_recycler_view, "field 'alertList'");
        target.alertList = finder.castView(view, R.id.alert_history_content_recycler_view, "field 'alertList'");
        view = finder.findRequiredView(source, R.id.alert_history_content_new_alert_box, "field 'newAlertBox'");
        target.newAlertBox = finder.castView(view, R.id.alert_history_content_new_alert_box, "field 'newAlertBox'");
        view = finder.findRequiredView(source, R.id.alert_history_content_no_alerts_msg, "field 'noAlertsMessage'");
        target.noAlertsMessage = view;
        view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
        target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
    }

    @Override
    public void unbind(T target) {
        target.alertList = null;
        target.newAlertBox = null;
        target.noAlertsMessage = null;
        target.loadingIndicator = null;
    }
}
