/*
 * Drives the emergency-contacts screens end to end under Robolectric, starting at login and moving
 * through menus by clicking visible text. Each test first calls seed, which creates an account, a
 * residence and a device through backEnd and stores their ids in fields that login, the lookups
 * and uuid later read. Steps act through click, typeAndLeave and back, and the checks compare both
 * the rendered screen text and the records backEnd holds. PhoneBook answers contact-provider
 * queries for the pick-from-phone and caller-ID tests. png makes real image bytes, so a photo can
 * be loaded and its upload compared byte for byte.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobeta.android.dslv.DragSortListView;
import com.renrinex.common.Constants;
import com.renrinex.common.activities.ImageCaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** A residence's emergency contacts, from the app's start, against the stand-ins. */
public class ContactsJobsTest extends AppTestBase {
    /**
     * These are the ids of the name, email and phone fields on the form shared by adding, editing
     * and the after-test flow.
     */
    private static final int NAME = R.id.add_emergency_contacts_name_text_field,
            EMAIL = R.id.add_emergency_contacts_email_text_field, PHONE = R.id.add_emergency_contacts_number_text_field;
    /**
     * These are the backEnd records of the seeded contacts, in the order given to seed. uuid(i)
     * indexes into this list.
     */
    private final List<JsonObject> seeded = new ArrayList<>();
    private JsonObject account;
    private String residence, device;

    /** The phone's contacts: rows {id, name, emails, phones, photo} answering the contacts provider's queries. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Ids are strings, because they are compared with URI path segments and selection args.
         * Photo bytes may be null.
         */
        final List<Object[]> people = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries are routed by URI shape: a phone_lookup path with a number, a three-segment
            // photo path keyed by contact id, or a contacts or data path filtered by the id in
            // args[0].
            List<String> path = uri.getPathSegments();
            MatrixCursor rows = new MatrixCursor(projection);
            for (Object[] p : people) {
                // The number to look up is path segment 1, and each matching phone adds one row
                // with the name only.
                if (path.get(0).equals("phone_lookup")) {
                    for (String phone : (String[]) p[3]) {
                        // Only digits are compared on each side, so "+1 (415) 555-0199" matches a
                        // lookup of "14155550199".
                        if (phone.replaceAll("\\D", "").equals(path.get(1).replaceAll("\\D", ""))) rows.addRow(new Object[]{p[1]});
                    }
                } else if (path.size() == 3) {
                    // Segment 1 is the contact id. A contact with no photo gives no row, and the
                    // empty cursor reads as no photo.
                    if (path.get(1).equals(p[0]) && p[4] != null) rows.addRow(new Object[]{p[4]});
                } else if (p[0].equals(args[0])) {
                    if (path.get(0).equals("contacts")) rows.addRow(new Object[]{p[0], p[1]});
                    else for (String value : (String[]) p[path.get(1).equals("emails") ? 2 : 3]) rows.addRow(new Object[]{p[0], value});
                }
            }
            // A query that matches no one returns an empty cursor rather than null.
            return rows;
        }

        /**
         * onCreate returns true so the provider counts as loaded. The write methods change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void listInOrderWithPhotosRefreshedOnUpdate() throws Exception {
        seed("Ann Lee", "ann@example.com", "4155550101", "Bob Ray", "bob@example.com", "4155550102");
        // Only Ann gets a photo, so the test can tell that rows load photos one by one.
        backEnd.addContactImage(seeded.get(0).get("unique_id").getAsString(), png(40, 40));
        Activity list = contacts(login());
        // Contacts are numbered from 1 in seed order, and each number sits on the line just before
        // the name.
        assertTrue(texts(list), texts(list).matches("(?s).*\n1\nAnn Lee\n.*\n2\nBob Ray\n.*"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.emergency_contacts_edit_button).getVisibility());
        // The photo loads asynchronously, and the row's drawable becomes a GlideDrawable only once
        // the load finishes.
        waitFor("Ann's photo", () -> photo(list, "Ann Lee") instanceof GlideDrawable);
        // The new contact is added on the back end, not through the app. The list must show it as
        // the third contact with no user action.
        backEnd.addContact(account.get("token").getAsString(), residence, contact("Cy Doe", "cy@example.com", "4155550103"));
        waitFor("the contacts update", () -> texts(list).contains("\n3\nCy Doe\n"));
    }

    @Test
    public void addContactChecksFieldsThenSaves() throws Exception {
        seed("Ann Lee", "ann@example.com", "4155550101");
        Activity list = contacts(login());
        Activity add = click(list, "Add Contact");
        View save = add.findViewById(R.id.emergency_contacts_save_button);
        // A field is checked when it is left. The email has no top-level domain, and the phone is
        // Ann's, so both errors show at once.
        typeAndLeave(add, NAME, "Cy Doe");
        typeAndLeave(add, EMAIL, "cy@example");
        typeAndLeave(add, PHONE, "4155550101");
        assertTrue(texts(add), texts(add).contains("Please enter a valid email address.\n")
                && texts(add).contains("A contact with this phone number already exists.\n"));
        // The email is now valid but belongs to Ann, so the duplicate-email error appears.
        typeAndLeave(add, EMAIL, "ann@example.com");
        typeAndLeave(add, PHONE, "4155550123");
        assertTrue(texts(add), texts(add).contains("A contact with this email address already exists.\n"));
        // Save stays disabled while any field shows an error.
        assertFalse(save.isEnabled());
        typeAndLeave(add, EMAIL, "cy@example.com");
        // Clearing the name gives its own error even though the email and phone are now valid.
        typeAndLeave(add, NAME, "");
        assertTrue(texts(add), texts(add).contains("Please enter a name.\n"));
        assertFalse(save.isEnabled());
        typeAndLeave(add, NAME, "Cy Doe");
        assertTrue(save.isEnabled());
        save.performClick();
        waitFor("saved", add::isFinishing);
        // The typed "4155550123" is stored with a country prefix, as "+14155550123".
        assertEquals("+14155550123", named("Cy Doe").get("phone").getAsString());
        // The list stayed under the add screen. back replays its return to the front before its
        // text is checked, and the new contact then shows second.
        back(list);
        assertTrue(texts(list), texts(list).contains("\n2\nCy Doe\n"));
    }

    @Test
    public void editContactSaved() throws Exception {
        seed("Ann Lee", "ann@example.com", "4155550101", "Bob Ray", "bob@example.com", "4155550102");
        Activity list = contacts(login());
        Activity edit = click(list, "Bob Ray");
        // The form opens filled in: title, Save, then name, email and phone in that order.
        assertTrue(texts(edit), texts(edit).contains("Edit Contact\nSave\nBob Ray\nbob@example.com\n4155550102\n"));
        typeAndLeave(edit, NAME, "Bob Roy");
        edit.findViewById(R.id.emergency_contacts_save_button).performClick();
        waitFor("saved", edit::isFinishing);
        // An edit keeps the same unique_id, so the seeded record is updated and no new record is
        // created.
        assertEquals(seeded.get(1).get("unique_id"), named("Bob Roy").get("unique_id"));
        back(list);
        assertTrue(texts(list), texts(list).contains("\n2\nBob Roy\n"));
    }

    @Test
    public void addFromPhoneBook() throws Exception {
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries to this
        // PhoneBook.
        PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Dana has two emails, two phones (one formatted) and a 40 by 30 photo. This tests which
        // value of each is chosen and how the number is cleaned.
        book.people.add(new Object[]{"7", "Dana Cruz", new String[]{"dana@example.com", "d2@example.com"},
                new String[]{"+1 (415) 555-0199", "4155550100"}, png(40, 30)});
        seed();
        Activity add = click(contacts(login()), "Add Contact");
        // The permission is granted before the click, and the test expects a pick intent as the
        // next started activity.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.findViewById(R.id.add_emergency_contacts_add_contact_button).performClick();
        idle();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        ImageView avatar = add.findViewById(R.id.add_emergency_contacts_avatar_image);
        waitFor("the picked photo", () -> avatar.getDrawable() instanceof GlideDrawable);
        // The first email and the first phone are used. "+1 (415) 555-0199" keeps only its digits,
        // giving "14155550199".
        assertEquals(Arrays.asList("Dana Cruz", "dana@example.com", "14155550199"),
                Arrays.asList(text(add, NAME), text(add, EMAIL), text(add, PHONE)));
    }

    @Test
    public void cameraPhotoCroppedUploadedAndListed() throws Exception {
        seed();
        Activity list = contacts(login());
        Activity add = click(list, "Add Contact");
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera activity is registered for ACTION_IMAGE_CAPTURE with the default category, so
        // the capture intent has an activity to resolve to.
        ComponentName cameraApp = new ComponentName("com.example.camera", "Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(add.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(add.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        // Tapping the avatar opens the image-source chooser dialog, and its take-photo button is
        // tapped next.
        add.findViewById(R.id.add_emergency_contacts_avatar_image).performClick();
        idle();
        ((DialogFragment) ((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("IMAGE_SOURCE_CHOOSER_TAG"))
                .getDialog().findViewById(R.id.take_photo_button).performClick();
        Intent captureRequest = shadowOf(add).getNextStartedActivity();
        // The add screen starts the capture screen, and that screen in turn starts the camera
        // intent.
        Activity crop = open(captureRequest);
        Intent camera = shadowOf(crop).getNextStartedActivity();
        // A 60 by 40 PNG is written to the EXTRA_OUTPUT path, as a camera would, before the
        // capture screen gets its result.
        Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png(60, 40));
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, new Intent());
        crop.findViewById(R.id.crop_save_button).performClick();
        waitFor("cropped", crop::isFinishing);
        Intent cropped = shadowOf(crop).getResultIntent();
        // The crop result is handed to the add screen by hand, passing on the result code and
        // intent the capture screen finished with.
        shadowOf(add).receiveResult(captureRequest, shadowOf(crop).getResultCode(), cropped);
        typeAndLeave(add, NAME, "Eve Fox");
        typeAndLeave(add, EMAIL, "eve@example.com");
        typeAndLeave(add, PHONE, "4155550177");
        add.findViewById(R.id.emergency_contacts_save_button).performClick();
        waitFor("saved", add::isFinishing);
        byte[] uploaded = backEnd.getFile("files/contacts/" + named("Eve Fox").get("unique_id").getAsString() + "/image");
        // The bytes uploaded under the new contact's id must equal the cropped file named in
        // KEY_FILE_PATH.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(cropped.getStringExtra(ImageCaptureActivity.KEY_FILE_PATH))), uploaded));
        back(list);
        // After the return, the list shows the uploaded photo on Eve's row.
        waitFor("Eve's photo", () -> photo(list, "Eve Fox") instanceof GlideDrawable);
    }

    @Test
    public void reorderAndDeleteSaved() throws Exception {
        seed("Ann Lee", "ann@example.com", "4155550101", "Bob Ray", "bob@example.com", "4155550102",
                "Cy Doe", "cy@example.com", "4155550103");
        backEnd.addContactImage(uuid(0).getAsString(), png(40, 40));
        Activity list = contacts(login());
        waitFor("Ann's photo", () -> photo(list, "Ann Lee") instanceof GlideDrawable);
        Activity order = click(list, "Edit");
        View save = order.findViewById(R.id.emergency_contacts_save_button);
        // Save starts disabled and stays so until the order changes.
        assertFalse(save.isEnabled());
        // The test waits for the photo on the reorder screen too, so a photo left behind by a
        // reused row would show up as wrong.
        waitFor("Ann's photo to reorder", () -> photo(order, "Ann Lee") instanceof GlideDrawable);
        ((DragSortListView) order.findViewById(R.id.emergency_contact_re_order_list)).moveItem(0, 2);
        idle();
        // Bob, who has no photo, takes Ann's row and shows no photo of hers.
        assertFalse(photo(order, "Bob Ray") instanceof GlideDrawable);
        View bob = find(order.getWindow().getDecorView(), "Bob Ray");
        while (bob.findViewById(R.id.emergency_contact_drag_item_delete_button) == null) bob = (View) bob.getParent();
        // Deleting Bob leaves Cy then Ann.
        bob.findViewById(R.id.emergency_contact_drag_item_delete_button).performClick();
        idle();
        save.performClick();
        waitFor("saved", order::isFinishing);
        // The saved ordering holds only the ids of Cy and Ann, in that order. Bob's record is gone
        // from backEnd as well.
        assertEquals(Arrays.asList(uuid(2), uuid(0)), residence().getAsJsonArray("unique_contact_ordering").asList());
        assertEquals(Arrays.asList("Ann Lee", "Cy Doe"), names());
        back(list);
        assertTrue(texts(list), texts(list).matches("(?s).*\n1\nCy Doe\n.*\n2\nAnn Lee\n.*") && !texts(list).contains("Bob"));
    }

    @Test
    public void contactsAfterTest() throws Exception {
        seed();
        // The test waits until test mode is set on the back end, because an alarm is recorded only
        // after that.
        Activity test = click(click(login(), "Alarms"), "Test your alarms");
        waitFor("test mode", () -> residence().get("test_mode").getAsBoolean());
        // A smoke alarm from the seeded device completes the test.
        backEnd.addAlarm(device, "smoke", null);
        waitFor("the test passed", () -> texts(test).contains("Done"));
        click(test, "Done");
        // With no contacts yet, the after-test screen offers to add one or to go on without.
        Activity after = click(test, "Add now");
        assertTrue(texts(after), texts(after).contains("Add emergency contacts so someone is called when an alarm goes off.\n"
                + "Add Contact\nContinue without contacts\n"));
        Activity add = click(after, "Add Contact");
        typeAndLeave(add, NAME, "Cy Doe");
        typeAndLeave(add, EMAIL, "cy@example.com");
        typeAndLeave(add, PHONE, "4155550123");
        add.findViewById(R.id.emergency_contacts_save_button).performClick();
        waitFor("saved", add::isFinishing);
        back(after);
        // Once a contact exists the text changes, and the new contact shows as not yet confirmed.
        assertTrue(texts(after), texts(after).contains("These contacts are called when an alarm goes off. You can add more.\n"
                + "1\nCy Doe\nNot confirmed yet\nAdd Contact\nDone\n"));
        click(after, "Done");
        assertTrue(after.isFinishing());
    }

    @Test
    public void callerIdAddedThenBannerHides() throws Exception {
        // The provider starts empty, so the app's number is not in the phone book and the banner
        // shows.
        PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        seed();
        Activity list = contacts(login());
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View banner = list.findViewById(R.id.top_fragment_container);
        find(banner, "Add caller ID").performClick();
        // The vCard offer starts asynchronously, so the test waits for the started intent.
        waitFor("the vCard offered", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent offer = shadowOf(list).getNextStartedActivity();
        assertEquals("text/x-vcard", offer.getType());
        String vcard = new String(Files.readAllBytes(Paths.get(offer.getData().getPath())));
        // The greedy leading pattern picks the value after the last TEL line in the vCard.
        String tel = vcard.replaceAll("(?s).*\nTEL[^:]*:([^\r\n]*).*", "$1");
        assertEquals(Constants.Common.LEEO_TEL, tel);
        // A phone-book entry with that number lets a phone_lookup on it find a match.
        book.people.add(new Object[]{"9", "Renrinex Alert", new String[0], new String[]{tel}, null});
        // A canceled result is enough here. Once the number is in the phone book the banner hides.
        shadowOf(list).receiveResult(offer, Activity.RESULT_CANCELED, null);
        waitFor("the banner hidden", () -> banner.getVisibility() == View.GONE);
    }

    // ---- seeding and steps ----

    /** A new account whose residence "Lake House" has a device and the given contacts (name, email, phone each). */
    private void seed(String... contacts) {
        // A new account is made on each call. The residence and device ids stored here are read by
        // the lookups and by contactsAfterTest.
        account = newAccount();
        String token = account.get("token").getAsString();
        JsonObject fields = new JsonObject();
        fields.addProperty("name", "Lake House");
        residence = backEnd.addLocation(token, fields).get("unique_id").getAsString();
        fields = new JsonObject();
        fields.addProperty("name", "Hallway");
        device = backEnd.addDevice(token, residence, fields).get("unique_id").getAsString();
        // Contacts come in triples, so the argument count must be a multiple of three, or
        // contacts[i + 2] overruns the array.
        for (int i = 0; i < contacts.length; i += 3) {
            seeded.add(backEnd.addContact(token, residence, contact(contacts[i], contacts[i + 1], contacts[i + 2])));
        }
    }

    private static JsonObject contact(String name, String email, String phone) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("email", email);
        c.addProperty("phone", phone);
        return c;
    }

    /** Logs in and starts the app: the device status screen. */
    private Activity login() throws Exception {
        // seed must have run first, since account is read here.
        login(account);
        return startApp();
    }

    /** Brings a screen back to the front, as when the one it opened closes. */
    private void back(Activity screen) {
        // This replays the lifecycle of an activity that was covered and then shown again, and
        // idles so the work it triggers runs.
        controllers.get(screen).pause().stop().restart().start().resume();
        idle();
    }

    private Activity contacts(Activity status) throws Exception {
        // The path is the menu, then the residence named by seed, then its contacts screen.
        return click(click(click(status, "Menu"), "Lake House"), "Emergency contacts");
    }

    /** Clicks the view showing the text (or its clickable parent) once it shows, and opens the screen it starts, if any. */
    private Activity click(Activity screen, String text) throws Exception {
        // The failure message includes the screen's current text, to show what was there when the
        // wait ran out.
        waitFor(text + " in\n" + texts(screen), () -> find(screen.getWindow().getDecorView(), text) != null);
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // If no activity was started, the same screen is returned, so calls can be chained through
        // clicks that stay on one screen.
        return next == null ? screen : open(next);
    }

    /** Types into a field and leaves it, as the user moving on. */
    private static void typeAndLeave(Activity screen, int field, String text) {
        type(screen, field, text);
        // Clearing the focus is what counts as leaving the field here, so any per-field check runs
        // before idle.
        screen.findViewById(field).clearFocus();
        idle();
    }

    private static String text(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    /** The photo on the list row of the named contact. */
    private static Drawable photo(Activity list, String name) {
        View row = find(list.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.emergency_contacts_item_image) == null) row = (View) row.getParent();
        return ((ImageView) row.findViewById(R.id.emergency_contacts_item_image)).getDrawable();
    }

    private JsonObject named(String name) {
        for (JsonObject c : backEnd.getContacts()) {
            // The search matches the residence as well as the name, so records of other residences
            // on the back end are ignored.
            if (c.get("name").getAsString().equals(name) && residence.equals(c.get("location_unique_id").getAsString())) return c;
        }
        throw new AssertionError("no contact " + name + " on the back end");
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JsonObject c : backEnd.getContacts()) {
            // The names come in backEnd's order, which the reorder test compares directly.
            if (residence.equals(c.get("location_unique_id").getAsString())) names.add(c.get("name").getAsString());
        }
        return names;
    }

    private JsonObject residence() {
        for (JsonObject l : backEnd.getLocations()) {
            if (residence.equals(l.get("unique_id").getAsString())) return l;
        }
        throw new AssertionError("no residence");
    }

    private JsonElement uuid(int seed) {
        // seed is the index in seeded, not a random seed.
        return seeded.get(seed).get("unique_id");
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size is encoded as PNG, so the photo can be decoded and
        // its upload compared byte for byte.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
