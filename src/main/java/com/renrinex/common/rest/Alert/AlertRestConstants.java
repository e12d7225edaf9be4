/*
 * Names the path and query parameters for the alert endpoints and builds their paths. The dismiss
 * path has no placeholder because the alert ids travel in the request body.
 */
package com.renrinex.common.rest.Alert;

public class AlertRestConstants
{
    // Url params
    public static final String USER_ID = "user_id";
    public static final String ALERT_ID = "alert_id";
    public static final String DISMISS_METHOD_TYPE = "dismissed_method";
    public static final String DISMISS_METHOD_APP = "app";

    public static class URL
    {
        public static final String ALERTS_FOR_USER = "/api/users/{" + USER_ID + "}/alerts/";
        public static final String DISMISS = "/api/alerts/dismiss";
        public static final String ALERT_GET = "/api/alerts/{" + ALERT_ID + "}/";
    }
}
