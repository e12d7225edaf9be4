/*
 * Query helpers for stored alerts, where an unread alert counts as active; the single-row method
 * returns null when nothing matches.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.models.pojo.Alert;

import java.util.List;

public class AlertDAO {

    public List<Alert> getAllAlarms() {
        return new Select().from(Alert.class).execute();
    }

    public List<Alert> getNewest(int limit) {
        return new Select()
                .from(Alert.class)
                .orderBy("created_at desc")
                .limit(limit)
                .execute();
    }

    public List<Alert> getAllActiveAlerts() {
        return new Select()
                .from(Alert.class)
                .where("read = ?", false)
                .execute();
    }

    /**
     * No ordering is given, so any unread alert may be returned; returns null when every alert is
     * read.
     */
    public Alert getFirstActiveAlert() {
        return new Select()
                .from(Alert.class)
                .where("read = ?", false)
                .executeSingle();
    }
}
