/*
 * Header whose close button acts as a back press and is shown only when the loaded list holds at
 * least one Device. For example, [location A] hides it, while [A, d1] shows it.
 */
package com.renrinex.menu.menuMain.components;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.ui.BounceTouchEffectBig;

import java.util.List;

public class HeaderComponent {

    @Bind(R.id.menu_header_clone_button)
    TextView closeButton;

    private final Activity context;

    public HeaderComponent(Activity context, View rootView){
        this.context = context;

        bindViews(rootView);
        attachListeners();
    }

    private void bindViews(View rootView){
        ButterKnife.bind(this, rootView);
    }

    private void attachListeners(){
        // The bounce effect is a touch listener, separate from the click listener the binder
        // attaches.
        closeButton.setOnTouchListener(new BounceTouchEffectBig());
    }

    @OnClick(R.id.menu_header_clone_button)
    protected void onCloseButtonClick(){
        // Back is not forwarded while the activity is already finishing.
        if (!context.isFinishing()) {
            context.onBackPressed();
        }
    }

    public void refreshView(List<Object> itemsFromDb) {
        boolean shouldShowCloseButton = false;
        // The scan stops at the first Device; an empty list leaves the flag false and hides the
        // button.
        for (Object object : itemsFromDb) {
            if (object instanceof Device) {
                shouldShowCloseButton = true;
                break;
            }
        }

        if (shouldShowCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void unbindViews(){
        ButterKnife.unbind(this);
    }
}
