/*
 * Wraps a screen header. The constructor binds the cancel button and the two labels from the root
 * view through ButterKnife. It then gives the button a bounce touch effect and a click handler
 * that finishes the owning activity. setHeaderData sets only the main label. After unbindViews the
 * bound fields are null, so no other method may be called after it.
 */
package com.renrinex.alarmTest.common.components;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;

public class HeaderComponent {

    @Bind(R.id.alarm_test_header_cancel_button)
    Button cancelButton;
    @Bind(R.id.alarm_test_header_main_label)
    TextView headerMainLabel;
    @Bind(R.id.alarm_test_header_sub_label)
    TextView headerSubLabel;

    protected Activity activity;

    public HeaderComponent(Activity activity, View rootView) {
        this.activity = activity;

        // Binding has to come before attachListeners, because cancelButton is null until it is
        // bound.
        bindViews(rootView);
        attachListeners();
    }

    public void setHeaderData(@Nullable String residenceName) {
        headerMainLabel.setText(residenceName);
    }

    private void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    private void attachListeners() {
        cancelButton.setOnTouchListener(new BounceTouchEffectBig());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    public void unbindViews() {
        ButterKnife.unbind(this);
    }
}
