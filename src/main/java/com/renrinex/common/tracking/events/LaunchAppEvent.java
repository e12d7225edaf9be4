/*
 * Describes the app_launch analytics event with four properties: platform, OS release, app version
 * and device model. The OS release and device model are read from android.os.Build each time the
 * details are built.
 */
package com.renrinex.common.tracking.events;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAppEvent implements Event {

    private static final String EVENT_NAME = "app_launch";
    private static final String EVENT_DETAIL_PLATFORM = "platform";
    private static final String EVENT_DETAIL_SYSTEM_VERSION = "system_version";
    private static final String EVENT_DETAIL_APP_VERSION = "app_version";
    private static final String EVENT_DETAIL_DEVICE_MODEL = "device_model";

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public JSONObject getEventDetails() throws JSONException {

        // Each put returns the same object, so the chain fills one JSONObject with all four keys.
        return new JSONObject()
                .put(EVENT_DETAIL_PLATFORM, getMobilePlatform())
                .put(EVENT_DETAIL_SYSTEM_VERSION, getSystemVersion())
                .put(EVENT_DETAIL_APP_VERSION, getAppVersion())
                .put(EVENT_DETAIL_DEVICE_MODEL, getDeviceModel());
    }

    private String getMobilePlatform() {
        return "Android";
    }

    private String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    private String getAppVersion() {
        // Returned as a fixed string rather than read from the installed package.
        return "2.0.2";
    }

    private String getDeviceModel() {
        // Joins brand and model with a colon and a space; for example, brand X and model Y give X:
        // Y.
        return Build.BRAND + ": " + Build.MODEL;
    }
}
