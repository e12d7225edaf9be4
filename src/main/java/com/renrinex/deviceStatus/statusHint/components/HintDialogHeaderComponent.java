/*
 * Wires the hint dialog's close button, giving it the bounce touch effect and dismissing the
 * owning DialogFragment when clicked.
 */
package com.renrinex.deviceStatus.statusHint.components;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.renrinex.R;
import com.renrinex.common.ui.BounceTouchEffectBig;

public class HintDialogHeaderComponent {
    /**
     * The fragment to dismiss; HintDialog passes itself.
     */
    private final DialogFragment dialog;
    private TextView closeButton;

    public HintDialogHeaderComponent(final DialogFragment dialog, final View rootView) {
        this.dialog = dialog;
        initComponent(rootView);
    }

    private void initComponent(final View rootView) {
        initView(rootView);
        attachListeners();
    }

    private void initView(final View rootView) {
        // The layout must contain this id as a TextView, or the cast or the later listener calls
        // fail.
        closeButton = (TextView) rootView.findViewById(R.id.hint_dialog_close_button);
    }

    private void attachListeners() {
        final BounceTouchEffectBig touchEffectBig = new BounceTouchEffectBig();
        closeButton.setOnTouchListener(touchEffectBig);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the fragment also removes the whole dialog, not just this header.
                dialog.dismiss();
            }
        });
    }
}
