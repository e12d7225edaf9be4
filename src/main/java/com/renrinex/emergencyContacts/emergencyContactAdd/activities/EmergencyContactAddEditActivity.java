/*
 * Add/edit screen for an emergency contact that hands its UI and saving to a header component and
 * a content component. The contact comes from saved state when the activity is recreated and from
 * the launching intent otherwise. The activity forwards activity results, state saving, save
 * requests and teardown to the components, and keeps a changed-data flag that the components can
 * set and read.
 */
package com.renrinex.emergencyContacts.emergencyContactAdd.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.dialogs.AlertDialogPresenter;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.emergencyContacts.common.EmergencyContactBaseActivity;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.components.ContentComponent;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.components.HeaderComponent;

public class EmergencyContactAddEditActivity extends EmergencyContactBaseActivity {
    private static final String KEY_CONTACT_TO_EDIT = "KEY_CONTACT_TO_EDIT";

    private ContentComponent contentComponent;
    private HeaderComponent headerComponent;

    private boolean isDataChanged;
    private Contact contact;

    /**
     * The contact may be null; it is stored as a Parcelable extra next to the location id that the
     * base class reads.
     */
    @NonNull
    public static Intent getStartIntent(@NonNull Context context,
                                        @NonNull String locationID,
                                        Contact contact) {
        Intent startIntent = new Intent(context,
                                        EmergencyContactAddEditActivity.class);

        startIntent.putExtra(KEY_LOCATION_DATA,
                             locationID);
        startIntent.putExtra(KEY_CONTACT_TO_EDIT,
                             contact);
        return startIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contact is read before the components are built, so getContact already returns it
        // while they are constructed.
        readContactData(savedInstanceState);

        // The layout must be in place before initComponents, because both components are given the
        // content view.
        setContentView(R.layout.activity_emergency_contact_add_layout);
        StatusBarUtil.setTranslucent(this, 30);
        initComponents(savedInstanceState);
        // Runs after the components exist, since it delegates to contentComponent.
        restoreState(savedInstanceState);
    }

    private void readContactData(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state wins over the intent, matching how the base class restores the location
            // id.
            contact = savedInstanceState.getParcelable(KEY_CONTACT_TO_EDIT);
        }
        else {
            contact = getIntent().getParcelableExtra(KEY_CONTACT_TO_EDIT);
        }
    }

    private void initComponents(@Nullable Bundle savedInstanceState) {
        View contentView = findViewById(android.R.id.content);
        headerComponent = new HeaderComponent(this, contentView);
        contentComponent = new ContentComponent(this,
                                                savedInstanceState,
                                                contentView);
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        contentComponent.restoreComponentState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);

        // Forwarded after super so the content component handles results from screens it started.
        contentComponent.onActivityResult(requestCode,
                                          resultCode,
                                          data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Component state goes into the same bundle that onCreate later passes to both the
        // ContentComponent constructor and restoreComponentState.
        contentComponent.storeComponentState(outState);
        outState.putParcelable(KEY_CONTACT_TO_EDIT, contact);
        super.onSaveInstanceState(outState);
    }

    public void setSaveButtonEnabled(boolean enabled) {
        headerComponent.enableSaveButton(enabled);
    }

    /**
     * Delegates the whole save to the content component; the activity itself sends nothing to the
     * backend.
     */
    public void saveContactOnBackend() {
        contentComponent.saveContactOnBackend();
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * Views are unbound and references cleared before super.onDestroy; the null checks allow for
     * components that were never created or were already released.
     */
    @Override
    protected void onDestroy() {
        if (contentComponent != null) {
            contentComponent.unbindViews();
            contentComponent = null;
        }

        if (headerComponent != null) {
            headerComponent.unbindViews();
            headerComponent = null;
        }
        super.onDestroy();
    }

    public void showPermissionFailDialog(int errorMsgStringRes) {
        // The dialog is shown only while the activity is not finishing, so a late permission
        // result after finish() produces no dialog.
        if (!isFinishing()) {
            AlertDialogPresenter.show(this,
                                      R.string.permission_reject_title,
                                      errorMsgStringRes,
                                      android.R.string.ok,
                                      0,
                                      null,
                                      null);
        }
    }

    /**
     * The flag is not written in onSaveInstanceState, so it starts as false again after
     * recreation.
     */
    public void setDataWasChanged(boolean isContactChanged) {
        isDataChanged = isContactChanged;
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }
}
