/*
 * Sets up the alert history header's close button. The constructor finds the button in the given
 * root view and attaches a bounce touch effect plus a click listener that finishes the activity.
 * The isFinishing check stops a repeat tap during closing from calling finish again.
 */
package com.renrinex.alertHistory.components;

import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.common.ui.BounceTouchEffectBig;

public class HeaderComponent {

    private final AlertHistoryActivity context;

    private TextView closeButton;


    public HeaderComponent(AlertHistoryActivity context, View rootView) {
        this.context = context;
        this.initViews(rootView);
        this.attachListeners();
    }

    private void initViews(View rootView){
        this.closeButton = (TextView) rootView.findViewById(R.id.alert_history_header_clone_button);
    }


    private void attachListeners() {
        final BounceTouchEffectBig bounceTouchEffectBig = new BounceTouchEffectBig();

        this.closeButton.setOnTouchListener(bounceTouchEffectBig);

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!context.isFinishing()) {
                    context.finish();
                }
            }
        });
    }

}
