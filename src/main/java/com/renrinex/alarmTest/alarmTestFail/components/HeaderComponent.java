/*
 * Sets up the header of the failed-test screen: the cancel button is hidden at construction, and
 * setHeaderData puts the location name in the main label.
 */
package com.renrinex.alarmTest.alarmTestFail.components;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;

public class HeaderComponent {

    protected Activity activity;
    private TextView headerMainLabel;

    public HeaderComponent(Activity activity, View rootView) {
        this.activity = activity;
        initViews(rootView);
    }

    /**
     * The location must not be null; the fragment checks this before calling.
     */
    public void setHeaderData(Location location) {
        headerMainLabel.setText(location.getName());
    }

    private void initViews(View rootView) {
        // The cancel button is hidden at construction, and nothing in this class shows it again.
        rootView.findViewById(R.id.alarm_test_header_cancel_button).setVisibility(View.GONE);
        headerMainLabel = (TextView) rootView.findViewById(R.id.alarm_test_header_main_label);
    }
}
