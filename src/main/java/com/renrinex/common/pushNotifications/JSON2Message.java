/*
 * Turns a JSON text into a typed message object in two passes. Gson first reads the text as
 * TypedMessage only to learn its type field, then parses the same text again into the class that
 * type names. Text without a type is tried as a push envelope instead, which is returned only when
 * its pn_gcm data is present. Unknown types, blank input and envelopes without data all yield
 * null, so callers must null-check the result.
 */
package com.renrinex.common.pushNotifications;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrinex.common.models.pojo.AlarmDismissedMessage;
import com.renrinex.common.models.pojo.AlarmTriggerMessage;
import com.renrinex.common.models.pojo.AlertDismissedMessage;
import com.renrinex.common.models.pojo.AlertTriggerMessage;
import com.renrinex.common.models.pojo.PnGcmNotification;
import com.renrinex.common.models.pojo.SoftResetMessage;
import com.renrinex.common.models.pojo.StreamingMessage;
import com.renrinex.common.models.pojo.TypedMessage;
import com.renrinex.common.models.pojo.UpdateMessage;
import com.renrinex.common.models.pojo.VersionMessage;

import java.lang.reflect.Modifier;

public class JSON2Message {

    public static final String TYPE_CONFIG_UPDATE  = "config_update";
    public static final String TYPE_SOFT_RESET     = "soft-reset";
    public static final String TYPE_ALARM_TRIGGER  = "alarm-trigger";
    public static final String TYPE_ALARM_DISMISSED = "alarm-dismissed";
    public static final String TYPE_ALERT_TRIGGER  = "alert-trigger";
    public static final String TYPE_ALERT_DISMISSED = "alert-dismissed";
    public static final String TYPE_TEST_ALARM_TRIGGER = "test-alarm-trigger";
    public static final String TYPE_INFO = "info";
    public static final String TYPE_STREAMING = "streaming";
    public static final String TYPE_USER_COLOR = "user_color";

    /**
     * Passing modifiers here replaces Gson's default exclusion of transient and static fields, so
     * final fields are skipped too, both when reading and when writing.
     */
    public static final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();

    /**
     * Checks the type field in json and parses the matching message
     * @param json JSON with message
     * @return Parsed message
     */
    public static Object JSON2Message(String json) {
        // Gson returns null for null or empty text; malformed JSON throws JsonSyntaxException,
        // which is not caught here and reaches the caller.
        TypedMessage message = gson.fromJson(json, TypedMessage.class);

        // The type must be checked before the switch, since switching on a null String throws
        // NullPointerException.
        if (message == null || message.type == null) {
            PnGcmNotification gcmEnvelope = gson.fromJson(json, PnGcmNotification.class);
            if (gcmEnvelope != null && gcmEnvelope.getPnGcm() != null && gcmEnvelope.getPnGcm().getData() != null) {
                return gcmEnvelope;
            }
            return null;
        }

        // Any type value without a case below falls through to the null return.
        switch (message.type) {
            case TYPE_STREAMING:
                return gson.fromJson(json, StreamingMessage.class);
            case TYPE_INFO:
                return gson.fromJson(json, VersionMessage.class);
            case TYPE_ALARM_TRIGGER:
                return gson.fromJson(json, AlarmTriggerMessage.class);
            case TYPE_ALARM_DISMISSED:
                return gson.fromJson(json, AlarmDismissedMessage.class);
            case TYPE_ALERT_TRIGGER:
                return gson.fromJson(json, AlertTriggerMessage.class);
            case TYPE_ALERT_DISMISSED:
                return gson.fromJson(json, AlertDismissedMessage.class);
            case TYPE_CONFIG_UPDATE:
                return gson.fromJson(json, UpdateMessage.class);
            case TYPE_SOFT_RESET:
                return gson.fromJson(json, SoftResetMessage.class);
        }

        return null;
    }

}
