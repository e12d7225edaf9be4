/*
 * Names the alerts_history_view_visit analytics event; it has no properties, so getEventDetails
 * returns null and only the name is tracked.
 */
package com.renrinex.common.tracking.events;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertHistoryVisitedEvent implements Event {

    private static final String EVENT_NAME = "alerts_history_view_visit";

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public JSONObject getEventDetails() throws JSONException {
        return null;
    }
}
