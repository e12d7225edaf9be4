/*
 * Query helpers for stored alarms. Device filters match unique_device_ids as a substring with
 * LIKE. "Active" means any state other than deactivated. The single-row methods return null when
 * nothing matches.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.models.pojo.Alarm;

import java.util.List;

public class AlarmDAO {

    public List<Alarm> getAllAlarms() {
        List<Alarm> resultList = new Select().from(Alarm.class).execute();
        return resultList;
    }

    public List<Alarm> getAlarmsForDevice(String uniqueDeviceId) {
        // Substring match on the stored id list, as in getActiveAlarmsForDevice.
        List<Alarm> resultList = new Select()
                .from(Alarm.class)
                .where("unique_device_ids LIKE ? ", "%" + uniqueDeviceId + "%")
                .execute();

        return resultList;
    }


    /**
     * A row whose state is NULL is excluded as well, because a SQL comparison with NULL is never
     * true.
     */
    public List<Alarm> getActiveAlarmsForDevice(String uniqueDeviceId) {

        return new Select()
                .from(Alarm.class)
                .where("unique_device_ids LIKE ? ", "%" + uniqueDeviceId + "%")
                .and("state <> ?", "deactivated")
                .execute();
    }

    public List<Alarm> getAllActiveAlarms() {
        return new Select()
                .from(Alarm.class)
                .where("state <> ?", "deactivated")
                .execute();
    }

    /**
     * No ordering is given, so which active alarm comes back is left to the database.
     */
    public Alarm getFirstActiveAlarm() {
        return new Select()
                .from(Alarm.class)
                .where("state <> ?", "deactivated")
                .executeSingle();
    }

    /**
     * Sorted newest first by created_at, so limit keeps the most recent alarms.
     */
    public List<Alarm> getNewest(int limit) {
        return new Select()
                .from(Alarm.class)
                .orderBy("created_at desc")
                .limit(limit)
                .execute();
    }

    public Alarm getAlarmByUuid(String alarmUuid) {
        return new Select()
                .from(Alarm.class)
                .where("unique_id = ?", alarmUuid)
                .executeSingle();
    }

    /**
     * Matches the table's _id column, not unique_id as getAlarmByUuid does.
     */
    public Alarm getAlarmById(long id) {
        return new Select()
                .from(Alarm.class)
                .where("_id = ?", id)
                .executeSingle();
    }
}
