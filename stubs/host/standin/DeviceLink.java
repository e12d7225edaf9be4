// Stand-in for the device's own reporting to the back end: what the device stand-in hears and
// senses reaches the back-end stand-in, for the device the back end gave the device's token.
package standin;

import com.google.gson.JsonObject;

import standin.backend.BackEndStandIn;
import standin.device.DeviceStandIn;

public class DeviceLink implements DeviceStandIn.Listener {
    private final BackEndStandIn backEnd;

    public DeviceLink(BackEndStandIn backEnd) {
        this.backEnd = backEnd;
    }

    @Override
    public void onAlarm(DeviceStandIn device, String type, byte[] recording) {
        backEnd.addAlarm(uniqueId(device), type, recording);
    }

    @Override
    public void onReading(DeviceStandIn device, String type, float value, long timeMillis) {
        backEnd.addReading(uniqueId(device), type, value, timeMillis);
    }

    private String uniqueId(DeviceStandIn device) {
        for (JsonObject d : backEnd.getDevices()) {
            if (d.get("device_token").getAsString().equals(device.getToken())) return d.get("unique_id").getAsString();
        }
        throw new IllegalStateException("the back end has no device with token " + device.getToken());
    }
}
