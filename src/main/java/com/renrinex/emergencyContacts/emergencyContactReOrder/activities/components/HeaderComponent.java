/*
 * Runs the header: it shows the location name and handles Cancel and Save. The Save button's
 * enabled state doubles as the unsaved-changes flag. The activity sets it from the content
 * component's order comparison, and Cancel asks before discarding changes while it is enabled. A
 * Save click goes to the activity, which passes it to the content component.
 */
package com.renrinex.emergencyContacts.emergencyContactReOrder.activities.components;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceScaleEffectMedium;
import com.renrinex.emergencyContacts.emergencyContactReOrder.activities.EmergencyContactReOrderActivity;

public class HeaderComponent {
    @Bind(R.id.emergency_contacts_header_residence_name)
    TextView residenceNameLabel;
    @Bind(R.id.emergency_contacts_cancel_button)
    TextView cancelButton;
    @Bind(R.id.emergency_contacts_save_button)
    TextView saveButton;
    private final EmergencyContactReOrderActivity activity;

    public HeaderComponent(final EmergencyContactReOrderActivity activity, final View contentView) {
        this.activity = activity;
        ButterKnife.bind(this, contentView);
        attachListeners();
    }

    private void attachListeners() {
        // One touch effect instance is shared by both buttons.
        final BounceScaleEffectMedium touchEffect = new BounceScaleEffectMedium();
        cancelButton.setOnTouchListener(touchEffect);
        saveButton.setOnTouchListener(touchEffect);
    }

    @OnClick(R.id.emergency_contacts_cancel_button)
    public void onCancelContactsClick(final View v) {
        // An enabled save button means there are unsaved changes
        if (saveButton.isEnabled()) {
            // The screen closes only when the user confirms the discard. Otherwise it stays open
            // with the edits kept.
            LeeoDialog.showDiscardChangesDialog(activity, new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        } else {
            activity.finish();
        }
    }

    @OnClick(R.id.emergency_contacts_save_button)
    public void onSaveContactClick(final View v) {
        activity.saveReorderState();
    }

    public void setEnableSaveButton(final boolean wasOrderChanged) {
        saveButton.setEnabled(wasOrderChanged);
    }


    /**
     * A null location leaves the label as it was.
     */
    public void fillComponent(@Nullable final Location location) {
        if (location != null) {
            residenceNameLabel.setText(location.getName());
        }
    }

}
