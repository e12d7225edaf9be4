package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.menu.DeviceMenuActivity;

import org.junit.Test;

/** J1: the launcher routes a logged-out user to authentication and a logged-in one on. */
public class StartTest extends AppTestBase {

    @Test
    public void loggedOutUserReachesAuthentication() {
        Activity screen = startApp();
        assertEquals(AuthenticationActivity.class, screen.getClass());
        String texts = texts(screen);
        assertTrue(texts, texts.contains("Create account") && texts.contains("Log in"));
    }

    @Test
    public void loggedInUserIsRoutedOn() throws Exception {
        login(newAccount());
        // No residence yet: device status sends the user on to the menu to add one.
        Activity screen = startApp();
        assertEquals(DeviceMenuActivity.class, screen.getClass());
        assertTrue(texts(screen).contains("Add a residence"));
    }
}
