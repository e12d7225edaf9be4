/*
 * Sends the user either to a residence-details form or to the device status screen. The choice
 * depends on whether the residence whose UUID is stored in preferences still has no residence
 * type. startOrRedirect is the static entry point, and firstLocationNeedsUpdate makes the
 * decision. That check looks the stored UUID up through LocationDAO and clears the stored UUID
 * whenever no update is needed. Once shown, this activity adds a ResidenceDetailsFragment for that
 * same UUID. Back presses are blocked while that fragment is on screen.
 */
package com.renrinex.oobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.activities.MultiFragmentActivity;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.dialogs.LeeoDialog;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.oobe.ui.ResidenceDetailsFragment;

public class OOBEActivity extends MultiFragmentActivity {




    /**
     * finishAffinity closes the calling activity and those below it in its task, so the chosen
     * screen becomes the root and back cannot return to the caller.
     */
    public static void startOrRedirect(Activity context) {
        Intent intent = new Intent();
        if (firstLocationNeedsUpdate()) {
            intent.setClass(context, OOBEActivity.class);
        } else {
            intent.setClass(context, DeviceStatusActivity.class);
        }
        context.startActivity(intent);
        context.finishAffinity();
    }






    /**
     * Returns true when DeviceDAO reports at least one device.
     */
    public static boolean isAnyDeviceCreated() {
        DeviceDAO device = new DeviceDAO();
        return !device.getAllDevices().isEmpty();
    }

    /**
     * Differs from isAnyLocationCreated only in the lookup it uses: getFirstValidLocation here,
     * getFirstLocation there; each only checks the result for null.
     */
    private static boolean isAnyValidLocationCreated() {
        LocationDAO locationDAO = new LocationDAO();
        Location location = locationDAO.getFirstValidLocation();
        return location != null;
    }

    private static boolean isAnyLocationCreated() {
        LocationDAO locationDAO = new LocationDAO();
        Location location = locationDAO.getFirstLocation();
        return location != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multifragment_layout);
        StatusBarUtil.setTranslucent(this, 30);
        // On recreation the fragment manager restores the existing fragment itself, so adding
        // again here would put a second form into the container.
        if (savedInstanceState == null) {
            initStartFragment();
        }
    }

    private void initStartFragment() {
        String locationUUID = PreferencesManager.getInstance().getFirstResidenceUuid();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, ResidenceDetailsFragment.createInstance(locationUUID));
        transaction.commit();
    }

    /**
     * Not a pure query, since it may clear the stored UUID. An empty stored UUID gives false with
     * nothing removed. A stored UUID whose location exists with an empty residence type gives
     * true. A stored UUID whose location is missing, or already has a type, is removed from
     * preferences and gives false, so later calls return early on the empty UUID.
     */
    private static boolean firstLocationNeedsUpdate() {
        boolean isUpdateNeeded = false;
        String firstResidenceUuid = PreferencesManager.getInstance().getFirstResidenceUuid();
        if (!TextUtils.isEmpty(firstResidenceUuid)) {
            Location location = new LocationDAO().getLocation(firstResidenceUuid);
            if (location != null && TextUtils.isEmpty(location.getResidenceType())) {
                isUpdateNeeded = true;
            } else {
                PreferencesManager.getInstance().removeFirstResidenceUuid();
            }
        }
        return isUpdateNeeded;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // Only the details form blocks back with a dialog; any other fragment in the container
        // falls through to normal back handling.
        if (fragment instanceof ResidenceDetailsFragment) {
            showLockDialog();
        } else {
            super.onBackPressed();
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void showLockDialog() {
        LeeoDialog.showErrorDialog(this, R.string.app_name, R.string.complete_info_message, android.R.string.ok);
    }

}
