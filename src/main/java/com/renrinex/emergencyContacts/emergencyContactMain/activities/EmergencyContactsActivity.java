/*
 * Hosts a header and a content component built over the activity's content view, and refills both
 * from the current location on every resume. The same timed visit event is sent on each resume and
 * each pause, and pausing also stops the content component's caller-ID polling. Between onStart
 * and onStop the activity listens for "contacts" updates on the user channel: "reset" updates go
 * to the base class, and any other update refreshes only the header, on the UI thread. Results for
 * request 1234 start that polling, and addLeeoVcard calls from the fragment are passed on to the
 * content component.
 */
package com.renrinex.emergencyContacts.emergencyContactMain.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.EmergencyContactsVisitedEvent;
import com.renrinex.emergencyContacts.common.EmergencyContactBaseActivity;
import com.renrinex.emergencyContacts.emergencyContactAdd.activities.EmergencyContactAddEditActivity;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.components.ContentComponent;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.components.HeaderComponent;
import com.renrinex.emergencyContacts.emergencyContactReOrder.activities.EmergencyContactReOrderActivity;

/**
 * Main screen of the contacts functionality.
 * Lists the contacts and allows opening the add, re-order and add leeo caller id screens.
 */
public class EmergencyContactsActivity extends EmergencyContactBaseActivity implements UpdateContentListener {

    private HeaderComponent headerComponent;
    private ContentComponent contentComponent;

    /**
     * One event instance is reused for every resume and pause call of sendVisitEvent.
     */
    private EmergencyContactsVisitedEvent visitedEvent = new EmergencyContactsVisitedEvent();

    @NonNull
    public static Intent getStartIntent(@NonNull Context context, @NonNull String locationId) {
        // The location id travels as a string extra under the key "KEY_LOCATION_DATA".
        Intent intent = new Intent(context, EmergencyContactsActivity.class);
        intent.putExtra("KEY_LOCATION_DATA", locationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts_layout);
        StatusBarUtil.setTranslucent(this, 0x1E);
        // Must follow setContentView, because both components look up their views in the inflated
        // content view.
        initComponents();
    }

    /**
     * Initializes the components of the views
     */
    private void initComponents() {
        View rootView = findViewById(android.R.id.content);
        headerComponent = new HeaderComponent(this, rootView);
        contentComponent = new ContentComponent(this, rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop under the same
        // "contacts" key, so updates are received only between the two.
        UserChannelListener.registerListenerForType("contacts", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling on every resume means that returning from the add or re-order screens shows
        // current data.
        fillComponents();
        sendVisitEvent();
    }

    private void sendVisitEvent() {
        Mixpanel.getEventTracker().sendTimeEvent(visitedEvent);
    }

    @Override
    protected void onPause() {
        // Stops any pending caller-ID polling so no check keeps running while the screen is
        // paused.
        contentComponent.stopLeeoCallerInterval();
        sendVisitEvent();
        super.onPause();
    }

    @Override
    protected void onStop() {
        UserChannelListener.unregisterListenerForType("contacts", this);
        super.onStop();
    }

    /**
     * Fill the views with necessary data
     */
    private void fillComponents() {
        // With no location, neither the header nor the fragments are filled.
        Location location = getLocation();
        if (location != null) {
            headerComponent.fillComponent(location);
            // Each call replaces both fragment containers with new fragment instances.
            contentComponent.initFragments();
        }
    }

    /**
     * Open the edit list activity
     */
    public void showEditListActivity() {
        // The re-order screen receives the unique id of the current location.
        startActivity(EmergencyContactReOrderActivity.getStartIntent(this, getLocation().getUniqueId()));
    }

    /**
     * Open the add contact activity
     */
    public void showAddContactActivity() {
        startActivity(EmergencyContactAddEditActivity.getStartIntent(this, getLocation().getUniqueId(), null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This code path starts the check for request 1234 whatever the resultCode is.
        if (requestCode == 1234) {
            // We will check the leeo caller id for some time and hide elements according to the result
            contentComponent.startLeeoCallerCheckingInterval();
        }
        // The base class still receives every result, including 1234.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Send intent to add leeo vcard
     */
    public void addLeeoVcard() {
        contentComponent.addLeeoVcard();
    }

    @Override
    public void onUpdate(final PubNubUpdate pubNubUpdate) {
        // Putting the constant first means a null update type falls through to the header refresh
        // and does not throw.
        if ("reset".equals(pubNubUpdate.getUpdateType())) {
            super.onUpdate(pubNubUpdate);
        } else if (!isFinishing()) {
            // Views must be updated on the main thread, so the refresh is posted there, and it is
            // skipped once the activity is finishing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshHeader();
                }
            });
        }
    }

    /**
     * Refresh the contacts header
     */
    public void refreshHeader() {
        // Refreshes only the header; the fragments are left as they are.
        Location location = getLocation();
        if (location != null) {
            headerComponent.fillComponent(location);
        }
    }
}
