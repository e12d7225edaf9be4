/*
 * Sets up the header of the success screen: the cancel button is hidden when the header is built,
 * and setHeaderData later puts the location's name in the main label found during construction.
 */
package com.renrinex.alarmTest.alarmTestSuccess.components;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;

public class HeaderComponent {

    protected Activity activity;
    private TextView headerMainLabel;

    public HeaderComponent(Activity activity, View view) {
        this.activity = activity;
        initViews(view);
    }

    public void setHeaderData(Location location) {
        headerMainLabel.setText(location.getName());
    }

    private void initViews(View view) {
        view.findViewById(R.id.alarm_test_header_cancel_button).setVisibility(View.GONE);
        headerMainLabel = (TextView) view.findViewById(R.id.alarm_test_header_main_label);
    }
}
