// Stand-in for the device (home sensor with a night light): a BLE peer through Robolectric's Bluetooth
// shadows that keeps what the app sets up and, once set up, answers the app on its PubNub channel.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrinex.common.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

import standin.pubnub.PubNubNetworkStandIn;

public class DeviceStandIn {

    /** What the device hears and senses, for the back-end stand-in. */
    public interface Listener {
        void onAlarm(DeviceStandIn device, String type, byte[] recording);
        void onReading(DeviceStandIn device, String type, float value, long timeMillis);
    }

    public static final String CONNECTED = "Connected", FAILED = "Failed", NOT_CONNECTED = "NotConnected";
    private static final UUID SERVICE = UUID.fromString(Constants.BLUETOOTH.LEEO_SERVICE_UUID);
    private static final UUID CHARACTERISTIC = UUID.fromString(Constants.BLUETOOTH.LEEO_CHARACTERISTIC_UUID);
    private static final UUID NOTIFICATION = UUID.fromString(Constants.BLUETOOTH.NOTIFICATION_UUID);

    private final String address, serialNumber;
    /** ssid -> password; null for an open network. */
    private final Map<String, String> networks = new LinkedHashMap<>();
    private final Map<String, Integer> signals = new LinkedHashMap<>();
    private PubNubNetworkStandIn pubNub;
    private Listener listener = new Listener() {
        public void onAlarm(DeviceStandIn device, String type, byte[] recording) { }
        public void onReading(DeviceStandIn device, String type, float value, long timeMillis) { }
    };
    private StringBuilder multiPart;
    private String ssid, password, timezone, channel, publishKey, subscribeKey, deviceId, token;
    private boolean secure, configComplete, online, alsSuspended, answering = true;
    private String wifiStatus = NOT_CONNECTED, version = "1.0-1";
    private float temperature = 21.5f, humidity = 45f;
    private JsonObject hsv;

    public DeviceStandIn(String address, String serialNumber) {
        this.address = address;
        this.serialNumber = serialNumber;
    }

    /** A network the device sees; password null for an open one. */
    public DeviceStandIn addNetwork(String ssid, String password, int signal) {
        networks.put(ssid, password);
        signals.put(ssid, signal);
        return this;
    }

    public DeviceStandIn setPubNub(PubNubNetworkStandIn pubNub) { this.pubNub = pubNub; return this; }
    public DeviceStandIn setListener(Listener listener) { this.listener = listener; return this; }
    public synchronized void setReadings(float temperatureCelsius, float humidity) { temperature = temperatureCelsius; this.humidity = humidity; }
    /** false: the device hears its channel but answers nothing, as when it hangs or is unplugged. */
    public synchronized void setAnswering(boolean answering) { this.answering = answering; }

    /** Advertises the service to the default adapter's LE scanner (the adapter must be enabled). */
    public DeviceStandIn advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        ByteBuffer adv = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        adv.put(new byte[]{2, 1, 6, 17, 7}).putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -50, 0));
        return this;
    }

    /** Hears an alarm ("smoke", "co", "water") and reports it with what it recorded. */
    public void hearAlarm(String type) { listener.onAlarm(this, type, recording()); }

    /** Senses a reading now ("Temperature" in °C, "Humidity" in %) and reports it. */
    public void reportReading(String type, float value) {
        synchronized (this) {
            if (type.equals("Temperature")) temperature = value;
            if (type.equals("Humidity")) humidity = value;
        }
        reportReading(type, value, System.currentTimeMillis());
    }

    /** Reports a reading taken at the given time. */
    public void reportReading(String type, float value, long timeMillis) { listener.onReading(this, type, value, timeMillis); }

    public synchronized String getSsid() { return ssid; }
    public synchronized boolean isSecure() { return secure; }
    public synchronized String getChannel() { return channel; }
    public synchronized String getDeviceId() { return deviceId; }
    public synchronized String getToken() { return token; }
    public synchronized boolean isOnline() { return online; }
    public synchronized boolean isAlsSuspended() { return alsSuspended; }
    /** The light's colour as {hue, saturation, value}, null until the app sets one. */
    public synchronized float[] getHsv() {
        return hsv == null ? null : new float[]{hsv.get("hue").getAsFloat(), hsv.get("saturation").getAsFloat(), hsv.get("value").getAsFloat()};
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        Link link = new Link(shadow.getGattCallback());
        shadow.setGattCallback(link);
        new Handler(Looper.getMainLooper()).post(
                () -> link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Sits between the shadow and the app's callback: sees each write before the app hears it succeeded. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) { this.app = app; }

        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { app.onConnectionStateChange(gatt, status, newState); }
        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) { app.onServicesDiscovered(gatt, status); }
        @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) { app.onDescriptorWrite(gatt, descriptor, status); }
        @Override public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) { app.onCharacteristicChanged(gatt, characteristic); }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String answer;
            synchronized (DeviceStandIn.this) {
                answer = receive(characteristic.getStringValue(0));
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (answer != null) {
                characteristic.setValue(answer);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        }
    }

    /** Takes one write; returns the notification it answers with, or null. */
    private String receive(String request) {
        if (multiPart != null && request.startsWith("M\t")) {
            multiPart.append(request.substring(2));
            return null;
        }
        switch (request) {
            case "SAM": multiPart = new StringBuilder(); return null;
            case "EAM": String whole = multiPart.toString(); multiPart = null; return receive(whole);
            case "ReqSerialNum": return "SN\t" + serialNumber;
            case "ReqWifiStatus": return "WS\t" + wifiStatus;
            case "ReqWifiAPs":
                StringBuilder list = new StringBuilder();
                for (String s : networks.keySet()) {
                    list.append(s).append(networks.get(s) != null ? ",on," : ",off,").append(signals.get(s)).append("/100\n");
                }
                return list.toString();
            case "NetworkConfigCompleted":
                boolean known = ssid != null && networks.containsKey(ssid);
                String needed = known ? networks.get(ssid) : null;
                wifiStatus = known && (needed == null ? !secure : secure && needed.equals(password)) ? CONNECTED : FAILED;
                return null;
            case "ConfigComplete": configComplete = true; goOnline(); return null;
        }
        int tab = request.indexOf('\t');
        String value = tab < 0 ? null : request.substring(tab + 1);
        switch (tab < 0 ? request : request.substring(0, tab)) {
            case "S": ssid = value; break;
            case "P": password = value; break;
            case "SEC": secure = "on".equals(value); break;
            case "TZ": timezone = value; break;
            case "B": channel = value; break;
            case "PK": publishKey = value; break;
            case "SK": subscribeKey = value; break;
            case "DN": deviceId = value; break;
            case "T": token = value; break;
        }
        return null;
    }

    /** As if already set up over Bluetooth: on its network, with its channel, id and token, online. */
    public synchronized DeviceStandIn setUpOnline(String channel, String deviceId, String token) {
        this.channel = channel;
        this.deviceId = deviceId;
        this.token = token;
        wifiStatus = CONNECTED;
        configComplete = true;
        goOnline();
        return this;
    }

    private void goOnline() {
        if (!online && pubNub != null && CONNECTED.equals(wifiStatus) && channel != null && token != null) {
            online = true;
            // A PubNub client subscribes over the network with its subscribe key, but here the
            // device registers an in-process listener that publish calls directly, with no key
            // check and no long poll. So the device hears only messages published after it goes
            // online.
            pubNub.addListener(channel, this::onMessage);
        }
    }

    private void onMessage(String channel, String json) {
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        String type = message.has("type") ? message.get("type").getAsString() : "";
        String answer = null;
        synchronized (this) {
            if (!answering) return;
            switch (type) {
                case "get-sensor-data":
                    JsonObject streaming = new JsonObject();
                    streaming.addProperty("type", "streaming");
                    streaming.addProperty("version", version);
                    JsonArray data = new JsonArray();
                    data.add(reading("Temperature", temperature));
                    data.add(reading("Humidity", humidity));
                    streaming.add("sensor_data", data);
                    answer = streaming.toString();
                    break;
                case "light-control":
                    hsv = message.getAsJsonObject("hsv");
                    JsonObject color = new JsonObject();
                    color.addProperty("type", "user-color");
                    color.addProperty("device_id", deviceId);
                    color.add("user_color", hsv);
                    answer = color.toString();
                    break;
                case "suspend-als": alsSuspended = true; break;
                case "resume-als": alsSuspended = false; break;
            }
        }
        if (answer != null) {
            pubNub.publish(channel, answer);
        }
    }

    /** 1.5 s of 16-bit mono PCM at 8 kHz as a WAV file: a 3.1 kHz beep, on and off each half second. */
    private static byte[] recording() {
        int rate = 8000, samples = rate * 3 / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (i / (rate / 2) % 2 == 0 ? 12000 * Math.sin(2 * Math.PI * 3100 * i / rate) : 0));
        }
        return wav.array();
    }

    private static JsonObject reading(String type, float value) {
        JsonObject reading = new JsonObject();
        reading.addProperty("type", type);
        reading.addProperty("value", value);
        return reading;
    }
}
