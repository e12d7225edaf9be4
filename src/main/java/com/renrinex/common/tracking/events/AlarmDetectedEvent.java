/*
 * Describes the alarm_detected analytics event, which carries the alarm type and how the alarm was
 * resolved as two string properties.
 */
package com.renrinex.common.tracking.events;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmDetectedEvent implements Event {
    private static final String EVENT_NAME = "alarm_detected";
    private static final String EVENT_DETAIL_ALARM_TYPE = "alarm_type";
    private static final String EVENT_DETAIL_RESOLUTION = "resolution";
    /**
     * Resolution values for callers to pass to the constructor; the type and resolution are stored
     * exactly as given, with no check.
     */
    public static final String RESOLUTION_ALARM_TRUE = "alarm_true";
    public static final String RESOLUTION_ALARM_FALSE = "alarm_false";
    public static final String RESOLUTION_EMERGENCY_CALLED = "emergency_called";
    public static final String RESOLUTION_CONTACT_CALLED = "contact_called";

    private String type;
    private String resolution;

    public AlarmDetectedEvent(String type, String resolution) {
        this.type = type;
        this.resolution = resolution;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public JSONObject getEventDetails() throws JSONException {
        // org.json removes a key when put receives a null value, so a null type or resolution
        // leaves that property out.
        return new JSONObject()
                .put(EVENT_DETAIL_ALARM_TYPE, getAlarmType())
                .put(EVENT_DETAIL_RESOLUTION, getResolution());
    }

    private String getResolution() {
        return resolution;
    }

    private String getAlarmType() {
        return type;
    }
}
