// Stand-in for Google Play services' GcmListenerService: a Service that hands a started intent's push
// ("from" extra plus the other extras) to onMessageReceived, then stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("from")) {
            Bundle data = intent.getExtras();
            String from = data.getString("from");
            data.remove("from");
            // Called on the main thread here, unlike Play services' background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
