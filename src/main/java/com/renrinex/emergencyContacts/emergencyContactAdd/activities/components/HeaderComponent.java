/*
 * Drives the header of the add/edit screen. It binds the save button and title and shows an add or
 * edit title depending on whether the activity holds a contact. It turns the cancel and save
 * clicks into finishing the activity or starting the save. The activity owns the changed-data
 * state and the save itself.
 */
package com.renrinex.emergencyContacts.emergencyContactAdd.activities.components;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.utils.Utils;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;

public class HeaderComponent {

    @Bind(R.id.emergency_contacts_save_button) View saveButton;
    @Bind(R.id.emergency_contacts_title) TextView headerTitle;
    private final EmergencyContactAddEditActivity activity;

    public HeaderComponent(@NonNull EmergencyContactAddEditActivity activity,
                           @NonNull View contentView) {
        this.activity = activity;
        // Views must be bound before setupTitle, which writes to headerTitle.
        bindViews(contentView);

        setupTitle();
    }

    private void bindViews(View contentView) {
        ButterKnife.bind(this, contentView);
    }

    private void setupTitle() {
        // A null contact means create mode, so the title reads add_contact; otherwise it reads
        // edit_contact.
        boolean isCreateMode = activity.getContact() == null;
        int titleResId = isCreateMode ? R.string.add_contact : R.string.edit_contact;

        headerTitle.setText(titleResId);
    }

    @OnClick(R.id.emergency_contacts_cancel_button)
    public void onCancelContactClick(View view) {
        // With unsaved changes, finish runs only if the user confirms the discard dialog;
        // otherwise the screen closes at once.
        if (activity.isDataChanged()) {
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
    public void onSaveContactClick(View view) {
        // The keyboard is hidden before the save starts.
        hideKeyboard();
        activity.saveContactOnBackend();
    }

    private void hideKeyboard() {
        Utils.hideKeyboard(activity);
    }

    /**
     * Needs the bound saveButton, so call it only between construction and unbindViews.
     */
    public void enableSaveButton(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public void unbindViews() {
        // After this, saveButton and headerTitle are null.
        ButterKnife.unbind(this);
    }
}
