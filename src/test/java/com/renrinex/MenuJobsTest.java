package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renrinex.common.helpers.UserHelper;
import com.renrinex.menu.DeviceMenuActivity;

import org.junit.Test;

public class MenuJobsTest extends AppTestBase {
    private JsonObject account;

    private Activity openMenu() throws Exception {
        account = newAccount();
        String token = account.get("token").getAsString();
        for (String home : new String[]{"Home", "Cabin"}) {
            JsonObject fields = new JsonObject();
            fields.addProperty("name", home);
            JsonObject location = backEnd.addLocation(token, fields);
            JsonObject device = new JsonObject();
            device.addProperty("name", home + " hall");
            device.addProperty("software_version", "1.2.3");
            device.addProperty("color_hue", 0.5);
            device.addProperty("color_saturation", 1.0);
            device.addProperty("color_value", 0.5);
            device.addProperty("pir_enabled", true);
            device.addProperty("als_enabled", true);
            backEnd.addDevice(token, location.get("unique_id").getAsString(), device);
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
        Activity status = startApp();
        System.out.println("SCREEN " + status.getClass() + "\n" + texts(status));
        status.findViewById(R.id.device_status_header_left_menu).performClick();
        Activity menu = follow(status);
        System.out.println("SCREEN " + menu.getClass() + "\n" + texts(menu));
        return menu;
    }

    @Test
    public void j23_browseResidencesAndSelectDevice() throws Exception {
        Activity menu = openMenu();
        assertEquals(DeviceMenuActivity.class, menu.getClass());
    }
}
