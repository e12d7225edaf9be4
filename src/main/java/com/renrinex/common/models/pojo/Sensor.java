/*
 * Maps a sensor record to a local database table through ActiveAndroid and to JSON through Gson,
 * with each field carrying its column name and JSON key. Saving a sensor whose unique_id is
 * already stored replaces that row instead of failing. Zone thresholds and their enabled flags may
 * be absent: the zone getters turn null into 0.0 and the is...Enabled helpers turn null into
 * false, so callers get plain values. The nested Type enum maps display names such as
 * "Temperature" back to constants.
 */
package com.renrinex.common.models.pojo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(name = "Sensor", id = "_id")
public class Sensor extends Model implements Serializable{

    /**
     * Fixed value, so Java serialization does not derive an ID from the class shape; streams
     * written by a compatible class layout stay readable.
     */
    private static final long serialVersionUID = -7713221490381914575L;
    
    /**
     * Sensor kinds with their display names; the type field below is kept as a plain String, which
     * valueOfName can turn into a constant.
     */
    public enum Type {
        TEMPERATURE("Temperature"),
        HUMIDITY("Humidity");

        private String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }

        @NonNull
        public String getTypeName() {
            return typeName;
        }

        @Nullable
        public static Type valueOfName(@NonNull String name) {
            for (Type type : values()) {
                if (type.getTypeName().equalsIgnoreCase(name)) {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * Natural key from the server; unique with REPLACE, so saving a second sensor with the same
     * value overwrites the earlier row rather than adding a duplicate.
     */
    @Column(name = "unique_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("unique_id")
    @Expose
    private String uniqueId;

    /**
     * Read from the JSON key "id" but stored as sensor_id, apart from the _id row key that
     * ActiveAndroid manages.
     */
    @Column(name = "sensor_id")
    @SerializedName("id")
    @Expose
    private Integer sensorId;

    @Column(name = "type")
    @SerializedName("type")
    @Expose
    private String type;

    @Column(name = "name")
    @SerializedName("name")
    @Expose
    private String name;

    @Column(name = "absolute_max")
    @SerializedName("absolute_max")
    @Expose
    private Integer absoluteMax;

    @Column(name = "absolute_min")
    @SerializedName("absolute_min")
    @Expose
    private Integer absoluteMin;

    /**
     * Threshold values for the low and high zones; Gson leaves either null when the JSON omits it.
     */
    @Column(name = "low_zone")
    @SerializedName("low_zone")
    @Expose
    private Double lowZone;

    @Column(name = "high_zone")
    @SerializedName("high_zone")
    @Expose
    private Double highZone;

    /**
     * Nullable flags; isHighZoneEnabled and isLowZoneEnabled read null as disabled.
     */
    @SerializedName("high_zone_enabled")
    @Column(name = "high_zone_enabled")
    @Expose
    private Boolean highZoneEnabled;

    @SerializedName("low_zone_enabled")
    @Column(name = "low_zone_enabled")
    @Expose
    private Boolean lowZoneEnabled;

    @SerializedName("low_zone_disabled_value")
    @Column(name = "low_zone_disabled_value")
    @Expose
    private Double lowZoneDisabledValue;

    @SerializedName("high_zone_disabled_value")
    @Column(name = "high_zone_disabled_value")
    @Expose
    private Double highZoneDisabledValue;

    @Column(name = "device_id")
    @SerializedName("device_id")
    @Expose
    private Integer deviceId;

    @Column(name = "device_unique_id")
    @SerializedName("device_unique_id")
    @Expose
    private String deviceUniqueId;

    public Integer getSensorId() {
        return sensorId;
    }

    public void setSensorId(Integer sensorId) {
        this.sensorId = sensorId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAbsoluteMax() {
        return absoluteMax;
    }

    public void setAbsoluteMax(Integer absoluteMax) {
        this.absoluteMax = absoluteMax;
    }

    public Integer getAbsoluteMin() {
        return absoluteMin;
    }

    public void setAbsoluteMin(Integer absoluteMin) {
        this.absoluteMin = absoluteMin;
    }

    /**
     * Never returns null: a missing low zone reads as 0.0, so callers cannot tell an unset zone
     * from one set to zero.
     */
    public Double getLowZone() {
        return lowZone == null ? 0 : lowZone;
    }

    public void setLowZone(Double lowZone) {
        this.lowZone = lowZone;
    }

    /**
     * Same null-to-0.0 rule as getLowZone.
     */
    public Double getHighZone() {
        return highZone == null ? 0 : highZone;
    }

    public void setHighZone(Double highZone) {
        this.highZone = highZone;
    }

    /**
     * Returns the raw flag, which may be null; isLowZoneEnabled gives a plain boolean.
     */
    public Boolean getLowZoneEnabled() {
        return lowZoneEnabled;
    }

    public void setLowZoneEnabled(Boolean lowZoneEnabled) {
        this.lowZoneEnabled = lowZoneEnabled;
    }

    public Boolean getHighZoneEnabled() {
        return highZoneEnabled;
    }

    public void setHighZoneEnabled(Boolean highZoneEnabled) {
        this.highZoneEnabled = highZoneEnabled;
    }

    public Double getLowZoneDisabledValue() {
        return lowZoneDisabledValue;
    }

    public void setLowZoneDisabledValue(Double lowZoneDisabledValue) {
        this.lowZoneDisabledValue = lowZoneDisabledValue;
    }

    public Double getHighZoneDisabledValue() {
        return highZoneDisabledValue;
    }

    public void setHighZoneDisabledValue(Double highZoneDisabledValue) {
        this.highZoneDisabledValue = highZoneDisabledValue;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    /**
     * Null-safe read of the flag: null and FALSE both give false, and only TRUE gives true.
     */
    public boolean isLowZoneEnabled(){
        final Boolean isLowZoneEnabled = getLowZoneEnabled();
        return (isLowZoneEnabled != null) && isLowZoneEnabled.booleanValue();
    }

    public boolean isHighZoneEnabled(){
        final Boolean isHighZoneEnabled = getHighZoneEnabled();
        return (isHighZoneEnabled != null) && isHighZoneEnabled.booleanValue();
    }

    /**
     * True when at least one zone is enabled; a sensor with both flags null or false counts as
     * disabled.
     */
    public boolean isEnabled() {
        return isLowZoneEnabled() || isHighZoneEnabled();
    }
}
