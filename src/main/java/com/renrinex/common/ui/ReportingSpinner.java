/*
 * Spinner that tells registered listeners when its popup is opened and when it closes. A click
 * sets an opened flag and fires onSpinnerOpened before the normal open. The next time the window
 * regains focus with that flag set, the flag is cleared and onSpinnerClosed fires.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ReportingSpinner extends Spinner {

    private static final String TAG = "CustomSpinner";
    private boolean mOpenInitiated = false;
    private List<OnSpinnerEventsListener> mListeners = new ArrayList<>();


    public ReportingSpinner(Context context) {
        super(context);
    }

    public ReportingSpinner(Context context, int mode) {
        super(context, mode);
    }

    public ReportingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReportingSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    @Override
    public boolean performClick() {
        // Listeners hear about the open before super.performClick shows the popup.
        mOpenInitiated = true;
        for (OnSpinnerEventsListener listener : mListeners) {
            listener.onSpinnerOpened();
        }
        return super.performClick();
    }

    public void addSpinnerEventsListener(final OnSpinnerEventsListener onSpinnerEventsListener) {
        // Listeners are called in insertion order. Duplicates are allowed, and no listener is ever
        // removed.
        mListeners.add(onSpinnerEventsListener);
    }

    public void performClosedEvent() {
        mOpenInitiated = false;
        for (OnSpinnerEventsListener listener : mListeners) {
            listener.onSpinnerClosed();
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus returning to the window is taken as the popup closing. Without the flag check,
        // ordinary focus gains would report closes that never followed an open.
        if (hasBeenOpened() && hasWindowFocus) {
            performClosedEvent();
        }
    }


    public interface OnSpinnerEventsListener {

        void onSpinnerOpened();

        void onSpinnerClosed();

    }

}
