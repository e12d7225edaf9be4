/*
 * An analytics event as EventTracker sees it: a name plus optional JSON properties.
 */
package com.renrinex.common.tracking.events;

import org.json.JSONException;
import org.json.JSONObject;

public interface Event {

    String getEventName();

    JSONObject getEventDetails() throws JSONException;
}
