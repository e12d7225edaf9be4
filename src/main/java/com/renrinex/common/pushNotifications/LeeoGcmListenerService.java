/*
 * Receives push payloads from Google Cloud Messaging and reads the summary and the JSON content
 * from the payload bundle. It posts a system notification built by LeeoNotification only when the
 * content parsed and no activity of the app is current.
 */
package com.renrinex.common.pushNotifications;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.pojo.GCMPushMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class LeeoGcmListenerService extends GcmListenerService {

    public static final String LEEO_PACKAGE_NAME = "com.renrinex";

    /**
     * Shared counter for notification ids: incrementAndGet hands out 1, 2, 3 and so on, so each
     * notification gets its own slot instead of replacing the previous one.
     */
    private static AtomicInteger id = new AtomicInteger();

    @Override
    public void onMessageReceived(String from, Bundle data) {

        L.d("GCM message received: " + data.toString());

        GCMPushMessage message = new GCMPushMessage();
        message.summary = data.getString("summary");

        try {
            Gson gson = new Gson();
            // A missing content key gives null here, which Gson turns into a null content, so no
            // notification follows.
            message.content = gson.fromJson(data.getString("content"), GCMPushMessage.Content.class);
        } catch (JsonSyntaxException jse) {
            L.w("cannot parse message from gcm");
        }

        if (message.content != null && BaseActivity.getCurrentActivity() == null) {
            sendNotification(message);
        }

    }

    private void sendNotification(GCMPushMessage message) {

        int notificationId = id.incrementAndGet();

        // Gets an instance of the NotificationManager service
        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = LeeoNotification.getBuilder(this, message, notificationId);

        // Builds the notification and issues it.
        notifyMgr.notify(notificationId, mBuilder.build());
    }

}
