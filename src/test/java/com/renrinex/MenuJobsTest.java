/*
 * Runs the menu's jobs from the app's start: browsing residences and devices, renaming and
 * deleting devices, creating, editing and deleting residences, and the help page. openMenu and the
 * other helpers come from MenuTestBase, and ids.get gives the unique id for a residence or device
 * name. Each test acts through the screens, then checks backEnd records, the local DAO tables and
 * the menu's texts, where each residence is followed by its devices and the list ends with 'Add a
 * residence'. Creating a residence also drives device setup, with RxJava's computation scheduler
 * replaced by a TestScheduler so its delay is advanced by hand.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.EmergencyContactsActivity;
import com.renrinex.menu.DeviceMenuActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import standin.device.DeviceStandIn;

/** The menu's residences and devices, each run from the app's start. */
public class MenuJobsTest extends MenuTestBase {

    /** A finger dragged across the row from its right edge to its left. */
    private static void swipeLeft(View row) {
        // All events share one down time; their event times step 10 ms apart and end at 120 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // The press starts 5 px in from the right edge at mid-height.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a tenth of the width further left: for a 500 px row x goes 445, 395
            // and on to -5, just past the left edge.
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, row.getWidth() - 5 - i * row.getWidth() / 10f, y, 0));
        }
        // Lifting near the left edge completes a drag across nearly the full width, which opens
        // the swipe layout.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
    }

    @Test
    public void browseResidencesSelectDeviceAndRefresh() throws Exception {
        Activity menu = openMenu();
        assertEquals(DeviceMenuActivity.class, menu.getClass());
        // Passing texts(menu) as the message shows the whole list when the assertion fails.
        assertTrue(texts(menu), texts(menu).contains("Home\nHome hall\nCabin\nCabin hall\nAdd a residence\n"));
        // Changes made elsewhere reach the menu as "locations" and "devices" updates over PubNub.
        addResidence("Lake");
        waitFor("locations update", () -> texts(menu).contains("Cabin hall\nLake\n"));
        addDevice("Lake dock", ids.get("Lake"));
        waitFor("devices update", () -> texts(menu).contains("Lake\nLake dock\n"));
        // Tapping the row's upper view selects the device; going back to the status screen then
        // shows Cabin hall and Cabin in its header.
        row(menu, "Cabin hall").findViewById(R.id.device_menu_row_upper_view).performClick();
        back(menu, status);
        assertTrue(texts(status), texts(status).startsWith("Menu\nCabin hall\nCabin\n"));
    }

    @Test
    public void renameDevice() throws Exception {
        Activity menu = openMenu();
        row(menu, "Home hall").findViewById(R.id.device_menu_row_edit_icon).performClick();
        idle();
        EditText name = menu.findViewById(R.id.device_edit_text);
        View save = menu.findViewById(R.id.device_edit_header_save_button);
        // An empty name shows the error and disables save at once.
        name.setText("");
        assertEquals("Please enter a device name.", ((TextView) menu.findViewById(R.id.device_edit_text_error)).getText().toString());
        assertFalse(save.isEnabled());
        name.setText("Kitchen");
        save.performClick();
        waitFor("rename", () -> texts(menu).contains("Success!"));
        // The new name is checked on the back end record found by the device's id.
        assertEquals("Kitchen", str(find(backEnd.getDevices(), ids.get("Home hall")), "name"));
        menu.findViewById(R.id.click_target).performClick();
        waitFor("the menu's list", () -> texts(menu).contains("Home\nKitchen\nCabin\n"));
    }

    @Test
    public void deleteDevice() throws Exception {
        Activity menu = openMenu();
        SwipeLayout row = (SwipeLayout) row(menu, "Cabin hall");
        // The row must be swiped fully open before its delete icon is clicked.
        swipeLeft(row);
        assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
        row.findViewById(R.id.device_menu_row_delete_icon).performClick();
        confirm();
        waitFor("delete", () -> texts(menu).contains("Device deleted"));
        // The device is gone both from the back end and from the local table.
        assertNull(find(backEnd.getDevices(), ids.get("Cabin hall")));
        assertNull(new DeviceDAO().getDeviceByUuid(ids.get("Cabin hall")));
        // Cabin keeps its place with no device rows under it.
        waitFor("the menu's list", () -> texts(menu).contains("Home\nHome hall\nCabin\nAdd a residence\n"));
    }

    @Test
    public void createResidenceThenSetUpItsDevice() throws Exception {
        // Registers the postal code so the form's lookup can fill in city and state.
        backEnd.addPostalCode("US", "97201", "Portland", "OR");
        Activity menu = openMenu();
        RecyclerView list = menu.findViewById(R.id.menu_main_content_device_list);
        // The last adapter position is the 'Add a residence' row.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        Activity selection = follow(menu);
        selection.findViewById(R.id.residence_selection_add_button).performClick();
        Activity form = follow(selection);
        type(form, R.id.residence_name, "Beach house");
        // Choosing 'Other' brings the free-text type field filled in next.
        choose(form.findViewById(R.id.residence_type), "Other");
        type(form, R.id.other_residence_type, "Boat");
        type(form, R.id.address1, "1 Dock St");
        type(form, R.id.postal_code, "97201");
        waitFor("geocode", () -> "OR".equals(((Spinner) form.findViewById(R.id.state)).getSelectedItem()));
        assertEquals("Portland", ((EditText) form.findViewById(R.id.city)).getText().toString());
        pickPhoto(form);

        // Location permission, Bluetooth and the GPS provider are all turned on before saving,
        // since saving leads straight into device setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The advertised device offers one network named Beach.
        DeviceStandIn device = new DeviceStandIn("00:11:22:33:44:66", "SN-0077").setPubNub(pubNub)
                .addNetwork("Beach", "secretpassword", 70).advertise();
        // Setup's delayed steps on the computation scheduler wait for advanceTimeBy, while IO work
        // runs at once.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        form.findViewById(R.id.residence_create_edit_save_button).performClick();
        Activity setup = follow(form);
        ((EditText) setup.findViewById(R.id.dc_device_name_edit_text)).setText("Porch");
        setup.findViewById(R.id.dc_continue_button).performClick();
        idle();
        ListView networks = setup.findViewById(R.id.dc_available_network_list);
        // Picks the first listed network.
        networks.performItemClick(networks.getChildAt(0), 0, 0);
        idle();
        ((EditText) setup.findViewById(R.id.dc_network_password_edit_text)).setText("secretpassword");
        setup.findViewById(R.id.dc_continue_button).performClick();
        waitFor("device set up", () -> device.getToken() != null);
        // Six seconds of scheduler time passes the wait before the connected message appears.
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        idle();
        assertTrue(texts(setup), texts(setup).contains("Your device is connected!"));
        JsonObject beach = find(backEnd.getLocations(), str(find(backEnd.getDevices(), device.getDeviceId()), "location_unique_id"));
        // The back end stores the chosen type 'Other' as 'other', beside the free-text type.
        assertEquals("Beach house other Boat 1 Dock St Portland OR 97201", String.join(" ", str(beach, "name"), str(beach, "residence_type"),
                str(beach, "residence_type_other"), str(beach, "address_line_1"), str(beach, "address_city"), str(beach, "address_state"),
                str(beach, "address_zip")));
        // The picked photo is uploaded under the residence's image path.
        assertTrue(backEnd.getFile("files/locations/" + str(beach, "unique_id") + "/image").length > 0);
    }

    @Test
    public void residenceSettingsAndEdit() throws Exception {
        Activity menu = openMenu();
        row(menu, "Home").performClick();
        idle();
        // Tapping a residence row opens its settings inside the menu activity.
        assertTrue(texts(menu), texts(menu).startsWith("Back\nHome\nResidence details\nEmergency contacts\nDelete residence\n"));
        menu.findViewById(R.id.residence_settings_contact_button).performClick();
        Activity contacts = follow(menu);
        assertEquals(EmergencyContactsActivity.class, contacts.getClass());
        assertTrue(texts(contacts), texts(contacts).startsWith("Back\nHome\n"));
        menu.findViewById(R.id.residence_settings_address_button).performClick();
        Activity form = follow(menu);
        choose(form.findViewById(R.id.residence_type), "House");
        type(form, R.id.address1, "2 Elm St");
        type(form, R.id.postal_code, "97201");
        type(form, R.id.city, "Portland");
        choose(form.findViewById(R.id.state), "OR");
        pickPhoto(form);
        form.findViewById(R.id.residence_create_edit_save_button).performClick();
        // The back end save is awaited through its confirmation message.
        waitFor("saved", () -> texts(form).contains("Home information updated"));
        form.findViewById(R.id.click_target).performClick();
        // Clicking click_target closes the form.
        assertTrue(form.isFinishing());
        JsonObject home = find(backEnd.getLocations(), ids.get("Home"));
        assertEquals("house 2 Elm St Portland OR 97201", String.join(" ", str(home, "residence_type"), str(home, "address_line_1"),
                str(home, "address_city"), str(home, "address_state"), str(home, "address_zip")));
        assertEquals("2 Elm St", new LocationDAO().getLocation(ids.get("Home")).getAddressLine1());
        assertTrue(backEnd.getFile("files/locations/" + ids.get("Home") + "/image").length > 0);
        // Later, with nothing held in memory, the form shows the photo again.
        Glide.get(menu).clearMemory();
        menu.findViewById(R.id.residence_settings_address_button).performClick();
        Activity again = follow(menu);
        ImageView shown = again.findViewById(R.id.residence_image);
        // Glide loads asynchronously, so the wait polls until a bitmap drawable is set.
        waitFor("photo shown", () -> shown.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void deleteResidence() throws Exception {
        Activity menu = openMenu();
        row(menu, "Cabin").performClick();
        idle();
        menu.findViewById(R.id.residence_settings_delete_button).performClick();
        confirm();
        // Deleting the residence removes its device too, both on the back end and locally.
        waitFor("delete", () -> texts(menu).contains("Home deleted"));
        assertNull(find(backEnd.getLocations(), ids.get("Cabin")));
        assertNull(find(backEnd.getDevices(), ids.get("Cabin hall")));
        assertNull(new LocationDAO().getLocation(ids.get("Cabin")));
        assertNull(new DeviceDAO().getDeviceByUuid(ids.get("Cabin hall")));
        menu.findViewById(R.id.click_target).performClick();
        // The list now holds only Home and its device.
        waitFor("the menu's list", () -> texts(menu).contains("Home\nHome hall\nAdd a residence\n"));
    }

    @Test
    public void helpPage() throws Exception {
        Activity menu = openMenu();
        // The help button opens a web view inside the menu, and its back button returns to the
        // list.
        menu.findViewById(R.id.menu_main_bottom_button_help).performClick();
        idle();
        WebView page = menu.findViewById(R.id.help_web_view);
        assertEquals("https://api.company.example/faq/android", shadowOf(page).getLastLoadedUrl());
        menu.findViewById(R.id.help_header_back_button).performClick();
        waitFor("the menu's list", () -> texts(menu).contains("Home\nHome hall\n"));
    }
}
