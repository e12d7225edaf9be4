/*
 * Maps an alert zone to the Zone table through ActiveAndroid and to JSON through Gson, with a
 * severity, a start and end reading, and a description. The getters return stored values
 * unchanged, including null for fields the JSON left out.
 */
package com.renrinex.common.models.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "Zone", id = "_id")
public class Zone extends Model {

    /**
     * Read from the JSON key "id"; unique with REPLACE, so saving a zone with a zone_id that is
     * already stored overwrites that row.
     */
    @Column(name = "zone_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    @Expose
    private String zoneId;

    @Column(name = "severity")
    @SerializedName("severity")
    @Expose
    private Integer severity;

    /**
     * Integer bounds of the reading range the zone covers, stored as received.
     */
    @Column(name = "start_reading")
    @SerializedName("start_reading")
    @Expose
    private Integer startReading;

    @Column(name = "end_reading")
    @SerializedName("end_reading")
    @Expose
    private Integer endReading;

    @Column(name = "description")
    @SerializedName("description")
    @Expose
    private String description;


    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public Integer getSeverity() {
        return severity;
    }

    public void setSeverity(Integer severity) {
        this.severity = severity;
    }

    public Integer getStartReading() {
        return startReading;
    }

    public void setStartReading(Integer startReading) {
        this.startReading = startReading;
    }

    public Integer getEndReading() {
        return endReading;
    }

    public void setEndReading(Integer endReading) {
        this.endReading = endReading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
