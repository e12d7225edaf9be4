/*
 * Runs once per process before any activity. It stores the application context in a static field
 * that code without its own Context reads through getAppContext, such as RestApiAdapter and the
 * logout screen. It then configures ActiveAndroid with the model classes and type serializers.
 * Finally it registers an ActivityLifecycleObserver that forwards foreground and background
 * changes to the AlertHistoryWatcher singleton.
 */
package com.renrinex;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.renrinex.alertHistory.AlertHistoryWatcher;
import com.renrinex.common.models.User;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.common.utils.AlertDataSerializer;
import com.renrinex.common.utils.UtilListSerializer;
import com.renrinex.deviceDetails.deviceDetailsClimate.backend.AggregatedReadings;

/**
 * The application: keeps the app context, opens the local store and watches which activities
 * are visible.
 */
public class LeeoApp extends Application {
    private static final String DATABASE_NAME = "leeo.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Null until onCreate assigns it, so getAppContext returns null to anything that runs earlier.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Done inside onCreate, so the store is configured before any activity can start and query
        // models.
        initDatabase();

        ActivityLifecycleObserver lifecycleObserver = new ActivityLifecycleObserver();
        // Added before registration, so the watcher also sees the very first foreground event.
        lifecycleObserver.addObserver(AlertHistoryWatcher.getInstance());
        registerActivityLifecycleCallbacks(lifecycleObserver);
    }

    private void initDatabase() {
        // Only the model classes and serializers listed here are registered with this
        // configuration, so a new table or a new custom column type has to be added to these
        // lists.
        Configuration configuration = new Configuration.Builder(this)
                .setDatabaseName(DATABASE_NAME)
                .setDatabaseVersion(DATABASE_VERSION)
                .addModelClasses(User.class, Location.class, Device.class, Sensor.class,
                        Contact.class, Alarm.class, Alert.class, ETag.class, AggregatedReadings.class)
                .addTypeSerializers(AlertDataSerializer.class, UtilListSerializer.class)
                .create();
        ActiveAndroid.initialize(configuration);
    }
}
