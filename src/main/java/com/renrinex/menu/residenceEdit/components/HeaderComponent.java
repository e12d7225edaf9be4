/*
 * Controls the edit screen's header bar: title, label, and the cancel and save buttons found by
 * ButterKnife in the activity's content view. The constructor picks an edit or create strategy
 * from isEditMode and delegates filling, saving and state save or restore to it, while the
 * strategies call back into the protected title and label helpers. Cancel finishes the activity at
 * once when save is disabled, and shows a discard-changes dialog when save is enabled. onDestroy
 * unbinds the views, after which the view fields are null.
 */
package com.renrinex.menu.residenceEdit.components;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceScaleEffectMedium;
import com.renrinex.common.utils.Utils;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

public class HeaderComponent {
    /**
     * Bundle key for the header title; only the edit strategy writes or reads it.
     */
    private static final String KEY_SAVED_HEADER_TITLE = "KEY_SAVED_HEADER_TITLE";
    private final ResidenceCreateEditActivity activity;
    private final ResidenceHeaderStrategy headerStrategy;
    @Bind(R.id.residence_create_edit_cancel_button) TextView cancelButton;
    @Bind(R.id.residence_create_edit_save_button) TextView saveButton;
    @Bind(R.id.residence_create_edit_header_residence_name) TextView headerTitle;
    @Bind(R.id.residence_create_edit_header_label) TextView headerLabel;

    public HeaderComponent(final ResidenceCreateEditActivity activity, final View contentView, boolean isEditMode) {
        this.activity = activity;
        if (isEditMode) {
            headerStrategy = new EditResidenceHeaderStrategy(this);
        } else {
            headerStrategy = new CreateResidenceHeaderStrategy(this);
        }
        // Views must be bound before attachListeners, which dereferences the buttons.
        bindViews(contentView);
        attachListeners();
    }

    private void bindViews(final View contentView) {
        ButterKnife.bind(this, contentView);
    }

    private void attachListeners() {
        final BounceScaleEffectMedium bounceScaleEffectMedium = new BounceScaleEffectMedium();
        cancelButton.setOnTouchListener(bounceScaleEffectMedium);
        saveButton.setOnTouchListener(bounceScaleEffectMedium);
    }

    @OnClick(R.id.residence_create_edit_cancel_button)
    public void onCancelClick(final View button) {
        // An enabled save button is taken as a sign of unsaved changes; in that case finishing is
        // left to the runnable passed to the dialog.
        if (saveButton.isEnabled()) {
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

    @OnClick(R.id.residence_create_edit_save_button)
    public void onEditSaveClick(final View v) {
        headerStrategy.onSaveButtonClick(activity);
        Utils.hideKeyboard(activity);
    }

    private void updateLocationOnBackend() {
        final boolean isActivityAlive = !activity.isFinishing();
        if (isActivityAlive) {
            activity.updateLocationOnBackend();
        }
    }

    public void fillComponent(final Location location) {
        headerStrategy.fillComponent(location);
    }

    public void enableSaveButton(final boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    protected void setHeaderTitle(final String residenceName) {
        headerTitle.setText(residenceName);
    }

    protected void hideHeaderLabel() {
        headerLabel.setVisibility(View.GONE);
    }

    public void onSaveInstanceState(final Bundle outState) {
        headerStrategy.onSaveInstanceState(outState);
    }

    protected void saveTitleState(final Bundle outState) {
        // Stores the text currently shown, so a title set from the location's name survives
        // recreation without reloading the location.
        outState.putString(KEY_SAVED_HEADER_TITLE, headerTitle.getText().toString());
    }

    public void restoreComponentState(final Bundle savedInstanceState) {
        headerStrategy.restoreComponentState(savedInstanceState);
    }

    protected void restoreTitle(final Bundle savedInstanceState) {
        // Relies on saveTitleState having written this key into the same Bundle.
        final String title = savedInstanceState.getString(KEY_SAVED_HEADER_TITLE);
        setHeaderTitle(title);
    }

    public void onDestroy() {
        ButterKnife.unbind(this);
    }
}
