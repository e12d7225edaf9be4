/*
 * Tests the home create/edit form, the residence settings panel in the menu, and copying a
 * Location through a Parcel. Setup comes from MenuTestBase: openMenu, the ids of named locations,
 * the token, addResidence, addDevice, row and choose. form builds the create/edit activity
 * straight from its start intent: a null id opens an empty form and a location id opens that
 * location for editing. The checks look at error views, at whether the Save button is enabled, and
 * at what the back end stored. Postal codes are added to the back end first, so the form's lookup
 * fills in city and state.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the menu's residence jobs rest on: the residence form's checks, its save, the settings' buttons. */
public class ResidenceRulesTest extends MenuTestBase {

    /**
     * The activity comes from getStartIntent, so it gets the same extras a real start would.
     */
    private Activity form(String locationId) {
        return Robolectric.buildActivity(ResidenceCreateEditActivity.class,
                ResidenceCreateEditActivity.getStartIntent(RuntimeEnvironment.getApplication(), locationId)).setup().get();
    }

    private static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void residenceFormChecksEveryField() throws Exception {
        login(newAccount());
        // Gives the back end an answer for this postal code, so the form can fill in city and
        // state.
        backEnd.addPostalCode("US", "10001", "New York", "NY");
        Activity form = form(null);
        View save = form.findViewById(R.id.residence_create_edit_save_button);
        Spinner type = form.findViewById(R.id.residence_type);
        // Picking the prompt entry counts as no type chosen and shows the type error.
        choose(type, "Residence type");
        assertTrue(shown(form, R.id.residence_type_error));
        choose(type, "Apartment");
        assertFalse(shown(form, R.id.residence_type_error));
        type(form, R.id.residence_name, "Flat");
        type(form, R.id.address1, "5 Main St");
        // Three digits are not a five-digit ZIP and bring up the ZIP error at once.
        type(form, R.id.postal_code, "123");
        assertEquals("Please enter a valid 5-digit ZIP code.", ((TextView) form.findViewById(R.id.postal_code_error)).getText().toString());
        type(form, R.id.postal_code, "10001");
        // The lookup is asynchronous, so the test waits for the state spinner to change.
        waitFor("geocode", () -> "NY".equals(((Spinner) form.findViewById(R.id.state)).getSelectedItem()));
        assertEquals("New York", ((EditText) form.findViewById(R.id.city)).getText().toString());
        assertTrue(save.isEnabled());
        // A region outside the state list leaves the state to be chosen again.
        backEnd.addPostalCode("US", "00901", "San Juan", "PR");
        type(form, R.id.postal_code, "00901");
        waitFor("geocode", () -> "San Juan".equals(((EditText) form.findViewById(R.id.city)).getText().toString()));
        // PR is not in the state list, so the spinner falls back to position 0 and Save turns off.
        assertEquals(0, ((Spinner) form.findViewById(R.id.state)).getSelectedItemPosition());
        assertFalse(save.isEnabled());
        type(form, R.id.postal_code, "10001");
        waitFor("geocode", () -> "NY".equals(((Spinner) form.findViewById(R.id.state)).getSelectedItem()));
        // "Other" asks for the type in words, and Save waits for it.
        choose(type, "Other");
        assertTrue(shown(form, R.id.other_residence_type));
        assertFalse(save.isEnabled());
        type(form, R.id.other_residence_type, "Loft");
        assertTrue(save.isEnabled());
        choose(type, "House");
        assertFalse(shown(form, R.id.other_residence_type));
        // Moving away from Other hides its text field, and Save no longer needs that text.
        assertTrue(save.isEnabled());
        type(form, R.id.residence_name, "");
        assertEquals("Please enter a name for your home.", ((TextView) form.findViewById(R.id.residence_name_error)).getText().toString());
        assertFalse(save.isEnabled());
    }

    @Test
    public void editSavesOnlyChangesAndReportsWhenTheBackEndRefuses() throws Exception {
        openMenu();
        Activity form = form(ids.get("Home"));
        View save = form.findViewById(R.id.residence_create_edit_save_button);
        // Every address field is set, so the edit is complete enough to save.
        choose(form.findViewById(R.id.residence_type), "Condo");
        type(form, R.id.address1, "3 Oak St");
        type(form, R.id.postal_code, "10001");
        type(form, R.id.city, "New York");
        choose(form.findViewById(R.id.state), "NY");
        save.performClick();
        waitFor("saved", () -> texts(form).contains("Home information updated"));
        assertEquals("3 Oak St", str(find(backEnd.getLocations(), ids.get("Home")), "address_line_1"));
        // No image was chosen, so no image file is uploaded for the location.
        assertNull(backEnd.getFile("files/locations/" + ids.get("Home") + "/image"));

        Activity again = form(ids.get("Home"));
        View saveAgain = again.findViewById(R.id.residence_create_edit_save_button);
        // An edit form with no changes keeps Save disabled until a field differs.
        assertFalse(saveAgain.isEnabled());
        type(again, R.id.address1, "4 Oak St");
        assertTrue(saveAgain.isEnabled());
        // Deleting the location on the back end first makes the next save fail.
        HttpURLConnection delete = (HttpURLConnection) new URL(backEnd.getBaseUrl() + "api/locations/" + ids.get("Home") + "/").openConnection();
        delete.setRequestMethod("DELETE");
        delete.setRequestProperty("X-Api-Auth-Token", token);
        assertEquals(200, delete.getResponseCode());
        saveAgain.performClick();
        waitFor("refused", () -> texts(again).contains("The home information could not be updated. Please try again."));
        // The refused save leaves the form open so the user can retry.
        assertFalse(again.isFinishing());
    }

    @Test
    public void residenceSettingsOfferContactsOnceTheResidenceHasADevice() throws Exception {
        Activity menu = openMenu();
        addResidence("Lake");
        waitFor("locations update", () -> texts(menu).contains("Lake"));
        row(menu, "Lake").performClick();
        idle();
        // A residence without devices shows the add-device button and the no-device message, but
        // no contacts button.
        assertTrue(shown(menu, R.id.residence_settings_add_device) && shown(menu, R.id.residence_settings_no_device_message));
        assertFalse(shown(menu, R.id.residence_settings_contact_button));
        addDevice("Lake dock", ids.get("Lake"));
        // The panel updates by itself once the back end has a device in the residence.
        waitFor("devices update", () -> shown(menu, R.id.residence_settings_contact_button));
        assertFalse(shown(menu, R.id.residence_settings_add_device));
    }

    @Test
    public void aLocationPassedThroughAParcelKeepsItsFields() {
        // Only fields marked with @Expose are read from this JSON.
        Location home = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson("{\"id\":7,"
                + "\"name\":\"Home\",\"residence_type\":\"other\",\"residence_type_other\":\"Barn\",\"user_id\":3,"
                + "\"test_mode\":true,\"dual_detector_count\":2,\"alarm_test_reminders_remaining\":1,"
                + "\"contacts\":[{\"unique_id\":\"c1\"}],\"devices\":[{\"name\":\"Hall\"}]}", Location.class);
        Parcel parcel = Parcel.obtain();
        home.writeToParcel(parcel, 0);
        // The parcel must be rewound before the copy reads from it.
        parcel.setDataPosition(0);
        Location copy = Location.CREATOR.createFromParcel(parcel);
        assertEquals(Long.valueOf(7), copy.getLocationId());
        // The scalar fields are joined into one string so a single assertion shows them all.
        assertEquals("other Barn 3 true 2 1", copy.getResidenceType() + " " + copy.getResidenceTypeOther() + " "
                + copy.getUserId() + " " + copy.getTestMode() + " " + copy.getDualDetectorCount() + " "
                + copy.getAlarmTestRemindersRemaining());
        assertEquals("c1", copy.getContacts().get(0).getUniqueId());
        assertEquals("Hall", copy.getDevices().get(0).getName());
    }
}
