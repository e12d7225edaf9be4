/*
 * Runs the screen for reordering and removing a location's emergency contacts, and splits the work
 * between a header component (name, Cancel, Save) and a content component (the drag-sort list).
 * onCreate builds both against the root content view. onStart and onStop register and drop the
 * contact-change listener. onResume shows the location name and reloads the contacts, and onPause
 * cancels a pending load. The content component reports each edit through onOrderChange, which
 * sets whether Save is enabled, and the header's Save click comes back in through
 * saveReorderState.
 */
package com.renrinex.emergencyContacts.emergencyContactReOrder.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.emergencyContacts.common.EmergencyContactBaseActivity;
import com.renrinex.emergencyContacts.emergencyContactReOrder.activities.components.ContentComponent;
import com.renrinex.emergencyContacts.emergencyContactReOrder.activities.components.HeaderComponent;

public class EmergencyContactReOrderActivity extends EmergencyContactBaseActivity {
    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;

    @NonNull
    public static Intent getStartIntent(@NonNull final Context context, @NonNull final String locationId) {
        final Intent startIntent = new Intent(context, EmergencyContactReOrderActivity.class);
        startIntent.putExtra("KEY_LOCATION_DATA", locationId);
        return startIntent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts_re_order_layout);
        StatusBarUtil.setTranslucent(this, 30);
        // The components must be built after setContentView, because both bind their fields to
        // views in the inflated layout.
        initComponents();
    }

    private void initComponents() {
        final View contentView = findViewById(android.R.id.content);
        headerComponent = new HeaderComponent(this, contentView);
        contentComponent = new ContentComponent(this, contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentComponent.registerContactChange();
    }

    @Override
    protected void onResume() {
        super.onResume();
        headerComponent.fillComponent(getLocation());
        // A load runs on every resume, so the list is rebuilt from the stored ordering each time
        // the screen comes back.
        contentComponent.loadContacts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentComponent.unsubscribe();
    }

    @Override
    protected void onStop() {
        // The listener is dropped before super.onStop, so no further contact update reaches the
        // component after it stops.
        contentComponent.unRegisterContactChange();
        super.onStop();
    }

    public void saveReorderState() {
        contentComponent.saveReorderedState();
    }

    public void onOrderChange(final boolean wasOrderChanged) {
        headerComponent.setEnableSaveButton(wasOrderChanged);
    }
}
