package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.network.NetworkStateHolder;
import com.renrinex.menu.DeviceMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The launcher routes a logged-out user to authentication and a logged-in one on. */
public class StartTest extends AppTestBase {

    @Test
    public void loggedOutUserReachesAuthentication() throws Exception {
        // As in a new process: no connectivity known yet, and the system hands the app's receiver
        // the last connectivity broadcast as soon as it registers.
        for (String name : new String[]{"hasNetworkConnection", "sReceiver"}) {
            // Both fields are static, hence the null target. A rename in NetworkStateHolder makes
            // getDeclaredField throw NoSuchFieldException.
            Field field = NetworkStateHolder.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
        // A logged-in user with no residence lands on the menu, not device status.
        assertEquals(DeviceMenuActivity.class, screen.getClass());
        assertTrue(texts(screen).contains("Add a residence"));
    }
}
