/*
 * A lazily created process-wide singleton that reports whether GPS location is switched on and
 * opens the system location settings. isLocationEnabledForBLE checks GPS only on Android M and
 * later, and returns true on older versions.
 */
package com.renrinex.discoverAndConnect.common;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.renrinex.LeeoApp;

public class LocalizationManager {
    /**
     * The application context is used, so the singleton holds no activity.
     */
    private final Context context = LeeoApp.getAppContext();
    private boolean enablingLocalization;
    private LocationManager locationManager;

    private LocalizationManager() {

    }

    public static LocalizationManager getManager() {
        return SingletonHolder.instance;
    }

    public boolean isLocationEnabled() {
        // The system service is fetched once and then cached for both checks.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isLocationEnabledForBLE() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            retVal = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return retVal;
    }

    public void tryEnableLocalization(final Context context) {
        enablingLocalization = true;
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Uses the caller's context, which shadows the field, to start the settings screen.
        context.startActivity(myIntent);
    }

    /**
     * The holder class defers creating the instance until getManager first reads it. Class
     * initialization runs that creation only once.
     */
    private static class SingletonHolder {
        private static final LocalizationManager instance = new LocalizationManager();
    }
}
