/*
 * Holds one alarm as both a Gson-mapped JSON object and an ActiveAndroid row in the Alarm table,
 * and each field carries its JSON key and column name. The nested Type enum turns a sensor type
 * string into a sensor kind with active and dismissed icons, and isActive reads the state string.
 * Rows are keyed by the declared _id column. The server's numeric id lives in alarm_id, and
 * unique_id is the column that removes duplicate rows.
 */
package com.renrinex.common.models.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrinex.R;

import java.util.ArrayList;
import java.util.List;

@Table(name = "Alarm", id = "_id")
public class Alarm extends Model {

    /**
     * A primitive long, so a JSON object without created_at leaves it at 0.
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
     * The JSON "id" goes to its own alarm_id column, which keeps it apart from the table's _id
     * key.
     */
    @Expose
    @SerializedName("id")
    @Column(name = "alarm_id")
    private Integer alarmId;

    @Expose
    @SerializedName("state")
    @Column(name = "state")
    private String state;

    @Expose
    @SerializedName("sensor_type")
    @Column(name = "sensor_type")
    private String sensorType;

    /**
     * Starts as an empty list, so a new Alarm has a non-null list; setCalledContacts can still
     * replace it with null.
     */
    @Expose
    @SerializedName("called_contacts")
    @Column(name = "called_contacts")
    private List<String> calledContacts = new ArrayList<>();

    @Expose
    @SerializedName("secret")
    @Column(name = "secret")
    private String secret;

    /**
     * A boxed Boolean, so a missing is_test stays null rather than false.
     */
    @Expose
    @SerializedName("is_test")
    @Column(name = "is_test")
    private Boolean isTest;

    /**
     * Unique with REPLACE on conflict: saving a second row with the same unique_id makes SQLite
     * drop the old row and insert the new one, so the table keeps one row per unique_id.
     */
    @Expose
    @SerializedName("unique_id")
    @Column(name = "unique_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String uniqueId;

    @Expose
    @SerializedName("confirmed_by_type")
    @Column(name = "confirmed_by_type")
    private String confirmedByType;

    @Expose
    @SerializedName("confirmed_by")
    @Column(name = "confirmed_by")
    private String confirmedBy;

    @Expose
    @SerializedName("confirmed_by_unique_id")
    @Column(name = "confirmed_by_unique_id")
    private String confirmedByUniqueId;

    @Expose
    @SerializedName("confirmed")
    @Column(name = "confirmed")
    private String confirmed;

    /**
     * Starts empty, like calledContacts.
     */
    @Expose
    @SerializedName("unique_device_ids")
    @Column(name = "unique_device_ids")
    private List<String> uniqueDeviceIds = new ArrayList<>();

    @Expose
    @SerializedName("storage_url")
    @Column(name = "storage_url")
    private String storageUrl;

    /**
     * STATE has the same text as the state column name; STATE_DEACTIVATED is the only state value
     * that isActive treats as inactive.
     */
    public static final String STATE = "state";
    public static final String STATE_DEACTIVATED = "deactivated";

    /**
     * Maps an alarm's sensor type string to a kind with two drawable ids.
     */
    public enum Type {

        SMOKE("smoke", R.drawable.red_circle_fire_icon, R.drawable.alarm_icon_fire_grey),
        CO("co", R.drawable.alarm_icon_co, R.drawable.alarm_icon_co_grey),
        WATER("water", R.drawable.red_circle_water_icon, R.drawable.alarm_icon_water_grey);

        private final String sensorType;
        private int activeResourceIcon;
        private int dismissedResourceIcon;

        Type(String sensorType, int activeResourceIcon, int dismissedResourceIcon) {
            this.sensorType = sensorType;
            this.activeResourceIcon = activeResourceIcon;
            this.dismissedResourceIcon = dismissedResourceIcon;
        }

        /**
         * The match is case-sensitive on the lowercase sensor names. Unlike AlertType, any miss,
         * including null, falls back to SMOKE rather than null, so unknown sensors show the fire
         * icons.
         */
        public static Type getTypeBySensor(String sensorType) {
            for (Type type: Type.values()) {
                if (type.sensorType.equals(sensorType)) {
                    return type;
                }
            }
            return SMOKE;
        }

        public int getActiveIcon() {
            return activeResourceIcon;
        }

        public int getDismissedIcon() {
            return dismissedResourceIcon;
        }
        public String getSensorType() {
            return sensorType;
        }
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(Integer alarmId) {
        this.alarmId = alarmId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public List<String> getCalledContacts() {
        return calledContacts;
    }

    public void setCalledContacts(List<String> calledContacts) {
        this.calledContacts = calledContacts;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Boolean getIsTest() {
        return isTest;
    }

    public void setIsTest(Boolean isTest) {
        this.isTest = isTest;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getConfirmedByType() {
        return confirmedByType;
    }

    public void setConfirmedByType(String confirmedByType) {
        this.confirmedByType = confirmedByType;
    }

    public String getConfirmedBy() {
        return confirmedBy;
    }

    public void setConfirmedBy(String confirmedBy) {
        this.confirmedBy = confirmedBy;
    }

    public String getConfirmedByUniqueId() {
        return confirmedByUniqueId;
    }

    public void setConfirmedByUniqueId(String confirmedByUniqueId) {
        this.confirmedByUniqueId = confirmedByUniqueId;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    public List<String> getUniqueDeviceIds() {
        return uniqueDeviceIds;
    }

    public void setUniqueDeviceIds(List<String> uniqueDeviceIds) {
        this.uniqueDeviceIds = uniqueDeviceIds;
    }

    public String getStorageUrl() {return storageUrl;}

    public void setStorageUrl(String storageUrl) { this.storageUrl = storageUrl; }

    /**
     * Compares against "deactivated" only, so a null state or any other state counts as active.
     * The constant comes first so that a null state does not throw.
     */
    public boolean isActive() {
        return !STATE_DEACTIVATED.equals(this.getState());
    }

    @Override
    public String toString() {
        // Leaves out both timestamps.
        return "Alarm{" +
                "alarmId=" + alarmId +
                ", state='" + state + '\'' +
                ", sensorType='" + sensorType + '\'' +
                ", calledContacts=" + calledContacts +
                ", secret='" + secret + '\'' +
                ", isTest=" + isTest +
                ", uniqueId='" + uniqueId + '\'' +
                ", confirmedByType='" + confirmedByType + '\'' +
                ", confirmedBy='" + confirmedBy + '\'' +
                ", confirmedByUniqueId='" + confirmedByUniqueId + '\'' +
                ", confirmed='" + confirmed + '\'' +
                ", uniqueDeviceIds=" + uniqueDeviceIds +
                ", storageUrl='" + storageUrl + '\'' +
                '}';
    }
}
