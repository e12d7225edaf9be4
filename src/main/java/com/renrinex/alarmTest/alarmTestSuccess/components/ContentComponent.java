/*
 * Fills the body of the success screen with a title naming the tested alarm type and a matching
 * icon, and decides what the done button does. Views are bound in the constructor before the click
 * listener is attached. setContentData must have supplied a location before the button is pressed,
 * because the click handler reads that location's contact ordering.
 */
package com.renrinex.alarmTest.alarmTestSuccess.components;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;
import com.renrinex.common.models.pojo.Location;

import org.apache.commons.lang3.text.WordUtils;

public class ContentComponent {


    private final AlarmTestActivity activity;
    private Location location;

    @Bind(R.id.alarm_test_success_title) TextView successAlarmTitle;
    @Bind(R.id.alarm_test_result_icon) ImageView alarmTestResultIcon;
    @Bind(R.id.alarm_test_success_done_button) Button doneButton;

    public ContentComponent(AlarmTestActivity activity, View view) {
        this.activity = activity;
        initViews(view);
        attachListeners();
    }

    public void setContentData(Location location, String alarmType) {
        setContentText(alarmType);
        setContentIcon(alarmType);
        // The location is stored only for the done-button handler; the text and icon depend on the
        // type alone.
        this.location = location;
    }

    private void setContentText(String alarmType) {
        String msg = getContentMessage(alarmType);
        successAlarmTitle.setText(msg);
    }

    private String getContentMessage(String alarmType) {
        String formatterString = activity.getString(R.string.alarm_test_success_title);
        // Example: "co" becomes "CO", while "smoke" goes through WordUtils.capitalize and becomes
        // "Smoke". The result is the argument formatted into the title string resource.
        return "co".equals(alarmType) ?
                String.format(formatterString, alarmType.toUpperCase()) :
                String.format(formatterString, WordUtils.capitalize(alarmType));
    }

    private void setContentIcon(String alarmType) {
        // Only "water" gets the water icon; every other type, co included, shows the fire icon.
        if ("water".equals(alarmType)) {
            alarmTestResultIcon.setImageResource(R.drawable.water_icon_green);
        } else {
            alarmTestResultIcon.setImageResource(R.drawable.green_circle_fire_icon);
        }
    }

    private void initViews(View view) {
        // Must run before attachListeners, which uses doneButton.
        ButterKnife.bind(this, view);
    }

    private void attachListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneButtonClick();
            }
        });
    }

    private void onDoneButtonClick() {
        if (!activity.isFinishing()) {
            // A location with no contact ordering sends the user to add a contact; otherwise the
            // test flow ends by finishing the activity. Neither happens once the activity is
            // already finishing.
            if (location.getUniqueContactOrdering() == null || location.getUniqueContactOrdering().isEmpty()) {
                activity.showAddContactFragment();
            } else {
                activity.finish();
            }
        }
    }
}
