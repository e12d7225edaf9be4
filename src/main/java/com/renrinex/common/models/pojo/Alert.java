/*
 * Holds one alert as both a Gson-mapped JSON object and an ActiveAndroid row in the Alert table. A
 * nested Data object names the device and sensors the alert concerns. The server id goes to the
 * alertId column, and unique_id removes duplicate rows. Getters expose the fields, and only data
 * has a setter.
 */
package com.renrinex.common.models.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Alert", id = "_id")
public class Alert extends Model {

    /**
     * Primitive fields such as createdAt, id, read, time and severity read 0 or false when the
     * JSON lacks their key.
     */
    @Expose
    @SerializedName("created_at")
    @Column(name = "created_at")
    private long createdAt;

    @Expose
    @SerializedName("updated_at")
    @Column(name = "updated_at")
    private long updatedAt;

    /**
     * The JSON "id" goes to alertId, kept apart from the _id key.
     */
    @Expose
    @SerializedName("id")
    @Column(name = "alertId")
    private int id;

    @Expose
    @SerializedName("read")
    @Column(name = "read")
    private boolean read;

    @Expose
    @SerializedName("message")
    @Column(name = "message")
    private String message;

    @Expose
    @SerializedName("alert_type")
    @Column(name = "alert_type")
    private String alertType;

    /**
     * Unique with REPLACE on conflict, so saving an alert whose unique_id is already stored
     * replaces the old row.
     */
    @Expose
    @SerializedName("unique_id")
    @Column(name = "unique_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String uuid;

    /**
     * Kept as the raw string from the JSON, not parsed into a time.
     */
    @Expose
    @SerializedName("dismissed_at")
    @Column(name = "dismissed_at")
    private String dismissedAt;

    @Expose
    @SerializedName("dismissed_method")
    @Column(name = "dismissed_method")
    private String dismissedMethod;

    @Expose
    @SerializedName("sensor_type")
    private String sensorType;

    @Expose
    @SerializedName("time")
    @Column(name = "time")
    private int time;

    @Expose
    @SerializedName("severity")
    @Column(name = "severity")
    private int severity;

    /**
     * Mapped to the data column and the JSON "data" key; stays null when the JSON has no such key.
     */
    @Column(name = "data")
    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Same text as the read column name.
     */
    public static final String READ = "read";

    /**
     * A static nested class, so it is built without an enclosing Alert. Its lists start empty, but
     * the setters accept null.
     */
    public static class Data {

        @Expose
        @SerializedName("device_id")
        private Integer deviceID;

        @Expose
        @SerializedName("device_unique_id")
        private String deviceUUID;

        @Expose
        @SerializedName("sensors")
        public List<Integer> sensors = new ArrayList<>();

        @Expose
        @SerializedName("sensor_unique_ids")
        public List<String> sensorsUniqueIds = new ArrayList<>();

        public Integer getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(Integer deviceID) {
            this.deviceID = deviceID;
        }

        public String getDeviceUUID() {
            return deviceUUID;
        }

        public List<Integer> getSensors() {
            return sensors;
        }

        public void setSensors(List<Integer> sensors) {
            this.sensors = sensors;
        }

        public List<String> getSensorsUniqueIds() {
            return sensorsUniqueIds;
        }

        public void setSensorsUniqueIds(List<String> sensorsUniqueIds) {
            this.sensorsUniqueIds = sensorsUniqueIds;
        }

        public void setDeviceUUID(String deviceUUID) {
            this.deviceUUID = deviceUUID;
        }
    }

    /**
     * A null data, for example when the JSON had no "data" key, is printed as "null".
     */
    @Override
    public String toString() {
        // Leaves out sensorType and severity.
        return "Alert{" +
                "createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", id=" + id +
                ", read=" + read +
                ", message='" + message + '\'' +
                ", alertType='" + alertType + '\'' +
                ", uuid='" + uuid + '\'' +
                ", dismissedAt='" + dismissedAt + '\'' +
                ", dismissedMethod='" + dismissedMethod + '\'' +
                ", time=" + time +
                ", data=" + data +
                '}';
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean getRead() {
        return read;
    }

    public String getMessage() {
        return message;
    }

    public String getAlertType() {
        return alertType;
    }

    public String getSensorType() {
        return sensorType;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDismissedAt() {
        return dismissedAt;
    }

    public String getDismissedMethod() {
        return dismissedMethod;
    }

    public int getTime() {
        return time;
    }

    public int getSeverity() {
        return severity;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

}
