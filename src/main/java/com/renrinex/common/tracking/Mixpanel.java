/*
 * Sends analytics events to Mixpanel through one lazily created shared instance of EventTracker.
 * Simple events are tracked and flushed right away. Timed events use a local list of names to pair
 * a starting call with a finishing call. setup links the user's email to the current distinct id,
 * and clear flushes and then resets the library's stored identity.
 */
package com.renrinex.common.tracking;

import com.renrinex.LeeoApp;
import com.renrinex.common.debug.L;
import com.renrinex.common.models.User;
import com.renrinex.common.tracking.events.Event;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class Mixpanel implements EventTracker {

    private final MixpanelAPI mixpanelInstance;
    /**
     * Names of timed events that were started but not yet sent; a name appears at most once, since
     * add only runs when contains was false.
     */
    private CopyOnWriteArrayList<String> timeEventCollection;

    private Mixpanel() {
        timeEventCollection = new CopyOnWriteArrayList<>();
        mixpanelInstance = MixpanelAPI.getInstance(LeeoApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
    }

    /**
     * The holder class loads on the first call, so the instance and its MixpanelAPI are created
     * then, exactly once.
     */
    public static EventTracker getEventTracker() {
        return SingletonHolder.instance;
    }

    @Override
    public void sendSimpleEvent(Event event) {
        trackEvent(event);
    }

    @Override
    public void sendTimeEvent(Event event) {
        // The first call for a name starts Mixpanel's timer. The second call tracks the event,
        // which Mixpanel reports with the elapsed time, and drops the name, so a third call starts
        // over.
        if (timeEventCollection.contains(event.getEventName())) {
            timeEventCollection.remove(event.getEventName());
            trackEvent(event);
        } else {
            timeEventCollection.add(event.getEventName());
            mixpanelInstance.timeEvent(event.getEventName());
        }
    }

    @Override
    public void cancelTimeEvent(Event event) {
        // This only forgets the name locally; the next sendTimeEvent for it starts a new timer
        // instead of tracking the event.
        timeEventCollection.remove(event.getEventName());
    }

    @Override
    public void clear() {
        // Flush runs first so queued events go out under the current identity before reset clears
        // it.
        mixpanelInstance.flush();
        mixpanelInstance.reset();
    }

    @Override
    public void setup(User user) {
        attachUser(user);
    }

    /**
     * alias() must run before identify(), so the email is linked to the distinct id the events
     * were recorded under so far.
     */
    private void attachUser(User user) {
        mixpanelInstance.alias(user.getEmail(), null);
        mixpanelInstance.identify(user.getEmail());
    }

    private void trackEvent(Event event) {
        try {
            mixpanelInstance.track(event.getEventName(), event.getEventDetails());
        } catch (JSONException e) {
            L.e(e.getMessage());
            mixpanelInstance.track(event.getEventName());
        }
        // Each event is flushed as soon as it is tracked, instead of waiting for the library's
        // batch schedule.
        mixpanelInstance.flush();
    }

    private static class SingletonHolder {
        private static final Mixpanel instance = new Mixpanel();
    }
}
