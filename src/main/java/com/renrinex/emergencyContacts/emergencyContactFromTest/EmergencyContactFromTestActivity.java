/*
 * Shows the emergency contacts stored on a Location and keeps the screen current. onCreate
 * inflates the layout and builds the content and bottom-button components on the root content
 * view. onResume fills both components from getLocation, so returning from the add screen shows
 * the changed list. Between onStart and onStop the activity listens for "contacts" push updates,
 * and it either refills the components or passes "reset" updates to the base class. onDestroy
 * unbinds both components after the base teardown.
 */
package com.renrinex.emergencyContacts.emergencyContactFromTest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.pushNotifications.UpdateContentListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.emergencyContacts.common.EmergencyContactBaseActivity;
import com.renrinex.emergencyContacts.emergencyContactFromTest.components.BottomButtonsComponent;
import com.renrinex.emergencyContacts.emergencyContactFromTest.components.ContentComponent;

public class EmergencyContactFromTestActivity
        extends EmergencyContactBaseActivity
        implements UpdateContentListener {

    /**
     * Builds the launch intent, carrying the location string in the "KEY_LOCATION_DATA" extra.
     */
    public static
    @NonNull
    Intent getStartIntent(@NonNull Context context,
                          @NonNull String location) {
        Intent result = new Intent(context, EmergencyContactFromTestActivity.class);
        result.putExtra("KEY_LOCATION_DATA", location);
        return result;
    }

    private ContentComponent contentComponent;
    private BottomButtonsComponent bottomButtonsComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts_from_test_layout);
        StatusBarUtil.setTranslucent(this, 30);
        initComponents();
    }

    private void initComponents(){
        // Both components bind to the same android.R.id.content root, so each one finds its own
        // views by id anywhere in the inflated layout.
        View contentView = findViewById(android.R.id.content);
        contentComponent = new ContentComponent(this, contentView);
        bottomButtonsComponent = new BottomButtonsComponent(this, contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered here and removed in onStop, so updates arrive only while the
        // screen is started; the type string must match in both calls.
        UserChannelListener.registerListenerForType("contacts", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillComponents();
    }

    /**
     * A null location leaves the views as they were; otherwise the content and the buttons are
     * refreshed from the same Location object.
     */
    private void fillComponents(){
        Location location = getLocation();
        L.d("Loaded location: " + location);
        if (location != null) {
            contentComponent.fillComponent(location);
            bottomButtonsComponent.fillComponent(location);
        }
    }

    @Override
    protected void onStop() {
        UserChannelListener.unregisterListenerForType("contacts", this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentComponent.onDestroy();
        bottomButtonsComponent.onDestroy();
    }

    @Override
    public void onUpdate(PubNubUpdate update) {
        final String updateType = update.getUpdateType();
        if ("reset".equals(updateType)) {
            super.onUpdate(update);
        } else {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fillComponents();
                    }
                });
            }
        }
    }
}
