/*
 * Tests the BLE command layer of device setup with no radio. The anonymous BLEDevice records each
 * request string and keeps the last command it was given, and answer() feeds a reply into that
 * command the way the device would. Results reach the test through two recorders that both append
 * to heard: a callback that logs success with the response or logs failure, and a proxy listener
 * that logs each screen callback's method name. The polling test swaps RxJava's schedulers through
 * global hooks, and resetRx undoes them after every test.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrinex.discoverAndConnect.common.BLEDevice.AccessPoint;
import com.renrinex.discoverAndConnect.common.BLEDevice.BLEDevice;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.BLECommand;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.BLECommandHelper;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.CommandExecuteCallback;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.PubNubChannelSetRequest;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.SSIDSetRequest;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.SerialNumberRequest;
import com.renrinex.discoverAndConnect.common.BLEDevice.commands.WifiAPsRequest;
import com.renrinex.discoverAndConnect.common.BLEManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** The rules device setup rests on: the device's network list, requests in parts, answers and failures. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class BleRulesTest {
    /**
     * sent holds request strings in write order and heard holds events in arrival order, so each
     * test compares whole sequences.
     */
    private final List<String> sent = new ArrayList<>(), heard = new ArrayList<>();
    /**
     * Only the latest command is kept. A reply from answer() always goes to whichever command
     * wrote last.
     */
    private BLECommand pending;
    /** The link to the device: records each write; the test plays the device's side with answer(). */
    private final BLEDevice link = new BLEDevice(null, null, null) {
        @Override
        public void executeSingleRequestCommand(BLECommand command) {
            // obtainRequest is read at each write, so a request in parts records the part it is
            // writing each time it passes through here.
            sent.add(command.obtainRequest());
            pending = command;
        }
    };
    private final BLEManager.BLEManageListener screen = (BLEManager.BLEManageListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{BLEManager.BLEManageListener.class},
            (proxy, method, args) -> {
                // Every listener method called on the proxy is logged only by its name, and the
                // call returns null.
                heard.add(method.getName());
                return null;
            });
    @SuppressWarnings("rawtypes")
    private final CommandExecuteCallback callback = new CommandExecuteCallback() {
        // A success is logged as "ok " plus the command's response, so the tests can check the
        // parsed value as well as the outcome.
        public void onExecuteSuccess(BLECommand command) { heard.add("ok " + command.getResponse()); }
        public void onExecuteFail(BLECommand command) { heard.add("fail"); }
    };

    @After
    public void resetRx() {
        // The hooks are global to RxJava, so without this reset the TestScheduler would leak into
        // later tests.
        RxJavaHooks.reset();
    }

    /** The device writes back: status 0 confirms the write, -1638 is a notification with its answer. */
    private void answer(String value, int status) {
        pending.processResponse(value, status);
    }

    /** NetworkConfigCompleted goes in four writes; polling starts on the main thread once they are confirmed. */
    private void confirmConfigCompleted() {
        // The four writes are SAM, two parts and EAM, as the expected sent list in the polling
        // test shows. Each write needs its own status-0 reply.
        for (int i = 0; i < 4; i++) {
            answer("", 0);
        }
        // The polling starts on the main looper, so it runs only once that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accessPointsFromTheDeviceList() {
        // The last two comma fields are read as security and signal, and everything before them is
        // the SSID. So "my,net" keeps its comma, and "70/100" gives a strength of 70.
        AccessPoint commas = new AccessPoint("my,net,on,70/100");
        assertEquals("my,net", commas.getSsid());
        assertTrue(commas.isSecure());
        assertEquals(70, commas.getSignalStrength());
        // A signal field that isn't a number, such as "weak", gives a strength of 0 instead of
        // throwing.
        AccessPoint open = new AccessPoint("Cafe,off,weak");
        assertFalse(open.isSecure());
        assertEquals(0, open.getSignalStrength());
        // Two fields are too few, and that throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new AccessPoint("Cafe,on"));
    }

    @Test
    public void longRequestsGoInPartsOfSixteen() {
        new PubNubChannelSetRequest(callback, "0123456789abcdef0123456789abcdef0123").execute(link);
        // Nothing is reported until the fifth confirmed write, the EAM. Each earlier status 0 only
        // moves the request on to its next write.
        for (int i = 0; i < 5; i++) {
            assertEquals(List.of(), heard);
            answer("", 0);
        }
        // The payload is "B\t" plus the 36-character channel, 38 characters in all. It goes in
        // parts of 16, 16 and 6, each prefixed "M\t", between SAM and EAM.
        assertEquals(List.of("SAM", "M\tB\t0123456789abcd", "M\tef0123456789abcd", "M\tef0123", "EAM"), sent);
        assertEquals(1, heard.size());
        sent.clear();
        heard.clear();
        // "S\t" plus the 14-character SSID comes to exactly 16 characters, so it goes as one write
        // with no SAM or EAM around it.
        new SSIDSetRequest(callback, new AccessPoint("Home-123456789", "", true)).execute(link);
        assertEquals(List.of("S\tHome-123456789"), sent);
        // The SSID request is never answered, so this command replaces it as pending. Its SAM is
        // confirmed, and then the first part fails with status 133.
        new PubNubChannelSetRequest(callback, "0123456789abcdef0123").execute(link);
        answer("", 0);
        answer("", 133);
        assertEquals(List.of("fail"), heard);
        // After the failure no more parts go out. sent holds only the SSID write, the SAM and one
        // part.
        assertEquals(3, sent.size());
    }

    @Test
    public void answersAndFailures() {
        SerialNumberRequest serial = new SerialNumberRequest(callback);
        serial.execute(link);
        // The write is confirmed first. The notification that follows carries "SN\t" and the
        // value, and only the value becomes the response.
        answer("", 0);
        answer("SN\tSN-7", -1638);
        serial.execute(link);
        // A notification without the expected tag fails the command.
        answer("XX", -1638);
        serial.execute(link);
        // A status of 133 on the write fails the command before any notification arrives.
        answer("", 133);
        WifiAPsRequest networks = new WifiAPsRequest(callback);
        networks.execute(link);
        // Lines split on both "\r\n" and "\n", and the trailing newline adds no empty entry, so
        // two access points result.
        answer("Home,on,70/100\r\nCafe,off,40/100\n", -1638);
        assertEquals(2, networks.getResponse().size());
        assertEquals("Cafe", networks.getResponse().get(1).getSsid());
        new WifiAPsRequest(callback).execute(link);
        // A line with too few fields fails the whole list.
        answer("Home\n", -1638);
        assertEquals(List.of("ok SN-7", "fail", "fail"), heard.subList(0, 3));
        // heard.get(3) is the success of the two-network list, so only the failures around it are
        // checked by position.
        assertEquals("fail", heard.get(4));

        heard.clear();
        sent.clear();
        // After one failed request the helper sends the same request again. When that one fails
        // too, the screen hears only onConnectionLost.
        new BLECommandHelper(link, screen).getAvailableNetworks();
        answer("", 133);
        answer("", 133);
        assertEquals(List.of("ReqWifiAPs", "ReqWifiAPs"), sent);
        assertEquals(List.of("onConnectionLost"), heard);
    }

    @Test
    public void wifiStatusIsPolledEveryFourSecondsUntilConnected() {
        TestScheduler clock = new TestScheduler();
        // With a TestScheduler in place of the computation scheduler, timers fire only through
        // advanceTimeBy. The immediate IO scheduler runs the requests inline.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        BLECommandHelper helper = new BLECommandHelper(link, screen);
        helper.startCheckingConnection();
        confirmConfigCompleted();
        // The first ReqWifiStatus goes out only after four seconds of simulated time.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        // "Failed" leaves the polling running, so another request follows four seconds later.
        answer("WS\tFailed", -1638);
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        answer("WS\tConnected", -1638);
        // After "Connected", twenty more seconds send nothing. sent ends with exactly two status
        // requests, and the screen hears onPairingComplete once.
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        assertEquals(List.of("SAM", "M\tNetworkConfigCom", "M\tpleted", "EAM", "ReqWifiStatus", "ReqWifiStatus"), sent);
        assertEquals(List.of("onPairingComplete"), heard);

        // The second run reuses the same link and listener. Here a failed status write ends the
        // polling with onError.
        helper.startCheckingConnection();
        confirmConfigCompleted();
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        answer("", 133);
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        assertEquals(List.of("onPairingComplete", "onError"), heard);
    }
}
