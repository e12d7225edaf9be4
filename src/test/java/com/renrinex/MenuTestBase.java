package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * Helpers of the menu's tests: a user with residences and devices on the back end, the app run to
 * its menu (on a tall screen, to see the whole list).
 */
@Config(qualifiers = "h1200dp")
public abstract class MenuTestBase extends AppTestBase {
    /** Unique ids of what openMenu put on the back end, by name. */
    protected final Map<String, String> ids = new HashMap<>();
    /**
     * Set by openMenu; addResidence and addDevice send it, so run openMenu (or set it) before
     * calling them.
     */
    protected String token;
    protected Activity status;

    /** Residences Home and Cabin with a device each, logged in, the menu opened from device status. */
    protected Activity openMenu() throws Exception {
        JsonObject account = newAccount();
        token = account.get("token").getAsString();
        // Each residence gets one device named after it, so ids holds "Home", "Cabin", "Home hall"
        // and "Cabin hall".
        for (String home : new String[]{"Home", "Cabin"}) {
            addDevice(home + " hall", addResidence(home));
        }
        login(account);
        status = startApp();
        status.findViewById(R.id.device_status_header_left_menu).performClick();
        Activity menu = follow(status);
        // Stopped as it would be behind the menu, because back() restarts this controller and
        // needs a stopped activity.
        controllers.get(status).pause().stop();
        // "Cabin hall" is the last name put on the back end, so the wait ends only once that
        // device's row text has appeared.
        waitFor("the menu's list", () -> texts(menu).contains("Cabin hall"));
        return menu;
    }

    /**
     * A second residence with the same name overwrites the first one's id in ids.
     */
    protected String addResidence(String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("name", name);
        ids.put(name, backEnd.addLocation(token, fields).get("unique_id").getAsString());
        return ids.get(name);
    }

    /**
     * The residence is a unique id, as addResidence returns it.
     */
    protected void addDevice(String name, String residence) {
        ids.put(name, backEnd.addDevice(token, residence, device(name, "1.2.3")).get("unique_id").getAsString());
    }

    /** The back end's record with that unique id, or null. */
    protected static JsonObject find(Iterable<JsonObject> records, String uniqueId) {
        for (JsonObject record : records) {
            if (uniqueId.equals(str(record, "unique_id"))) {
                return record;
            }
        }
        return null;
    }

    /**
     * Gson gives null for an absent field, so a missing name throws NullPointerException here.
     */
    protected static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    /** The menu's list row showing the given text. */
    protected static View row(Activity menu, String text) {
        // A RecyclerView's children are only the rows laid out on screen; the tall screen in
        // @Config keeps every row laid out so it can be found.
        RecyclerView list = menu.findViewById(R.id.menu_main_content_device_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.device_menu_row_text);
            // Rows without a label view are skipped. The match is on the exact text, and the first
            // match wins.
            if (label != null && text.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in\n" + texts(menu));
    }

    /** The finished activity's result handed back to the stopped one that started it, which comes to the front. */
    protected void back(Activity finished, Activity caller) {
        // Only a finishing activity has a result to hand back.
        assertTrue(finished.isFinishing());
        ActivityController<? extends Activity> controller = controllers.get(caller);
        // The order follows the platform: restart, then the result, then resume, so the result
        // arrives before the caller resumes.
        controller.restart();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.resume();
        idle();
    }

    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A choice made in a spinner's dropdown, which then closes. */
    protected static void choose(Spinner spinner, String item) {
        spinner.performClick();
        // If no item equals the text, the selection stays as it was and nothing fails. If several
        // match, the last one is chosen.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        spinner.onWindowFocusChanged(true);
        idle();
    }

    /** The form's photo picked from the gallery: the chooser, the capture screen, the gallery's answer, the crop. */
    protected void pickPhoto(Activity form) throws Exception {
        form.findViewById(R.id.residence_image).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_button).performClick();
        idle();
        // The chooser's button started the capture screen from the form. The capture screen's
        // first start is the gallery pick.
        Activity capture = open(shadowOf(form).getNextStartedActivity());
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any bytes will do for the file; only its Uri goes back as the gallery's answer.
        File image = new File(capture.getCacheDir(), "photo.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        capture.findViewById(R.id.crop_save_button).performClick();
        waitFor("photo saved", capture::isFinishing);
        // The form must be stopped, as it would be behind the capture screen, because back()
        // restarts it.
        controllers.get(form).pause().stop();
        back(capture, form);
    }
}
