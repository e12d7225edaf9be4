/*
 * Robolectric tests that drive the sign-up, log-in, forgotten-password and account-settings
 * screens by typing into and tapping real views. Each test then checks which activity the app
 * starts next, what the back end recorded and what UserHelper holds. The static helpers form a
 * small toolkit for this. click refuses views the user could not tap and idles afterwards so
 * posted work runs. text returns null for hidden views, so a waitFor condition polling it stays
 * false until the view appears. dismissMessage waits for the loading indicator's message and taps
 * it away, and result turns a UserHelper callback into a string the test can wait on.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.pushNotifications.RegistrationIntentService;
import com.renrinex.deviceStatus.DeviceStatusActivity;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.menu.DeviceMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

/** Create an account, log in, forgotten password, account settings, expired session. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void createAccountRegistersAcceptsTermsAndOpensDeviceSetup() throws Exception {
        Activity auth = startApp();
        click(auth, R.id.create_account_button);
        type(auth, R.id.username, "Robin Example");
        type(auth, R.id.email, "robin@example.com");
        type(auth, R.id.password, "longsecret");
        click(auth, R.id.terms_accepted_switch_button);
        // A two-digit number shows the invalid-phone error and keeps Next disabled, even with the
        // terms switch already on.
        type(auth, R.id.mobile_phone, "12");
        assertEquals(auth.getString(R.string.phone_number_invalid), text(auth, R.id.mobile_phone_error));
        assertFalse(auth.findViewById(R.id.next_button).isEnabled());
        type(auth, R.id.mobile_phone, "4155550123");
        click(auth, R.id.terms_and_conditions_agreement_text_view);
        click(auth, R.id.clone_button);
        click(auth, R.id.next_button);
        // The second page is prefilled with the email typed on the first one.
        assertEquals("robin@example.com", text(auth, R.id.email_edit_text));
        click(auth, R.id.next_button);
        dismissMessage(auth, auth.getString(R.string.account_created));
        // nextScreen only peeks, so this start stays queued.
        assertEquals(DiscoverAndConnectActivity.class.getName(), nextScreen(auth));
        assertGcmRegistrationStarted(auth);
        // The back end must have stored a user with this email; get() throws if the filter finds
        // none.
        JsonObject user = backEnd.getUsers().stream().filter(u -> "robin@example.com".equals(u.get("email").getAsString()))
                .findFirst().get();
        assertEquals("1.0", user.get("accepted_terms_version").getAsString());
        assertEquals("4155550123", user.get("phone_number").getAsString());
        assertEquals("Robin Example", UserHelper.getInstance().getCurrentUser().getName());
    }

    @Test
    public void logInShowsWrongPasswordThenRoutesOn() throws Exception {
        JsonObject account = newAccount();
        Activity auth = startApp();
        click(auth, R.id.log_in_button);
        // A pasted address keeps no spaces.
        type(auth, R.id.login_edit_text, account.get("email").getAsString() + " ");
        // The field holds the address without the trailing space that was typed.
        assertEquals(account.get("email").getAsString(), text(auth, R.id.login_edit_text));
        type(auth, R.id.password_edit_text, "wrongpass1");
        click(auth, R.id.next_button);
        dismissMessage(auth, auth.getString(R.string.invalid_email_or_password));
        // The refused password leaves nobody logged in; the retry below uses the password the
        // success shows the account has.
        assertFalse(UserHelper.getInstance().isUserLogged());
        type(auth, R.id.password_edit_text, "secret123");
        click(auth, R.id.next_button);
        dismissMessage(auth, auth.getString(R.string.success));
        assertEquals(DeviceStatusActivity.class.getName(), nextScreen(auth));
        assertGcmRegistrationStarted(auth);
        // Mixpanel links the email to the events recorded before the login.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // The offending log message is passed as the failure text.
            assertFalse(log.msg, log.msg.contains("Attempted to alias identical distinct_ids"));
        }
    }

    @Test
    public void forgotPasswordReachesBackEnd() throws Exception {
        JsonObject account = newAccount();
        String email = account.get("email").getAsString();
        Activity auth = startApp();
        click(auth, R.id.log_in_button);
        type(auth, R.id.login_edit_text, email);
        click(auth, R.id.forgot_password);
        assertEquals(email, text(auth, R.id.email_edit_text));
        click(auth, R.id.submit_button);
        dismissMessage(auth, auth.getString(R.string.verifying_email_address_successful, email));
        assertTrue(backEnd.getForgotPasswordRequests().contains(email));
    }

    @Test
    public void accountSettingsChangePasswordAndLogOut() throws Exception {
        JsonObject account = newAccount();
        login(account);
        Activity menu = startApp();
        // With a user already logged in, startApp lands on the device menu instead of
        // authentication.
        assertEquals(DeviceMenuActivity.class, menu.getClass());
        click(menu, R.id.menu_main_bottom_button_account);
        assertEquals(account.get("email").getAsString(), text(menu, R.id.account_settings_email));
        click(menu, R.id.account_settings_change_password_button);
        changePassword(menu, "notmine12", "newsecret1");
        dismissMessage(menu, menu.getString(R.string.updating_password_failed_incorrect));
        // After the indicator is dismissed, the same failure message stays as the inline error
        // under the current password.
        assertEquals(menu.getString(R.string.updating_password_failed_incorrect), text(menu, R.id.current_password_error_text_view));
        changePassword(menu, "secret123", "newsecret1");
        // The save runs asynchronously, so the test waits for the settings screen and its log-out
        // button to come back.
        waitFor("account settings again", () -> menu.findViewById(R.id.account_settings_log_out_button) != null);
        click(menu, R.id.account_settings_log_out_button);
        // The log-out start is looked up on the application's shadow, not the menu activity's.
        waitFor("log out", () -> nextScreen(menu.getApplication()) != null);
        assertEquals(AuthenticationActivity.class.getName(), nextScreen(menu.getApplication()));
        assertFalse(UserHelper.getInstance().isUserLogged());
        assertEquals(AuthenticationActivity.class, startApp().getClass());
        // The back end accepting the new password shows the change was really saved.
        assertEquals("ok", result(callback -> UserHelper.getInstance().login(account.get("email").getAsString(), "newsecret1", callback)));
    }

    @Test
    public void unauthorizedAnswerClearsUserAndOpensAuthentication() throws Exception {
        login(newAccount());
        Activity menu = startApp();
        // The token is invalidated on the server only, so the app still believes it is logged in
        // until its next authenticated call is refused.
        signOutOnBackEnd(UserHelper.getInstance().getCurrentUser().getAuthenticationToken());
        click(menu, R.id.menu_main_bottom_button_account);
        click(menu, R.id.account_settings_change_password_button);
        changePassword(menu, "secret123", "newsecret1");
        waitFor("authentication", () -> nextScreen(menu.getApplication()) != null);
        assertEquals(AuthenticationActivity.class.getName(), nextScreen(menu.getApplication()));
        assertFalse(UserHelper.getInstance().isUserLogged());
    }

    /**
     * Types the new password into both new-password fields, then taps Save; it does not wait for
     * the answer.
     */
    static void changePassword(Activity screen, String old, String newPassword) {
        type(screen, R.id.current_password_edit_text, old);
        type(screen, R.id.new_password_edit_text, newPassword);
        type(screen, R.id.new_password_check_edit_text, newPassword);
        click(screen, R.id.save_button);
    }

    /** Runs an account call of UserHelper and returns "ok" or the message it fails with. */
    static String result(Consumer<UserHelper.AuthCallback> call) throws Exception {
        // A one-element array lets the anonymous callback write the outcome; it stays null until a
        // callback runs, and waitFor polls for that.
        final String[] result = {null};
        call.accept(new UserHelper.AuthCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFail(String errorMessage) {
                result[0] = errorMessage;
            }
        });
        waitFor("account call", () -> result[0] != null);
        return result[0];
    }

    /**
     * Sends DELETE to the back end's sign-out endpoint with the user's token in the auth header
     * and requires a 200 answer.
     */
    private static void signOutOnBackEnd(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backEnd.getBaseUrl() + "api/users/sign_out/").openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("X-Api-Auth-Token", token);
        assertEquals(200, connection.getResponseCode());
    }

    /** Waits for the loading indicator's message, then taps it away as the user would. */
    static void dismissMessage(Activity screen, String message) throws Exception {
        // text() is null while the message is hidden, so the condition also needs the icon shown
        // and the exact message text.
        waitFor(message, () -> screen.findViewById(R.id.loading_indicator_message_icon).isShown()
                && message.equals(text(screen, R.id.loading_indicator_message_text)));
        click(screen, R.id.click_target);
    }

    static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Failures name the view by its resource entry name instead of its numeric id.
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        // Views the user could not see or use are rejected rather than clicked.
        assertTrue(screen.getResources().getResourceEntryName(id) + " not clickable", view.isShown() && view.isEnabled());
        view.performClick();
        // Idling after the click runs work the click posted to the main looper before the test
        // continues.
        idle();
    }

    static String nextScreen(android.content.ContextWrapper from) {
        android.content.Intent next = shadowOf(from).peekNextStartedActivity();
        // Returns null when no activity was started; the peek leaves the start queued for later
        // checks.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void assertGcmRegistrationStarted(Activity screen) {
        // getNextStartedService removes the start it returns; if no service was started, reading
        // its component throws instead of failing the assertion.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** The text of a view the user sees, or null. */
    static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        // Absent or hidden views both give null.
        return view != null && view.isShown() ? view.getText().toString() : null;
    }
}
