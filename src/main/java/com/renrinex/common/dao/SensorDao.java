/*
 * Reads stored sensors: all of them, those whose device_unique_id matches a device, or one by
 * unique_id. The single lookup returns null when none matches.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.models.pojo.Sensor;

import java.util.List;

public class SensorDao {


    public List<Sensor> getAllSensors() {
        List<Sensor> resultList = new Select().from(Sensor.class).execute();
        return resultList;
    }

    public List<Sensor> getSensorsForDevice(String deviceUniqueId) {
        List<Sensor> resultList = new Select()
                .from(Sensor.class)
                .where("device_unique_id = ?", deviceUniqueId)
                .execute();

        return resultList;
    }

    public Sensor getSensorByUUid(String sensorUuid) {
        return new Select()
                .from(Sensor.class)
                .where("unique_id = ?", sensorUuid)
                .executeSingle();
    }
}
