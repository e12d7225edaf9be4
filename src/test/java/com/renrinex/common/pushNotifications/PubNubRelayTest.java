package com.renrinex.common.pushNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.renrinex.AppTestBase;
import com.renrinex.LeeoApp;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.models.pojo.GCMPushMessage;
import com.renrinex.common.models.pojo.PubNubUpdate;
import com.renrinex.common.models.pojo.UpdateMessage;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.pubnub.GcmPushStandIn;

public class PubNubRelayTest extends AppTestBase {

    @Test
    public void messagesGoBothWaysAndPushReachesGcmListener() throws Exception {
        GcmPushStandIn gcm = new GcmPushStandIn();
        List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();
        pubNub.setPushDelivery((token, data) -> {
            pushes.add(data);
            gcm.deliver(token, data);
        });
        List<PubNubUpdate> updates = new CopyOnWriteArrayList<>();
        // A type with no fetch behind it: listeners are notified at once ("reset" is for soft-reset messages only).
        UserChannelListener.registerListenerForType("relay-test", updates::add);

        UserChannelListener.start("user-channel");
        // Published messages reach only live subscriptions, so publish until the client's long poll has one.
        for (int i = 0; i < 30 && updates.isEmpty(); i++) {
            pubNub.publish("user-channel", "{\"type\":\"config_update\",\"data\":{\"type\":\"relay-test\"}}");
            await(() -> !updates.isEmpty(), 300);
        }
        assertTrue(!updates.isEmpty() && updates.get(0) instanceof UpdateMessage);

        List<String> received = new CopyOnWriteArrayList<>();
        pubNub.addListener("device-channel", (channel, json) -> received.add(json));
        PubnubManager.getManager().publish("device-channel", "{\"type\":\"info\",\"version\":\"2.1\"}");
        assertTrue(await(() -> !received.isEmpty(), 10_000));
        assertEquals(JsonParser.parseString("{\"type\":\"info\",\"version\":\"2.1\"}"), JsonParser.parseString(received.get(0)));

        PubnubManager.getManager().setGcmToken("gcm-token-1");
        assertTrue(await(() -> pubNub.getPushRegistrations().containsKey("gcm-token-1"), 10_000));
        assertEquals(Collections.singleton("user-channel"), pubNub.getPushRegistrations().get("gcm-token-1"));
        pubNub.publish("user-channel", "{\"pn_gcm\":{\"data\":{\"summary\":\"Smoke alarm\","
                + "\"content\":{\"push_type\":1,\"alarm_unique_id\":\"a-1\",\"device\":3,\"alarm\":7,\"sensor_type\":\"smoke\"}}}}");
        assertTrue(await(() -> !pushes.isEmpty(), 10_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Smoke alarm", pushes.get(0).get("summary"));
        assertEquals(7, new Gson().fromJson(pushes.get(0).get("content"), GCMPushMessage.Content.class).alarmID);
        // The app posts a notification only while none of its screens is in front.
        if (BaseActivity.getCurrentActivity() == null) {
            NotificationManager notifications = (NotificationManager) LeeoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(await(() -> notifications.getActiveNotifications().length > 0, 10_000));
            assertEquals("Smoke alarm", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        }
    }

    private static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
