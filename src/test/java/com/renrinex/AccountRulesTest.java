/*
 * Drives the running app to check the account screens: the field rules on the create-account form,
 * the password confirmation rule, the error messages from server answers, and how RestError treats
 * a 401. Screen helpers come from AccountJobsTest. Expected texts are looked up by string resource
 * name, so the checks follow the app's own strings.
 */
package com.renrinex;

import static com.renrinex.AccountJobsTest.click;
import static com.renrinex.AccountJobsTest.dismissMessage;
import static com.renrinex.AccountJobsTest.nextScreen;
import static com.renrinex.AccountJobsTest.result;
import static com.renrinex.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.RestError;
import com.renrinex.common.helpers.UserHelper;

import okhttp3.ResponseBody;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/** The field checks, the error answers and the 401 handling the account jobs rest on. */
public class AccountRulesTest extends AppTestBase {

    /**
     * Fifty-one x characters, built by filling a char array with '\0' and replacing each one.
     */
    private static final String LONG_WORD = new String(new char[51]).replace('\0', 'x');

    @Test
    public void createAccountFieldChecks() throws Exception {
        Activity screen = startApp();
        click(screen, R.id.create_account_button);
        // Each row is an input plus the name of the string expected under the field, with null
        // meaning no error. The rows run in order on one screen, so each check overwrites the
        // field's previous text.
        String[][] cases = {
                {"", "name_missing"}, {LONG_WORD + " Lee", "first_name_too_long"}, {"Ann", "last_name_missing"},
                {"Ann " + LONG_WORD, "last_name_too_long"}, {"Ann Lee Ann Lee Ann Lee Ann Lee Ann Lee Ann Lee Ann Lee "
                + "Ann Lee Ann Lee Ann Lee Ann Lee Ann Lee Ann Lee Ann Lee", "name_too_long"}, {"Ann Lee", null}};
        for (String[] c : cases) {
            assertEquals(c[0], message(screen, c[1]), check(screen, R.id.username, R.id.username_error, c[0]));
        }
        cases = new String[][]{{"", "phone_number_missing"}, {"12", "phone_number_invalid"}, {"+44 20 7946 0958", null}};
        for (String[] c : cases) {
            assertEquals(c[0], message(screen, c[1]), check(screen, R.id.mobile_phone, R.id.mobile_phone_error, c[0]));
        }
        cases = new String[][]{{"", "email_missing"}, {"robin@example", "email_invalid"},
                {LONG_WORD + LONG_WORD + LONG_WORD + "@example.com", "email_too_long"}, {"robin@example.com", null}};
        for (String[] c : cases) {
            assertEquals(c[0], message(screen, c[1]), check(screen, R.id.email, R.id.email_error, c[0]));
        }
        // seven77 has 7 characters and fails as too short, while eight888 has 8 and passes.
        cases = new String[][]{{"", "password_missing"}, {"seven77", "password_too_short"},
                {LONG_WORD + LONG_WORD + LONG_WORD, "password_too_long"}, {"eight888", null}};
        for (String[] c : cases) {
            assertEquals(c[0], message(screen, c[1]), check(screen, R.id.password, R.id.password_error, c[0]));
        }
        // An email rule waits for the focus to leave; coming back hides the error but keeps it invalid.
        type(screen, R.id.email, "robin@");
        // No error yet, because the focus has not left the email field.
        assertNull(text(screen, R.id.email_error));
        click(screen, R.id.terms_accepted_switch_button);
        // Accepting the terms is not enough while the email is still invalid.
        assertFalse(screen.findViewById(R.id.next_button).isEnabled());
        type(screen, R.id.email, "robin@example.com");
        screen.findViewById(R.id.password).requestFocus();
        // Moving the focus to the password validates the email, and with the terms on the button
        // turns on; switching the terms off again disables it.
        assertTrue(screen.findViewById(R.id.next_button).isEnabled());
        click(screen, R.id.terms_accepted_switch_button);
        assertFalse(screen.findViewById(R.id.next_button).isEnabled());
        // A failed check outlives a visit to the terms page.
        type(screen, R.id.mobile_phone, "12");
        click(screen, R.id.terms_and_conditions_agreement_text_view);
        // After the terms page is opened and then closed with clone_button, the phone error is
        // still shown.
        click(screen, R.id.clone_button);
        assertEquals(message(screen, "phone_number_invalid"), text(screen, R.id.mobile_phone_error));
    }

    @Test
    public void changePasswordConfirmationMustMatch() throws Exception {
        login(newAccount());
        Activity screen = startApp();
        click(screen, R.id.menu_main_bottom_button_account);
        click(screen, R.id.account_settings_change_password_button);
        type(screen, R.id.current_password_edit_text, "secret123");
        type(screen, R.id.new_password_edit_text, "newsecret1");
        type(screen, R.id.new_password_check_edit_text, "newsec");
        // A partial confirmation shows no error yet but keeps save disabled.
        assertNull(text(screen, R.id.new_password_check_error_text_view));
        assertFalse(screen.findViewById(R.id.save_button).isEnabled());
        type(screen, R.id.new_password_check_edit_text, "newsecret2");
        assertEquals(message(screen, "passwords_do_not_match"), text(screen, R.id.new_password_check_error_text_view));
        type(screen, R.id.new_password_check_edit_text, "newsecret1");
        assertTrue(screen.findViewById(R.id.save_button).isEnabled());
        // Changing the new password rechecks the confirmation already typed, which brings the
        // mismatch error back.
        type(screen, R.id.new_password_edit_text, "othersecret");
        assertEquals(message(screen, "passwords_do_not_match"), text(screen, R.id.new_password_check_error_text_view));
        assertFalse(screen.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void errorAnswersShowTheirMessages() throws Exception {
        JsonObject account = newAccount();
        String email = account.get("email").getAsString();
        Activity screen = startApp();
        assertEquals(message(screen, "email_already_exists"),
                result(callback -> UserHelper.getInstance().register(email, "another123", "Pat Other", callback)));
        click(screen, R.id.log_in_button);
        assertFalse(screen.findViewById(R.id.next_button).isEnabled());
        click(screen, R.id.forgot_password);
        // Submit stays off until an email is typed.
        assertFalse(screen.findViewById(R.id.submit_button).isEnabled());
        type(screen, R.id.email_edit_text, "nobody@example.com");
        click(screen, R.id.submit_button);
        // The failure message for an unknown address is the one expected and dismissed here.
        dismissMessage(screen, message(screen, "verifying_email_address_failed"));
    }

    @Test
    public void restErrorEndsTheSessionOnlyOn401() throws Exception {
        login(newAccount());
        List<Throwable> handed = new ArrayList<>();
        RestError<Throwable> handler = new RestError<Throwable>() {
            @Override
            public void onError(Throwable error) {
                handed.add(error);
            }
        };
        // A 400 HttpException with an empty body and a null media type.
        Throwable badRequest = new HttpException(Response.error(400, ResponseBody.create(null, "")));
        Throwable other = new IllegalStateException("HTTP 500");
        handler.call(badRequest);
        handler.call(other);
        // Both non-401 errors reach onError, and the session stays open.
        assertEquals(2, handed.size());
        assertTrue(UserHelper.getInstance().isUserLogged());
        // An exception whose message carries HTTP 401 Unauthorized is not handed on: the user is
        // logged out and the next screen started is authentication.
        handler.call(new IllegalStateException("HTTP 401 Unauthorized"));
        assertEquals(2, handed.size());
        assertFalse(UserHelper.getInstance().isUserLogged());
        assertEquals(AuthenticationActivity.class.getName(),
                nextScreen(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    /** Types into a field, moves the focus on and returns the error shown under it, or null. */
    private static String check(Activity screen, int field, int error, String input) {
        type(screen, field, input);
        // Focus moves to some other field so the leave-focus rule fires: a username check moves it
        // to mobile_phone, and every other field's check moves it to username.
        screen.findViewById(field == R.id.username ? R.id.mobile_phone : R.id.username).requestFocus();
        AppTestBase.idle();
        return text(screen, error);
    }

    private static String message(Activity screen, String name) {
        // Turns a resource name such as email_invalid into its text through getIdentifier; a null
        // name stays null, so rows without an error compare against null.
        return name == null ? null : screen.getString(screen.getResources().getIdentifier(name, "string", screen.getPackageName()));
    }
}
