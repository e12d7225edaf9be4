/*
 * Describes the alarm_test analytics event, whose single property is the sensor type of the tested
 * alarm.
 */
package com.renrinex.common.tracking.events;

import com.renrinex.common.models.pojo.Alarm;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTestEvent implements Event {
    private static final String EVENT_NAME = "alarm_test";
    private static final String EVENT_DETAIL_ALARM_TYPE = "alarm_type";
    private static final String EVENT_DETAIL_ALARM_TYPE_NOT_DETECTED = "not detected";

    private Alarm.Type alarmType;

    public AlarmTestEvent(Alarm.Type alarmType) {
        this.alarmType = alarmType;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public JSONObject getEventDetails() throws JSONException {
        return new JSONObject()
                .put(EVENT_DETAIL_ALARM_TYPE, getAlarmType());
    }

    private String getAlarmType() {
        // A null alarm type is sent as the fixed text not detected, instead of being dropped as a
        // null value would be.
        return alarmType == null ? EVENT_DETAIL_ALARM_TYPE_NOT_DETECTED : alarmType.getSensorType();
    }
}
