/*
 * Wires a header's back button so that tapping it hides the soft keyboard and then runs the host
 * activity's back handling. The constructor finds the button in the given root view, relabels it
 * and attaches the touch and click listeners, so it must be created after the layout is inflated.
 */
package com.renrinex.discoverAndConnect.common.components;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.utils.Utils;

public class BackHeaderComponent {

    private final Activity parentActivity;
    private Button backButton;


    public BackHeaderComponent(final Activity parentActivity, View rootView) {
        this.parentActivity = parentActivity;
        initViews(rootView);
        attachListeners();
    }

    private void initViews(View rootView) {
        // Reuses the cancel button id from the shared header layout; its text is replaced with the
        // back label.
        backButton = (Button) rootView.findViewById(R.id.dc_header_cancel_button);
        backButton.setText(R.string.back);
    }

    private void attachListeners() {
        backButton.setOnTouchListener(new BounceTouchEffectBig());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving so it is not left open over the previous
                // screen.
                Utils.hideKeyboard(parentActivity);
                parentActivity.onBackPressed();
            }
        });
    }
}
