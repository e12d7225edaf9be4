/*
 * UI tests of device setup over Bluetooth, from the app's start to the screen that follows
 * pairing. A DeviceStandIn advertises and reports three networks. RxJava's computation scheduler
 * is replaced by a `TestScheduler`, so status polls and result-page delays move only when `clock`
 * is advanced, while IO work runs immediately. `openSetup` logs in and walks the menu,
 * `nameAndPick` and `pick` fill the setup pages, and `pair` lets the device come online.
 * `registered` waits for the device to be stored locally, and the overridden `follow` moves
 * between screens the way a phone does.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.discoverAndConnect.common.LocalizationManager;
import com.renrinex.oobe.OOBEActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import standin.device.DeviceStandIn;

/** Device setup over Bluetooth from the app's start, with the device stand-in nearby. */
public class DeviceSetupJobsTest extends AppTestBase {
    /** Drives RxJava's timers: the 4 s Wi-Fi status polls and the result page's delays. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Built afresh before each test, with its networks.
     */
    private DeviceStandIn device;

    @Before
    public void setUpPhone() throws Exception {
        // The hooks are set before any screen subscribes, so every timer on the computation
        // scheduler waits for `clock`.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        Application app = RuntimeEnvironment.getApplication();
        // Each test starts with coarse location granted and Bluetooth on; `findDevice` turns
        // Bluetooth off again itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The location check is a singleton: it keeps the first test's application and its services.
        setField(LocalizationManager.getManager(), "context", app);
        // Cleared together with the context, so the location check holds nothing from an earlier
        // test's application.
        setField(LocalizationManager.getManager(), "locationManager", null);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device = new DeviceStandIn("00:11:22:33:44:55", "SN-0042").setPubNub(pubNub)
                .addNetwork("Home", "secretpassword", 70).addNetwork("Cafe", null, 40).addNetwork("Attic", "atticpass1", 20);
    }

    @Test
    public void findDevice() throws Exception {
        // With Bluetooth off, setup must ask the system to enable it, and `follow` stops at that
        // system screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity setup = openSetup(null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(setup).getNextStartedActivityForResult().intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(setup, "Search again");
        assertTrue(texts(setup), texts(setup).contains("Looking for your device"));
        // Thirty seconds of main-looper time let the search run out with nothing advertising.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(texts(setup), texts(setup).contains("No device found"));
        device.advertise();
        click(setup, "Search again");
        assertTrue(texts(setup), texts(setup).contains("Name your device"));
    }

    @Test
    public void nameDeviceAndResidence() throws Exception {
        Activity setup = openSetup(null);
        // A new account has no residence, so setup asks for one. "Cafe" needs no password, so
        // pairing goes straight on.
        nameAndPick(setup, "Hall", "Cottage", "Cafe");
        Activity oobe = pair(setup);
        assertEquals(OOBEActivity.class, oobe.getClass());
        // The back end's newest residence must be the one named during setup, and the registered
        // device must point at it.
        JsonObject location = backEnd.getLocations().get(backEnd.getLocations().size() - 1);
        assertEquals("Cottage", location.get("name").getAsString());
        JsonObject registered = registered();
        assertEquals("Hall", registered.get("name").getAsString());
        assertEquals(location.get("unique_id"), registered.get("location_unique_id"));
        // The first-residence screen starts with the residence name entered during setup.
        assertEquals("Cottage", ((EditText) oobe.findViewById(R.id.residence_name)).getText().toString());
    }

    @Test
    public void pickNetwork() throws Exception {
        Activity setup = openSetup(null);
        // "Other network…" is the list's last row, where a network is entered by hand.
        nameAndPick(setup, "Hall", "Cottage", "Other network…");
        type(setup, R.id.new_ap_ssid, "Attic");
        type(setup, R.id.new_ap_pass, "atticpass1");
        click(setup, "Connect");
        // Connecting to the hand-entered secured "Attic" leads to the password page, with the SSID
        // already sent to the device.
        assertTrue(texts(setup), texts(setup).contains("Enter the network password") && texts(setup).contains("Attic"));
        assertEquals("Attic", device.getSsid());
        click(setup, "Back");
        pick(setup, "Cafe");
        assertTrue(texts(setup), texts(setup).contains("Connecting your device"));
        // The open "Cafe" network is sent with no security.
        assertEquals("Cafe", device.getSsid());
        assertFalse(device.isSecure());
    }

    @Test
    public void registerDevice() throws Exception {
        JsonObject account = newAccount();
        JsonObject home = new JsonObject();
        home.addProperty("name", "Home");
        home.addProperty("residence_type", "House");
        // An account that already has the residence "Home", so `openSetup` picks it and setup
        // hides the residence name field.
        home = backEnd.addLocation(account.get("token").getAsString(), home);
        Activity setup = openSetup(account);
        assertFalse(setup.findViewById(R.id.dc_residence_name_edit_text).isShown());
        nameAndPick(setup, "Hall", null, "Home");
        type(setup, R.id.dc_network_password_edit_text, "secretpassword");
        click(setup, "Continue");
        assertTrue(texts(setup), texts(setup).contains("Connecting your device"));
        Activity status = pair(setup);
        assertEquals(DeviceStatusActivity.class, status.getClass());
        assertTrue(texts(status), texts(status).contains("Hall"));
        JsonObject registered = registered();
        assertEquals(home.get("unique_id"), registered.get("location_unique_id"));
        // The device must hold the channel, id and token the back end registered for it, and must
        // be online.
        assertEquals("SN-0042", registered.get("serial_number").getAsString());
        assertEquals(registered.get("channel").getAsString(), device.getChannel());
        assertEquals(registered.get("unique_id").getAsString(), device.getDeviceId());
        assertEquals(registered.get("device_token").getAsString(), device.getToken());
        assertTrue(device.isOnline());
    }

    @Test
    public void firstResidenceDetails() throws Exception {
        backEnd.addPostalCode("US", "94105", "San Francisco", "CA");
        Activity setup = openSetup(null);
        nameAndPick(setup, "Hall", "Cottage", "Cafe");
        Activity oobe = pair(setup);
        Spinner state = oobe.findViewById(R.id.state);
        TextView nextButton = oobe.findViewById(R.id.next_button);
        type(oobe, R.id.residence_name, "Beach Cottage");
        ((Spinner) oobe.findViewById(R.id.residence_type)).setSelection(2);
        type(oobe, R.id.address1, "1 Main St");
        // Clearing the address shows its error, and typing it again clears the way.
        type(oobe, R.id.address1, "");
        assertTrue(texts(oobe), texts(oobe).contains("Please enter an address."));
        type(oobe, R.id.address1, "1 Main St");
        type(oobe, R.id.postal_code, "94105");
        // The postal code looked up on the back end fills in the city and state.
        waitFor("the city of the postal code", () -> texts(oobe).contains("San Francisco"));
        assertEquals("CA", state.getSelectedItem());
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();
        Activity status = follow(oobe);
        assertEquals(DeviceStatusActivity.class, status.getClass());
        JsonObject location = backEnd.getLocations().get(backEnd.getLocations().size() - 1);
        assertEquals("Beach Cottage", location.get("name").getAsString());
        assertEquals("apartment", location.get("residence_type").getAsString());
        assertEquals("1 Main St|94105|San Francisco|CA", location.get("address_line_1").getAsString() + "|"
                + location.get("address_zip").getAsString() + "|" + location.get("address_city").getAsString() + "|"
                + location.get("address_state").getAsString());
    }

    @Test
    public void neverOnlineShowsFailureAndCancelDeletesTheDevice() throws Exception {
        Activity setup = openSetup(null);
        nameAndPick(setup, "Hall", "Cottage", "Home");
        type(setup, R.id.dc_network_password_edit_text, "wrongpassword");
        click(setup, "Continue");
        // The wrong password keeps the device offline after it registers.
        waitFor("the device's token", () -> device.getToken() != null);
        String uniqueId = device.getDeviceId();
        // Twenty seconds of polls end in the failure message; five more seconds lead back to the
        // password page.
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        idle();
        assertTrue(texts(setup), texts(setup).contains("could not connect"));
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idle();
        assertTrue(texts(setup), texts(setup).contains("Enter the network password"));
        click(setup, "Back");
        registered();
        // Cancelling deletes the registered device from the back end and from local storage, and
        // closes setup.
        click(setup, "Cancel");
        assertTrue(backEnd.getDevices().stream().noneMatch(d -> d.get("unique_id").getAsString().equals(uniqueId)));
        waitFor("the device deleted here too", () -> new DeviceDAO().getAllDevices().isEmpty());
        assertTrue(setup.isFinishing());
    }

    /**
     * As on a phone, the screen left is paused before the next one opens, then stopped (destroyed
     * when finishing), so that it no longer acts on updates; stops at a system screen.
     */
    @Override
    protected Activity follow(Activity activity) {
        // Runs pending work first, so a start requested by the last click is already queued.
        idle();
        Intent next;
        // Only starts naming a component are followed; a system request such as enabling Bluetooth
        // has none, so the loop stops there.
        while ((next = shadowOf(activity).peekNextStartedActivity()) != null && next.getComponent() != null) {
            // Takes the intent just peeked off the queue, so the loop moves on to the next.
            shadowOf(activity).getNextStartedActivity();
            ActivityController<? extends Activity> left = controllers.get(activity);
            left.pause();
            // The next screen opens before the old one is stopped, as on a phone.
            activity = open(next);
            left.stop();
            if (left.get().isFinishing()) {
                left.destroy();
            }
            idle();
        }
        return activity;
    }

    /**
     * From the start, logged in (a new account unless given), the device nearby if Bluetooth is on:
     * the menu's add path (through the residence list when there is one) opens device setup.
     */
    private Activity openSetup(JsonObject account) throws Exception {
        // With Bluetooth off, the device does not advertise, so `findDevice` finds nothing until
        // it calls `advertise` itself.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            device.advertise();
        }
        login(account != null ? account : newAccount());
        Activity menu = startApp();
        click(menu, "Add a residence");
        Activity next = follow(menu);
        // With an existing account, the residence list comes first, and "Home" is clicked to reach
        // setup.
        if (account != null) {
            click(next, "Home");
            next = follow(next);
        }
        return next;
    }

    private void nameAndPick(Activity setup, String deviceName, String residence, String network) {
        // The residence name is typed only for an account without a residence; `registerDevice`
        // passes null.
        type(setup, R.id.dc_device_name_edit_text, deviceName);
        if (residence != null) {
            type(setup, R.id.dc_residence_name_edit_text, residence);
        }
        click(setup, "Continue");
        pick(setup, network);
    }

    /** Picks a network from the list the device reported (or the list's last row, to enter one by hand). */
    private void pick(Activity setup, String network) {
        ListView list = setup.findViewById(R.id.dc_available_network_list);
        View row = find(list, network);
        assertNotNull(texts(setup), row);
        // Climbs from the matched text to the list's direct child, the only view
        // `getPositionForView` knows.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // The by-hand row has a null adapter item and is clicked as a view. Reported networks go
        // through `performItemClick`.
        if (list.getAdapter().getItem(position) == null) {
            row.performClick();
        } else {
            list.performItemClick(row, position, position);
        }
        idle();
    }

    /** Once registered, lets the device's status polls and the result page run out; returns the next screen. */
    private Activity pair(Activity setup) throws Exception {
        // Once the device has its token, one 4 s poll must find it online and show the connected
        // page. The page's 2 s delay then leads on to the next screen.
        waitFor("the device's token", () -> device.getToken() != null);
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        idle();
        assertTrue(texts(setup), texts(setup).contains("Your device is connected!"));
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        return follow(setup);
    }

    /** The device the back end registered last, once the app keeps it too. */
    private JsonObject registered() throws Exception {
        // Only one device is stored locally in these tests. The back end's last device is taken as
        // the one just registered.
        waitFor("the device kept here", () -> new DeviceDAO().getAllDevices().size() == 1);
        List<JsonObject> devices = backEnd.getDevices();
        return devices.get(devices.size() - 1);
    }

    /** Clicks what the user sees labelled with the text (the label or the row holding it). */
    private static void click(Activity activity, String text) {
        // Searches the whole window for the text.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " is not on the screen:\n" + texts(activity), view);
        // Climbs to the nearest clickable view, so a label inside a row clicks the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(text + " is disabled", view.isEnabled());
        view.performClick();
        idle();
    }
}
