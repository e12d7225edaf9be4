package com.renrinex.common.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.ui.ReportingSpinner;

public class NavigationUtils {

    /**
     * Sets a listener that will intercept the IME_NEXT action and move to the destination
     * {@link Spinner}, opening it.
     *
     * @param source      the {@link EditText} that will trigger the action
     * @param destination the {@link ReportingSpinner} that we will perform click to
     */
    public static void NavigateOnNext(final EditText source, final ReportingSpinner destination) {
        source.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME_NEXT action is consumed and focus is handed to the spinner, opening it.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Check that the destination is a spinner
                    if (destination instanceof Spinner) {
                        // Close the keyboard instead of just clearing the focus
                        Utils.hideKeyboard((Activity) v.getContext());

                        // Get the invisible special view in the designated layout
                        View view = destination.getRootView().findViewById(R.id.invisible_focus_target);

                        // Move the focus to that view thus taking it from the previous field
                        if (view != null) {
                            // Focus is parked on a hidden view, so the spinner opens without the
                            // text field keeping focus.
                            source.clearFocus();
                            view.requestFocus();
                        }

                        // Perform on click on the spinner
                        final Spinner spinner = (Spinner) destination;
                        // The click is posted so that the spinner opens after the focus and
                        // keyboard changes have been processed.
                        spinner.post(new Runnable() {
                            @Override
                            public void run() {
                                spinner.performClick();
                            }
                        });
                    }
                }
                // Every editor action is reported as handled, including ones other than NEXT, so
                // the default IME behavior never runs.
                return true;
            }
        });
    }

    /**
     * Sets a listener that will intercept the Open and Close events of {@link ReportingSpinner}
     * and do something specific depending on whether the expected action is to open or to close it.
     *
     * @param source       the {@link ReportingSpinner} whose events are intercepted
     * @param destinations the {@link EditText}s that will receive the focus after the spinner closes
     */
    public static void NavigateOnNext(final ReportingSpinner source, final EditText destinations[]) {
        // Needs at least one destination; destinations[0] is only used to get a window token for
        // hiding the keyboard.
        source.addSpinnerEventsListener(new ReportingSpinner.OnSpinnerEventsListener() {
            /** The spinner is clicked and it will open list of options to choose from */
            @Override
            public void onSpinnerOpened() {
                // Close the keyboard instead of just clearing the focus
                Utils.hideKeyboard(destinations[0]);
            }

            /** The spinner is closed and a selection is made or selection is cancelled */
            @Override
            public void onSpinnerClosed() {
                // Just clear the focus from spinner and
                // move it to the next input (EditText)
                source.clearFocus();
                // Every visible destination requests focus in turn, so the last visible one ends
                // up focused and its keyboard is the one shown.
                for (final EditText destination : destinations) {
                    if (destination.getVisibility() == View.VISIBLE) {
                        destination.requestFocus();
                        // Posted so that the keyboard is shown once the focus change has taken
                        // effect.
                        destination.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showKeyboard(destination);
                            }
                        });
                    }
                }
            }
        });
    }
}
