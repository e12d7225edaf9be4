/*
 * Holds the path and query parameter names for the alarm endpoints and builds each endpoint path
 * from them, so every {placeholder} matches the name used by the Retrofit @Path annotations.
 */
package com.renrinex.common.rest.Alarm;

public class AlarmRestConstants
{
    // Url params
    public static final String USER_ID = "user_id";
    public static final String ALARM_ID = "alarm_id";
    public static final String SECRET = "secret";
    public static final String USER_CONFIRMED = "user_confirmed";

    public static class URL
    {
        public static final String ALARMS_FOR_USER = "/api/users/{" + USER_ID + "}/alarms/";
        public static final String DISMISS = "/api/alarms/{" + ALARM_ID + "}/dismiss/";
        public static final String GET_ALERT = "/api/alarms/{" + ALARM_ID + "}/";
        /**
         * Keyed by the secret rather than the alarm id, so callers fill {secret} here.
         */
        public static final String RECORDS = "/api/alarms/{" + SECRET + "}/recording/";
    }
}
