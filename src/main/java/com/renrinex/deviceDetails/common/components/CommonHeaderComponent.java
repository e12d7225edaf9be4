/*
 * Wraps the shared details header: a back button, an owner name and a details title, bound by
 * ButterKnife from a root view. The constructor binds first and only then attaches the bounce
 * touch effect, because backButton is null until bound. Subclasses supply fillComponent. Owners
 * call unbindViews when the view goes away, as the sound fragment does in onDestroyView.
 */
package com.renrinex.deviceDetails.common.components;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;

public abstract class CommonHeaderComponent {

    @Bind(R.id.device_details_header_back_button) TextView backButton;
    @Bind(R.id.device_details_header_device_name) TextView deviceName;
    @Bind(R.id.device_details_name) TextView detailsName;

    protected final Activity context;
    protected BounceTouchEffectBig bounceTouchEffectBig;

    public CommonHeaderComponent(@NonNull Activity context, @NonNull View rootView) {
        this.context = context;
        bindViews(rootView);
        attachListeners();
    }

    public abstract void fillComponent(@NonNull String uuid);

    private void bindViews(@NonNull View rootView) {
        ButterKnife.bind(this, rootView);
    }

    private void attachListeners() {
        bounceTouchEffectBig = new BounceTouchEffectBig();
        backButton.setOnTouchListener(bounceTouchEffectBig);
    }

    protected void setDetailsOwnerName(@NonNull String name){
            deviceName.setText(name);
    }

    protected void setDetailsViewName(@StringRes int nameResId) {
        detailsName.setText(context.getString(nameResId));
    }

    @OnClick(R.id.device_details_header_back_button)
    public void onBackClick(){
        goBack();
    }

    //============================== HELPER METHODS ========================================

    private void goBack() {
        // The back press is skipped while the activity is already finishing, so taps that arrive
        // after the screen has started closing do nothing.
        if (!context.isFinishing())
            context.onBackPressed();
    }

    public void unbindViews() {
        ButterKnife.unbind(this);
    }
}
