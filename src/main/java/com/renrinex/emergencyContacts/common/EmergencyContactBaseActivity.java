/*
 * Base screen for the emergency-contact pages: it keeps one location id across recreation and
 * resolves it to a Location through LocationDAO. In onCreate the DAO is created before the id is
 * read, so getLocation works once super.onCreate has returned. While resumed, the screen registers
 * itself with RemoveModelListener for that location.
 */
package com.renrinex.emergencyContacts.common;

import android.app.Activity;
import android.os.Bundle;

import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.pushNotifications.RemoveModelListener;

import rx.Subscription;

public class EmergencyContactBaseActivity extends BaseActivity implements RemoveModelListener.OnDeleteModelListener {
    protected static final String KEY_LOCATION_DATA = "KEY_LOCATION_DATA";
    private static final long REFRESH_UI_DELAY = 3;

    private LocationDAO locationDAO;
    private String locationId;
    private Subscription contactChangeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDAO();
        readData(savedInstanceState);
    }

    private void initDAO() {
        locationDAO = new LocationDAO();
    }

    /**
     * Saved state is preferred over the launching intent, so the id survives recreation even if
     * the intent extra is absent.
     */
    private void readData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            locationId = savedInstanceState.getString(KEY_LOCATION_DATA);

        }
        else {
            locationId = getIntent().getStringExtra(KEY_LOCATION_DATA);
        }
        L.d("Location id: " + locationId);
    }

    /**
     * Queries the DAO on every call rather than caching, so the result reflects the current stored
     * data, possibly null.
     */
    public Location getLocation() {
        return locationDAO.getLocation(locationId);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key as the intent extra, which lets readData read either source
        // the same way.
        outState.putString(KEY_LOCATION_DATA, locationId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        unsubscribeContentSubscription();
        super.onDestroy();
    }

    private void unsubscribeContentSubscription() {
        if (contactChangeSubscription != null) {
            contactChangeSubscription.unsubscribe();
            contactChangeSubscription = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so only the foreground screen is
        // registered; the location is looked up again on each resume.
        RemoveModelListener.getInstance().addScreen(this, getLocation());
    }

    @Override
    protected void onPause() {
        RemoveModelListener.getInstance().removeScreen(this);
        super.onPause();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getPosition() {
        return 1;
    }
}
