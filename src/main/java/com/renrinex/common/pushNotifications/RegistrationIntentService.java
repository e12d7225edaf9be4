/*
 * Fetches a GCM registration token on the IntentService worker thread and hands it to
 * PubnubManager, which enables push routing for the user channel once that channel is known.
 */
package com.renrinex.common.pushNotifications;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.renrinex.common.debug.L;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String SERVICE_NAME = "LeeoGCMRegistrationService";

    public RegistrationIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Stays empty if getToken throws, and an empty token makes PubnubManager skip enabling
        // push.
        String token = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            L.d("GCM token: " + token);
        } catch (IOException e) {
            L.e("Failed to register in GCM");
        }

        PubnubManager.getManager().setGcmToken(token);

    }

}
