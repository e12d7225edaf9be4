// Stand-in for GCM's delivery to the device: hands a push to the app's GCM listener service, started on the
// main looper as the GCM receiver would start it (Robolectric runs a started service only when driven).
package standin.pubnub;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renrinex.LeeoApp;
import com.renrinex.common.pushNotifications.LeeoGcmListenerService;

import org.robolectric.Robolectric;

import java.util.Map;

public class GcmPushStandIn implements PubNubNetworkStandIn.PushDelivery {

    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The token is ignored, so every push reaches this app, unlike GCM, which delivers only to the
     * device holding that token.
     */
    @Override
    public void deliver(String gcmToken, Map<String, String> data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(LeeoApp.getAppContext(), LeeoGcmListenerService.class).putExtra("from", SENDER_ID);
            data.forEach(intent::putExtra);
            Robolectric.buildService(LeeoGcmListenerService.class, intent).create().startCommand(0, 1).destroy();
        });
    }
}
