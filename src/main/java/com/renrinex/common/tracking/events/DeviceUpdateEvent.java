/*
 * Describes the device_update analytics event, which reports the new software version passed to
 * the constructor as its one property.
 */
package com.renrinex.common.tracking.events;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpdateEvent implements Event {
    private static final String EVENT_NAME = "device_update";
    private static final String EVENT_DETAIL_SOFTWARE_VERSION = "new_software_version";

    private String softwareVersion;

    public DeviceUpdateEvent(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public JSONObject getEventDetails() throws JSONException {
        // A null version is removed by put, which leaves an empty properties object.
        return new JSONObject().put(EVENT_DETAIL_SOFTWARE_VERSION, getSoftwareVersion());
    }

    private String getSoftwareVersion() {
        return softwareVersion;
    }
}
