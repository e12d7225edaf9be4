/*
 * Connects the three buttons of the failed-test layout to the host activity. Done finishes the
 * activity, Again goes back to the ready screen through showReadyFragment, and Help calls
 * showHelpFragment. Each handler first checks that the activity is not already finishing, so a tap
 * that arrives after Done does nothing.
 */
package com.renrinex.alarmTest.alarmTestFail.components;

import android.view.View;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.alarmTest.AlarmTestActivity;

public class ContentComponent {

    private final AlarmTestActivity activity;
    private Button doneButton;
    private Button againButton;
    private Button helpButton;

    /**
     * Views have to be found before listeners are attached, otherwise the listener calls would hit
     * null buttons.
     */
    public ContentComponent(AlarmTestActivity activity, View rootView) {
        this.activity = activity;
        initViews(rootView);
        attachListeners();
    }

    private void initViews(View rootView) {
        doneButton = (Button) rootView.findViewById(R.id.alarm_test_fail_done_button);
        againButton = (Button) rootView.findViewById(R.id.alarm_test_fail_again_button);
        helpButton = (Button) rootView.findViewById(R.id.alarm_test_fail_help_button);
    }

    private void attachListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButtonClick();
            }
        });
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgainButtonClick();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpButtonClick();
            }
        });
    }

    private void onDoneButtonClick() {
        // A second Done tap while the activity is already closing is ignored instead of calling
        // finish again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * This returns to the ready screen, so the test can run again from the start.
     */
    private void onAgainButtonClick() {
        if (!activity.isFinishing()) {
            activity.showReadyFragment();
        }
    }

    private void onHelpButtonClick() {
        if (!activity.isFinishing()) {
            activity.showHelpFragment();
        }
    }
}
