package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.renrinex.common.models.pojo.Device;
import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.BLECommand;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.CommandExecuteCallback;
import com.renrinex.discoverAndConnect.common.BLEManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import standin.device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceStandInBleTest {

    @After
    public void resetRx() {
        RxJavaHooks.reset();
        TimeZone.setDefault(null);
    }

    /** Drives BLEManager the way DiscoverAndConnectActivity does, against the device stand-in. */
    @Test
    public void appSetsUpDeviceOverBle() {
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceStandIn device = new DeviceStandIn("00:11:22:33:44:55", "SN-0042")
                .addNetwork("Home", "secretpassword", 70).addNetwork("Cafe", null, 40).advertise();
        List<String> events = new ArrayList<>();
        BLEManager manager = new BLEManager(RuntimeEnvironment.getApplication());
        Device backEndDevice = new Device();
        backEndDevice.setUniqueId("device-unique-id-0001");
        backEndDevice.setDeviceToken("device-token-abcdefghijklmnop");
        AccessPoint[] chosen = new AccessPoint[1];

        manager.startSearching(new BLEManager.BLEManageListener() {
            public void onConnected() {
                manager.getDeviceSerialNumber(new CommandExecuteCallback<String>() {
                    public void onExecuteSuccess(BLECommand<String> command) {
                        events.add("serial " + command.getResponse());
                        manager.setPubNub();
                    }
                    public void onExecuteFail(BLECommand<String> command) { events.add("serial failed"); }
                });
            }
            public void onPubNubSetupFinish(String channel) { events.add("channel " + channel); manager.getAvailableNetworks(); }
            public void onAccessPointsFound(ArrayList<AccessPoint> aps) {
                for (AccessPoint ap : aps) events.add("ap " + ap.getSsid() + " " + ap.isSecure() + " " + ap.getSignalStrength());
                chosen[0] = aps.get(0);
                manager.setWifiNetwork(chosen[0]);
            }
            public void onNetworkSecurityRequest() { chosen[0].setPassword("secretpassword"); manager.setNetworkPassword(chosen[0]); }
            public void onDeviceSet(int type) {
                events.add("set " + type);
                if (type == BLEManager.DEVICE_NETWORK_SET) manager.setBackendInfo(backEndDevice); else manager.tryConnectToAP();
            }
            public void onPairingComplete() { events.add("paired"); }
            public void onDeviceNotFound() { events.add("not found"); }
            public void onError(String message) { events.add("error " + message); }
            public void onConnectionLost() { events.add("lost"); }
            public void onNetworkSecurityFail() { events.add("security fail"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        clock.advanceTimeBy(4, TimeUnit.SECONDS);

        String channel = device.getChannel();
        assertEquals(List.of("serial SN-0042", "channel " + channel, "ap Home true 70", "ap Cafe false 40",
                "set 0", "set 1", "paired"), events);
        assertEquals(36, channel.length());
        assertEquals("Home", device.getSsid());
        assertEquals("secretpassword", device.getPassword());
        assertTrue(device.isSecure());
        assertEquals("America/Los_Angeles", device.getTimezone());
        assertEquals("device-unique-id-0001", device.getDeviceId());
        assertEquals("device-token-abcdefghijklmnop", device.getToken());
        assertEquals(DeviceStandIn.CONNECTED, device.getWifiStatus());
    }
}
