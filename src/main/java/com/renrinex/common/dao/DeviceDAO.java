/*
 * Reads stored devices and merges a device received elsewhere with its stored copy. updateDevice
 * looks up the stored row by unique id, copies its locally kept status fields onto the incoming
 * object, and saves it. Only the remaining fields therefore take the incoming values.
 */
package com.renrinex.common.dao;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.renrinex.common.models.pojo.Device;

import java.util.List;

public class DeviceDAO {

    public List<Device> getDevicesForLocation(String uuid) {
        List<Device> devices = new Select()
                .from(Device.class)
                .where("location_unique_id = ?", uuid)
                .execute();

        return devices;
    }

    @Nullable
    public Device getDeviceByUuid(String uniqueId) {
        // A null or empty id skips the query and returns null.
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }

        return new Select()
                .from(Device.class)
                .where("unique_id = ?", uniqueId)
                .executeSingle();
    }

    public void updateDevice(Device device) {
        Device dbDevice = getDeviceByUuid(device.getUniqueId());

        // A device with no stored row is never saved here, so updateDevice only affects devices
        // already in the database.
        if (dbDevice != null) {
            //Keep the soft state parameters of the stored device
            device.setLastTemperature(dbDevice.getLastTemperature());
            device.setLastHumidity(dbDevice.getLastHumidity());
            device.setLastUpdateTime(dbDevice.getLastUpdateTime());
            device.setConnectStatus(dbDevice.getConnectStatus());
            device.setUpdatePhase(dbDevice.getUpdatePhase());
            device.setUpdateTimeStamp(dbDevice.getUpdateTimeStamp());
            device.setSoftwareVersion(dbDevice.getSoftwareVersion());
            device.save();
        }
    }

    public List<Device> getAllDevices() {
        return new Select().from(Device.class).execute();
    }


}
