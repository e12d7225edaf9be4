/*
 * Tests rules that several contact screens share: field validators and when their errors show,
 * phone prefix handling, saving a contact order, and reading a picked phone-book contact. The
 * validator test builds a bare activity holding two fields with their error views. An observer
 * records each field's latest verdict, and assertions read both that verdict and the error view.
 * The order test sets up a location with two contacts on the back end and checks the stored order
 * after a failed delete. The picked-contact test serves rows from ContactsJobsTest's PhoneBook
 * provider.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.utils.EditTextValidator;
import com.renrinex.common.utils.PhoneUtils;
import com.renrinex.common.utils.Rule;
import com.renrinex.common.utils.ValidationUtils;
import com.renrinex.emergencyContacts.common.EmergencyContactActions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the contact jobs rest on: field validation, phone formatting, saving an order. */
public class ContactRulesTest extends AppTestBase {

    @Test
    public void contactFieldRulesAndWhenTheyShow() {
        // A bare activity gives the views a window, so focus changes reach the validators.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        EditText name = new EditText(screen), email = new EditText(screen);
        TextView nameError = new TextView(screen), emailError = new TextView(screen);
        LinearLayout root = new LinearLayout(screen);
        for (View v : new View[]{name, nameError, email, emailError}) root.addView(v);
        screen.setContentView(root);
        // Holds each field's latest verdict; get returns null for a field never validated, and
        // unboxing that would throw.
        final Map<EditText, Boolean> valid = new HashMap<>();
        EditTextValidator.ValidatorObserver observer = new EditTextValidator.ValidatorObserver() {
            @Override
            public void editTextIsValid(EditText target) {
                valid.put(target, true);
            }

            @Override
            public void editTextIsInvalid(EditText target, List<Rule> failedRules) {
                valid.put(target, false);
            }
        };
        ValidationUtils.attachNonEmptyValidator(name, nameError, observer, R.string.name_missing);
        // Besides the email rules, the address in the list is refused, checked by the focus-lost
        // strategy.
        ValidationUtils.attachEmailValidator(email, emailError, observer).addRule(new EditTextValidator.IsInListRule(
                R.string.contact_email_exists, EditTextValidator.Strategy.FOCUS_LOST, Arrays.asList("ann@example.com"), false));

        name.requestFocus();
        // Typing then clearing makes a change the non-empty rule reacts to, and the field still
        // has focus when the error shows.
        name.setText("x");
        name.setText("");
        assertEquals("Please enter a name.", nameError.getText().toString());
        assertTrue(nameError.getVisibility() == View.VISIBLE && !valid.get(name));

        email.requestFocus();
        email.setText("cy@example");
        assertFalse(valid.get(email));
        // The bad address is already marked invalid, but its error stays hidden while the field
        // has focus.
        assertEquals(View.GONE, emailError.getVisibility());
        name.requestFocus();
        assertEquals("Please enter a valid email address.", emailError.getText().toString());
        assertEquals(View.VISIBLE, emailError.getVisibility());

        // 120 letters plus "@example.com" make 132 characters, enough for the too-long message.
        email.setText(String.join("", Collections.nCopies(120, "a")) + "@example.com");
        assertEquals("The email address is too long.", emailError.getText().toString());
        email.setText("");
        assertEquals("Please enter an email address.", emailError.getText().toString());
        email.setText("ann@example.com");
        assertEquals("A contact with this email address already exists.", emailError.getText().toString());
        email.setText("  cy@example.com ");
        // Surrounding spaces do not make an address invalid.
        assertTrue(valid.get(email));
        assertEquals(View.GONE, emailError.getVisibility());

        // A validator given no error style leaves the field's style as it is.
        EditText plain = new EditText(screen);
        EditTextValidator.attachValidators(plain, observer);
        plain.setText("x");
        assertTrue(valid.get(plain));
    }

    @Test
    public void phonePrefixAndCallerIdNumber() {
        // Only a leading +1 is removed; the +44 number comes back unchanged.
        assertEquals("4155550101", PhoneUtils.removePrefixFromPhoneNumber("+14155550101"));
        assertEquals("4155550101", PhoneUtils.removePrefixFromPhoneNumber("4155550101"));
        assertEquals("+447700900123", PhoneUtils.removePrefixFromPhoneNumber("+447700900123"));
        // null and empty input come back as they are.
        assertNull(PhoneUtils.removePrefixFromPhoneNumber(null));
        assertEquals("", PhoneUtils.removePrefixFromPhoneNumber(""));
        assertEquals("5550100100", PhoneUtils.getRawLeeoPhone());
    }

    @Test
    public void orderIsNotSentWhenADeleteFails() throws Exception {
        JsonObject account = newAccount();
        String token = account.get("token").getAsString();
        JsonObject fields = new JsonObject();
        fields.addProperty("name", "Lake House");
        // A location with two contacts, Ann added first, so the stored order starts as Ann then
        // Bob.
        String residence = backEnd.addLocation(token, fields).get("unique_id").getAsString();
        String ann = backEnd.addContact(token, residence, contact("Ann Lee")).get("unique_id").getAsString();
        String bob = backEnd.addContact(token, residence, contact("Bob Ray")).get("unique_id").getAsString();
        login(account);
        final Throwable[] failed = {null};
        // Asks for the order Bob then Ann together with the delete of an unknown contact id; no
        // content resolver is needed for this save.
        new EmergencyContactActions(null).saveLocationOrderState(new LocationDAO().getLocation(residence),
                Arrays.asList(bob, ann), Arrays.asList("no-such-contact"))
                .subscribe(o -> { }, e -> failed[0] = e);
        // The error is reported through the stream's error callback, so the test waits for it.
        waitFor("the failed delete", () -> failed[0] != null);
        for (JsonObject location : backEnd.getLocations()) {
            if (residence.equals(location.get("unique_id").getAsString())) {
                // The stored order is still Ann then Bob: the failed delete stopped the new order
                // from being sent.
                assertEquals("[\"" + ann + "\",\"" + bob + "\"]", location.get("unique_contact_ordering").toString());
            }
        }
    }

    @Test
    public void pickedContactMissingFieldsComeBackEmpty() {
        ContactsJobsTest.PhoneBook book = Robolectric.setupContentProvider(ContactsJobsTest.PhoneBook.class, ContactsContract.AUTHORITY);
        // Contact id 5 with a name, no email addresses, no phone numbers and no photo.
        book.people.add(new Object[]{"5", "Solo", new String[0], new String[0], null});
        EmergencyContactActions actions = new EmergencyContactActions(RuntimeEnvironment.getApplication().getContentResolver());
        EmergencyContactActions.RestContact picked = actions.getRestContactForId("5").toBlocking().single();
        assertEquals(Arrays.asList("Solo", "", ""), Arrays.asList(picked.getName(), picked.getEmail(), picked.getPhone()));
        assertNull(picked.getPhotoInputStream());
        // A non-numeric id gives a contact with an empty name rather than an error.
        assertEquals("", actions.getRestContactForId("not-a-number").toBlocking().single().getName());
        try {
            // Without a content resolver the lookup still returns a stream, and toBlocking
            // rethrows its IllegalStateException.
            new EmergencyContactActions(null).getRestContactForId("5").toBlocking().single();
            throw new AssertionError("no error without a content resolver");
        } catch (IllegalStateException expected) {
            // the stream fails instead of the call throwing
        }
    }

    private static JsonObject contact(String name) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("email", name.replace(' ', '.') + "@example.com");
        c.addProperty("phone", "4155550101");
        return c;
    }
}
