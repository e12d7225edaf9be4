/*
 * Hosts the screen for creating a new residence or editing an existing one, chosen by whether a
 * location id arrives in the start intent or in saved state. onCreate reads that id, loads the
 * Location through LocationDAO, and builds the header, content and API helper components. On first
 * launch the components are filled from the location; after recreation they restore themselves
 * from the saved Bundle. The header's save strategy calls back into updateLocationOnBackend or
 * createTemporaryLocation, which read the form from the content component and pass it to
 * LocationApiHelper. While the screen is resumed it is registered with RemoveModelListener for its
 * location.
 */
package com.renrinex.menu.residenceEdit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.menu.residenceEdit.components.ContentComponent;
import com.renrinex.menu.residenceEdit.components.HeaderComponent;
import com.renrinex.menu.residenceEdit.helpers.LocationApiHelper;

public class ResidenceCreateEditActivity extends BaseActivity implements RemoveModelListener.OnDeleteModelListener {
    /**
     * Key for the location id in both the intent and the Bundle; no id means create mode.
     */
    private static final String KEY_LOCATION_DATA = "KEY_LOCATION_DATA";
    private ContentComponent contentComponent;
    private HeaderComponent headerComponent;
    private String locationId;
    private Location location;
    private LocationApiHelper locationApiHelper;

    /**
     * A null locationId opens the screen in create mode, because readData then finds no id.
     */
    public static Intent getStartIntent(final Context context, final String locationId) {
        final Intent startIntent = new Intent(context, ResidenceCreateEditActivity.class);
        startIntent.putExtra(KEY_LOCATION_DATA, locationId);
        return startIntent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_residence_edit_layout);
        StatusBarUtil.setTranslucent(this, 30);
        // Order matters: readData sets locationId, initComponents uses it to pick edit or create
        // mode, and the components must exist before fillComponents runs.
        readData(savedInstanceState, getIntent());
        initComponents();
        fillComponents(savedInstanceState);
    }

    /**
     * Saved state takes precedence over the intent, so after recreation the id comes from
     * onSaveInstanceState. With no id, location stays null, and the create strategies never read
     * it.
     */
    public void readData(final Bundle savedInstanceState, final Intent intent) {
        if (savedInstanceState != null) {
            locationId = savedInstanceState.getString(KEY_LOCATION_DATA);
        } else {
            locationId = intent.getStringExtra(KEY_LOCATION_DATA);
        }

        if (locationId != null) {
            location = new LocationDAO().getLocation(locationId);
        }
    }

    private void restoreComponentsState(final Bundle savedInstanceState) {
        contentComponent.restoreComponentState(savedInstanceState);
        headerComponent.restoreComponentState(savedInstanceState);
    }

    /**
     * On first launch the views are filled from location; after recreation the components get the
     * saved Bundle instead, so the loaded location is not reapplied.
     */
    public void fillComponents(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fillNewComponents();
        } else {
            restoreComponentsState(savedInstanceState);
        }
    }

    private void fillNewComponents() {
        headerComponent.fillComponent(location);
        contentComponent.fillComponent(location);
    }

    /**
     * An enabled save button also makes the header's cancel ask before discarding.
     */
    public void enableSaveButton(final boolean enabled) {
        headerComponent.enableSaveButton(enabled);
    }

    /**
     * Called by the edit header strategy on save: the form is read into a Location carrying the
     * existing id, together with the picked file path, and sent through LocationApiHelper.
     */
    public void updateLocationOnBackend() {
        final Location locationToUpdate = contentComponent.getFilledLocation(locationId);
        final String newFilePath = contentComponent.getFillPath();
        locationApiHelper.updateLocation(locationToUpdate, newFilePath);
    }

    /**
     * Create-mode counterpart called by the create header strategy; locationId is null here,
     * because create mode is chosen only when no id is present.
     */
    public void createTemporaryLocation() {
        final Location locationToUpdate = contentComponent.getFilledLocation(locationId);
        final String newFilePath = contentComponent.getFillPath();
        locationApiHelper.createTemporaryLocation(locationToUpdate, newFilePath);
    }

    private void initComponents() {
        final View contentView = findViewById(android.R.id.content);
        // Edit mode holds exactly when an id was supplied; both components get the same flag, so
        // header and content strategies always agree.
        final boolean isEditMode = locationId != null;
        headerComponent = new HeaderComponent(this, contentView, isEditMode);
        contentComponent = new ContentComponent(this, contentView, isEditMode);
        locationApiHelper = new LocationApiHelper(this, contentView);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        contentComponent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is saved so readData can reload the location after recreation.
        outState.putString(KEY_LOCATION_DATA, locationId);
        contentComponent.onSaveInstanceState(outState);
        headerComponent.onSaveInstanceState(outState);
    }

    public Location getLocation() {
        return location;
    }

    @Override
    protected void onDestroy() {
        // The header unbinds its views here, before the activity itself is torn down.
        headerComponent.onDestroy();
        contentComponent.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the screen is resumed; removeScreen in onPause undoes it,
        // so the two calls must stay paired.
        RemoveModelListener.getInstance().addScreen(this, location);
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
