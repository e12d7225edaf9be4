/*
 * Shows and hides an error state for a ReportingSpinner whose first item is a disabled
 * placeholder. The spinner counts as invalid when it closes with position 0 still selected. That
 * shows the error view, swaps the parent frame's background for a red border and recolors the
 * placeholder. Opening the spinner or picking a later item clears it, and selection events are
 * passed on to the listener the screen had set earlier.
 */
package com.renrinex.common.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.ui.ArrayAdapterWithFirstItemDisabled;
import com.renrinex.common.ui.ReportingSpinner;

public class ReportingSpinnerValidator implements AdapterView.OnItemSelectedListener, ReportingSpinner.OnSpinnerEventsListener {

    final ReportingSpinner target;
    final View errorView;
    final RelativeLayout frame;
    final Drawable normalBackground;
    final Drawable errorBackground;
    final ArrayAdapterWithFirstItemDisabled adapter;
    final int normalColor;
    final int errorColor;
    final AdapterView.OnItemSelectedListener screenListener;

    /**
     * Call after the screen's own item listener and the adapter are set, because the constructor
     * reads both. Otherwise it would forward to nothing or fail the adapter cast.
     */
    public static void attachToSpinner(ReportingSpinner target, TextView errorView) {
        ReportingSpinnerValidator validator = new ReportingSpinnerValidator(target, errorView);
        target.setOnItemSelectedListener(validator);
        target.addSpinnerEventsListener(validator);
    }

    private ReportingSpinnerValidator(ReportingSpinner target, View errorView) {
        this.target = target;
        this.errorView = errorView;
        // The screen's own selection listener, set before, keeps being called.
        screenListener = target.getOnItemSelectedListener();

        // The parent must be a RelativeLayout and the adapter an
        // ArrayAdapterWithFirstItemDisabled, or these casts throw. Their background and
        // placeholder color as of now are kept, to be restored on clear.
        frame = (RelativeLayout) target.getParent();
        normalBackground = frame.getBackground();
        errorBackground = LeeoApp.getAppContext().getResources().getDrawable(R.drawable.rounded_red_border);

        adapter = (ArrayAdapterWithFirstItemDisabled) target.getAdapter();
        normalColor = adapter.getFirstItemColor();
        errorColor = LeeoApp.getAppContext().getResources().getColor(R.color.leeo_red);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Choosing the placeholder does not set the error here; only closing the spinner on it
        // does.
        if (position != 0 ) {
            clearError();
        }
        if (screenListener != null) {
            screenListener.onItemSelected(adapterView, view, position, l);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (screenListener != null) {
            screenListener.onNothingSelected(adapterView);
        }
    }

    @Override
    public void onSpinnerOpened() {
        clearError();
    }

    @Override
    public void onSpinnerClosed() {
        boolean result = target.getSelectedItemPosition() > 0;

        // show or clear the error depending on the selection
        if (result) {
            clearError();
        } else {
            setError();
        }
    }

    private void setError() {
        errorView.setVisibility(View.VISIBLE);
        frame.setBackground(errorBackground);
        adapter.setFirstItemColor(errorColor);
        adapter.notifyDataSetChanged();
    }

    private void clearError() {
        errorView.setVisibility(View.GONE);
        frame.setBackground(normalBackground);
        adapter.setFirstItemColor(normalColor);
        adapter.notifyDataSetChanged();
    }
}
