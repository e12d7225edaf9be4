/*
 * Reports whether any alarm or alert is still active by asking each DAO for its first active
 * record. A record from either DAO makes the result true.
 */
package com.renrinex.alertHistory;

import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.dao.AlertDAO;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;

public class AlertHistoryUtility {

    public static boolean isAnyAlertItemActive(){
        Alarm alarm = new AlarmDAO().getFirstActiveAlarm();
        Alert alert = new AlertDAO().getFirstActiveAlert();
        return alarm != null || alert != null;
    }
}
