/*
 * Handles the edit screen's cancel and save buttons. Both buttons get a bounce touch effect, and a
 * save click is passed on to the fragment. Cancel leaves the screen, first showing a
 * discard-changes dialog when the save button is enabled. The save button's enabled state is set
 * by the fragment from ContentComponent's validation.
 */
package com.renrinex.menu.deviceEdit.components;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.utils.Utils;
import com.renrinex.menu.deviceEdit.DeviceEditFragment;

public class HeaderComponent
{
    @Bind(R.id.device_edit_header_cancel_button)
    TextView cancelButton;

    @Bind(R.id.device_edit_header_save_button)
    TextView saveButton;

    private final DeviceEditFragment parent;

    public HeaderComponent(DeviceEditFragment parent, View view)
    {
        this.parent = parent;
        ButterKnife.bind(this, view);

        attachListeners();
    }

    private void attachListeners()
    {
        // A single effect instance is shared by both buttons.
        BounceTouchEffectMedium bounceTouchEffect = new BounceTouchEffectMedium();

        cancelButton.setOnTouchListener(bounceTouchEffect);
        saveButton.setOnTouchListener(bounceTouchEffect);
    }

    @OnClick(R.id.device_edit_header_cancel_button)
    public void onCancelClick(View v)
    {
        Utils.hideKeyboard(parent);
        // An enabled save button means a valid, changed name is pending, so the exit is handed to
        // the dialog as a runnable instead of happening at once.
        if(saveButton.isEnabled())
        {
            LeeoDialog.showDiscardChangesDialog(parent.getContext(), new Runnable()
            {
                @Override
                public void run()
                {
                    onBackPressed();
                }
            });
        }else
        {
            onBackPressed();
        }
    }

    private void onBackPressed()
    {
        // Skipped when the fragment is detached, since getActivity would then return null.
        if(parent.isAdded())
        {
            Activity activity = parent.getActivity();
            activity.onBackPressed();
        }
    }

    @OnClick(R.id.device_edit_header_save_button)
    public void onSaveClick(View v)
    {
        parent.onSaveButtonClick();
    }

    public void enableSaveButton(boolean isNameCorrect)
    {
        saveButton.setEnabled(isNameCorrect);
    }
}
