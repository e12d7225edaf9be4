/*
 * Contract for an analytics backend: send one-off or timed events, cancel timing, clear stored
 * state and attach a user.
 */
package com.renrinex.common.tracking;

import com.renrinex.common.models.User;
import com.renrinex.common.tracking.events.Event;

public interface EventTracker {


    void sendSimpleEvent(Event event);

    void sendTimeEvent(Event event);

    void cancelTimeEvent(Event event);

    void clear();

    void setup(User user);

}
