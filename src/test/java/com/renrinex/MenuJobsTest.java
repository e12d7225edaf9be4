package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;
import com.renrinex.common.dao.DeviceDAO;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.menu.DeviceMenuActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J23-J29: the menu's residences and devices, run from the app's start. */
public class MenuJobsTest extends AppTestBase {
    private String token;
    private Activity status;

    /** Two residences with a device each on the back end, logged in, the menu opened from device status. */
    private Activity openMenu() throws Exception {
        JsonObject account = newAccount();
        token = account.get("token").getAsString();
        for (String home : new String[]{"Home", "Cabin"}) {
            addDevice(home + " hall", addResidence(home));
        }
        final boolean[] done = {false};
        UserHelper.getInstance().login(account.get("email").getAsString(), "secret123", new UserHelper.AuthCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        waitFor("login", () -> done[0]);
        status = startApp();
        status.findViewById(R.id.device_status_header_left_menu).performClick();
        return follow(status);
    }

    private String addResidence(String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        return backEnd.addLocation(token, fields).get("unique_id").getAsString();
    }

    private String addDevice(String name, String residence) {
        JsonObject device = new JsonObject();
        device.addProperty("name", name);
        device.addProperty("software_version", "1.2.3");
        device.addProperty("color_hue", 0.5);
        device.addProperty("color_saturation", 1.0);
        device.addProperty("color_value", 0.5);
        return backEnd.addDevice(token, residence, device).get("unique_id").getAsString();
    }

    /** The menu's list row showing the given text. */
    private static View row(Activity menu, String text) {
        RecyclerView list = menu.findViewById(R.id.menu_main_content_device_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.device_menu_row_text);
            if (label != null && text.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in\n" + texts(menu));
    }

    /** The finished activity's result handed back to the one that started it, which comes to the front. */
    private void back(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        ActivityController<? extends Activity> controller = controllers.get(caller);
        controller.pause().stop().restart();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.resume();
        idle();
    }

    @Test
    public void j23_browseResidencesAndSelectDevice() throws Exception {
        Activity menu = openMenu();
        assertEquals(DeviceMenuActivity.class, menu.getClass());
        assertTrue(texts(menu), texts(menu).contains("Home\nHome hall\nCabin\nCabin hall\n"));
        row(menu, "Cabin hall").findViewById(R.id.device_menu_row_upper_view).performClick();
        back(menu, status);
        assertTrue(texts(status), texts(status).startsWith("Menu\nCabin hall\nCabin\n"));
    }

    @Test
    public void j24_renameDevice() throws Exception {
        Activity menu = openMenu();
        row(menu, "Home hall").findViewById(R.id.device_menu_row_edit_icon).performClick();
        idle();
        EditText name = menu.findViewById(R.id.device_edit_text);
        View save = menu.findViewById(R.id.device_edit_header_save_button);
        name.setText("");
        assertEquals("Please enter a device name.", ((TextView) menu.findViewById(R.id.device_edit_text_error)).getText().toString());
        assertFalse(save.isEnabled());
        name.setText("Kitchen");
        assertTrue(save.isEnabled());
        save.performClick();
        waitFor("rename", () -> texts(menu).contains("Success!"));
        assertEquals("Kitchen", backEnd.getDevices().stream().filter(d -> "Kitchen".equals(d.get("name").getAsString())).findFirst().get().get("name").getAsString());
        menu.findViewById(R.id.click_target).performClick();
        idle();
        assertTrue(texts(menu), texts(menu).contains("Home\nKitchen\n"));
    }

    /** A finger dragged from the row's right edge to its left. */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, row.getWidth() - 5 - i * row.getWidth() / 10f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void j25_deleteDevice() throws Exception {
        Activity menu = openMenu();
        SwipeLayout row = (SwipeLayout) row(menu, "Cabin hall");
        swipeLeft(row);
        System.out.println("STATUS " + row.getOpenStatus());
        row.findViewById(R.id.device_menu_row_delete_icon).performClick();
        confirm();
        waitFor("delete", () -> texts(menu).contains("Device deleted"));
        assertTrue(backEnd.getDevices().stream().noneMatch(d -> "Cabin hall".equals(d.get("name").getAsString())));
        assertTrue(new DeviceDAO().getAllDevices().stream().noneMatch(d -> "Cabin hall".equals(d.getName())));
        assertTrue(texts(menu), texts(menu).contains("Home\nHome hall\nCabin\nAdd a residence"));
    }

    /** A choice made in a spinner's dropdown, which then closes. */
    private static void choose(Spinner spinner, String item) {
        spinner.performClick();
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        spinner.onWindowFocusChanged(true);
        idle();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        idle();
    }

    @Test
    public void j26_createResidence() throws Exception {
        backEnd.addPostalCode("US", "97201", "Portland", "OR");
        Activity menu = openMenu();
        RecyclerView list = menu.findViewById(R.id.menu_main_content_device_list);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        Activity selection = follow(menu);
        selection.findViewById(R.id.residence_selection_add_button).performClick();
        Activity form = follow(selection);
        System.out.println("SCREEN " + form.getClass() + "\n" + texts(form));
        type(form, R.id.residence_name, "Beach house");
        choose(form.findViewById(R.id.residence_type), "Other");
        System.out.println("SCREEN " + form.getClass() + "\n" + texts(form));
        type(form, R.id.other_residence_type, "Boat");
        type(form, R.id.address1, "1 Dock St");
        type(form, R.id.postal_code, "97201");
        waitFor("geocode", () -> "Portland".equals(((EditText) form.findViewById(R.id.city)).getText().toString()));
        System.out.println("SCREEN " + form.getClass() + "\n" + texts(form));
        System.out.println("SAVE " + form.findViewById(R.id.residence_create_edit_save_button).isEnabled());
    }
}
