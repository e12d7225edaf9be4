/*
 * Represents one location record that moves through three channels: Gson maps it to and from JSON
 * using each @Expose field's @SerializedName key, ActiveAndroid saves each @Column field as a
 * column of the Location table, and Android parcels carry it between components. The channels
 * cover different fields, so a copy that came by one path can lack data another path has: alarms,
 * contacts and devices have no column, isTested has no JSON key, and the parcel skips alarms and
 * the row id that Model keeps. writeToParcel and the Parcel constructor form a pair that must list
 * fields in the same order. Null-tolerant getters and newEmptyObjectWithID, which builds a blank
 * record keyed only by uniqueId, let callers work with partly filled records.
 */
package com.renrinex.common.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the class to the Location table and names its row id column _id (BaseColumns._ID), the name
 * Android cursor adapters look for. That row id belongs to Model and is separate from locationId,
 * which holds the server's "id" in the location_id column.
 */
@Table(id = BaseColumns._ID, name = "Location")
public class Location extends Model implements Parcelable, Serializable {

    /**
     * Fixed version id for Java serialization, so the serialized form stays readable as long as
     * later field changes are compatible.
     */
    private static final long serialVersionUID = -7713221490765414575L;

    /**
     * Same text as the column name of isTested, so queries on that column can use the constant
     * instead of a literal.
     */
    public static final String IS_TESTED = "is_tested";
    public static final String RESIDENCE_TYPE = "residence_type ";
    public static final String TMP = "tmp";

    //region Properties

    @Column(name = "location_id")
    @SerializedName("id")
    @Expose
    private Long locationId;

    @Column(name = "name")
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Holds the form the setter produces: lower case with spaces turned into underscores. Gson
     * writes this field directly, so a value read from JSON keeps whatever form the server sent.
     */
    @Column(name = "residence_type")
    @SerializedName("residence_type")
    @Expose
    private String residenceType;

    @Column(name = "residence_type_other")
    @SerializedName("residence_type_other")
    @Expose
    private String residenceTypeOther;

    @Column(name = "user_id")
    @SerializedName("user_id")
    @Expose
    private Long userId;

    @Column(name = "photo_url")
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;

    @Column(name = "wifi_ssid")
    @SerializedName("wifi_ssid")
    @Expose
    private String wifiSsid;

    @Column(name = "test_mode")
    @SerializedName("test_mode")
    @Expose
    private Boolean testMode;

    @Column(name = "last_device_id")
    @SerializedName("last_device_id")
    @Expose
    private String lastDeviceId;

    @Column(name = "temperature_unit")
    @SerializedName("temperature_unit")
    @Expose
    private String temperatureUnit;

    /**
     * Starts as an empty list on a new instance, but the Parcel constructor and
     * newEmptyObjectWithID can leave it null, so readers must allow for both.
     */
    @Column(name = "unique_contact_ordering")
    @SerializedName("unique_contact_ordering")
    @Expose
    private List<String> uniqueContactOrdering = new ArrayList<>();

    /**
     * This time value and lastAlarmTestReminderAt are kept as the raw strings from JSON; nothing
     * in this class parses or checks their format.
     */
    @Column(name = "checked_detectors_at")
    @SerializedName("checked_detectors_at")
    @Expose
    private String checkedDetectorsAt;

    @Column(name = "alarm_test_reminders_remaining")
    @SerializedName("alarm_test_reminders_remaining")
    @Expose
    private Integer alarmTestRemindersRemaining;

    @Column(name = "last_alarm_test_reminder_at")
    @SerializedName("last_alarm_test_reminder_at")
    @Expose
    private String lastAlarmTestReminderAt;

    @Column(name = "address_line_1")
    @SerializedName("address_line_1")
    @Expose
    private String addressLine1;

    @Column(name = "address_line_2")
    @SerializedName("address_line_2")
    @Expose
    private String addressLine2;

    @Column(name = "address_city")
    @SerializedName("address_city")
    @Expose
    private String addressCity;

    @Column(name = "address_state")
    @SerializedName("address_state")
    @Expose
    private String addressState;

    @Column(name = "address_zip")
    @SerializedName("address_zip")
    @Expose
    private String addressZip;

    @Column(name = "address_country")
    @SerializedName("address_country")
    @Expose
    private String addressCountry;

    @Column(name = "emergency_number")
    @SerializedName("emergency_number")
    @Expose
    private String emergencyNumber;

    /**
     * A save whose unique_id already exists in the table replaces the stored row instead of
     * failing. This makes uniqueId the key for upserts; because SQLite's REPLACE deletes the old
     * row before inserting, the _ID of that record can change.
     */
    @Column(name = "unique_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("unique_id")
    @Expose
    private String uniqueId;

    @Column(name = "user_unique_id")
    @SerializedName("user_unique_id")
    @Expose
    private String userUniqueId;

    @Column(name = "smoke_detector_count")
    @SerializedName("smoke_detector_count")
    @Expose
    private Integer smokeDetectorCount;

    @Column(name = "co_detector_count")
    @SerializedName("co_detector_count")
    @Expose
    private Integer coDetectorCount;

    /**
     * The Java name says detector, but the JSON key and the column are both water_alarm_count.
     */
    @Column(name = "water_alarm_count")
    @SerializedName("water_alarm_count")
    @Expose
    private Integer waterDetectorCount;

    @Column(name = "dual_detector_count")
    @SerializedName("dual_detector_count")
    @Expose
    private Integer dualDetectorCount;

    @Column(name = "water_alarm_enabled")
    @SerializedName("water_alarm_enabled")
    @Expose
    private Boolean waterAlarmEnabled;

    @Expose
    @SerializedName("alarms")
    private List<Alarm> alarms;

    @Expose
    @SerializedName("contacts")
    private List<Contact> contacts;

    @Expose
    @SerializedName("devices")
    private List<Device> devices;

    // Local-only flag: stored in the database but not parsed by Gson, as it has no @Expose or @SerializedName.
    @Column(name = "is_tested")
    private boolean isTested;

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made to the other. The list of alarms is not carried (Alarm is not Parcelable), so it is
     * null after unparceling.
     */
    protected Location(Parcel in) {
        name = in.readString();
        photoUrl = in.readString();
        wifiSsid = in.readString();
        lastDeviceId = in.readString();
        temperatureUnit = in.readString();
        // createStringArrayList returns null when writeStringList was given null, and a new
        // ArrayList otherwise, so a null list stays null across the parcel.
        uniqueContactOrdering = in.createStringArrayList();
        checkedDetectorsAt = in.readString();
        lastAlarmTestReminderAt = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        addressCity = in.readString();
        addressState = in.readString();
        addressZip = in.readString();
        addressCountry = in.readString();
        emergencyNumber = in.readString();
        uniqueId = in.readString();
        userUniqueId = in.readString();
        // readValue keeps a count that was null before parceling as null.
        smokeDetectorCount = (Integer) in.readValue(Integer.class.getClassLoader());
        coDetectorCount = (Integer) in.readValue(Integer.class.getClassLoader());
        waterDetectorCount = (Integer) in.readValue(Integer.class.getClassLoader());
        waterAlarmEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Only the exact value 1 reads as true; writeToParcel writes 1 or 0, so the pair
        // round-trips.
        isTested = in.readInt() == BOOLEAN_TRUE_INT_VALUE;
        // locationId and userId go through readValue as well, so a missing server id stays null
        // instead of turning into 0.
        locationId = (Long) in.readValue(Long.class.getClassLoader());
        residenceType = in.readString();
        residenceTypeOther = in.readString();
        userId = (Long) in.readValue(Long.class.getClassLoader());
        testMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        dualDetectorCount = (Integer) in.readValue(Integer.class.getClassLoader());
        alarmTestRemindersRemaining = (Integer) in.readValue(Integer.class.getClassLoader());
        // createTypedArrayList builds each element with the given CREATOR and returns null for a
        // list that was written as null.
        contacts = in.createTypedArrayList(Contact.CREATOR);
        devices = in.createTypedArrayList(Device.CREATOR);
    }

    /**
     * Gson uses a no-arg constructor when one exists, so objects it builds start with the field
     * initializers applied, including the empty uniqueContactOrdering.
     */
    public Location() {
        super();
    }

    /**
     * The int that stands for true when isTested is parceled; it goes through writeInt because the
     * field is a primitive boolean, not a nullable value.
     */
    public static final int BOOLEAN_TRUE_INT_VALUE = 1;

    /**
     * Android rebuilds a Location from a Parcel through this static field; createFromParcel hands
     * off to the Parcel constructor, and newArray creates arrays for typed reads.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    //region Getters/Setters

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    public String getResidenceType() {
        // Turns the stored form back for display by swapping underscores for spaces, without
        // restoring case: "Single Family" set through the setter reads back as "single family". A
        // null field gives an empty string, so the result is never null.
        return residenceType != null ? residenceType.replace("_", " ") : "";
    }

    public String getResidenceTypeOther() {
        return residenceTypeOther;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResidenceType(String residenceType) {
        // Normalizes before storing: "Single Family" becomes "single_family". Null is stored as an
        // empty string, which the getter also returns as an empty string.
        this.residenceType = residenceType != null ? residenceType.toLowerCase().replace(" ", "_") : "";
    }

    public void setResidenceTypeOther(String residenceTypeOther) {
        this.residenceTypeOther = residenceTypeOther;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public Boolean getTestMode() {
        // A null testMode, as in a record from newEmptyObjectWithID or JSON without the key, reads
        // as false, so the result is never null.
        return testMode == null ? false : testMode;
    }

    public void setTestMode(Boolean testMode) {
        this.testMode = testMode;
    }

    public String getLastDeviceId() {
        return lastDeviceId;
    }

    public void setLastDeviceId(String lastDeviceId) {
        this.lastDeviceId = lastDeviceId;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public List<String> getUniqueContactOrdering() {
        // Returns the held list itself, so changes made through it change this Location; it may be
        // null, as noted on the field.
        return uniqueContactOrdering;
    }

    public void setUniqueContactOrdering(List<String> uniqueContactOrdering) {
        this.uniqueContactOrdering = uniqueContactOrdering;
    }

    public Integer getSmokeDetectorCount() {
        return smokeDetectorCount;
    }

    public void setSmokeDetectorCount(Integer smokeDetectorCount) {
        this.smokeDetectorCount = smokeDetectorCount;
    }

    public Integer getCoDetectorCount() {
        return coDetectorCount;
    }

    public void setCoDetectorCount(Integer coDetectorCount) {
        this.coDetectorCount = coDetectorCount;
    }

    public Integer getWaterDetectorCount() {
        return waterDetectorCount;
    }

    public void setWaterDetectorCount(Integer waterDetectorCount) {
        this.waterDetectorCount = waterDetectorCount;
    }

    public Boolean isWaterAlarmEnabled() {
        // Maps a null field to false in the same way as getTestMode.
        return waterAlarmEnabled == null ? false : waterAlarmEnabled;
    }

    public void setWaterAlarmEnabled(Boolean waterAlarmEnabled) {
        this.waterAlarmEnabled = waterAlarmEnabled;
    }

    public Integer getDualDetectorCount() {
        return dualDetectorCount;
    }

    public void setDualDetectorCount(Integer dualDetectorCount) {
        this.dualDetectorCount = dualDetectorCount;
    }

    public String getCheckedDetectorsAt() {
        return checkedDetectorsAt;
    }

    public void setCheckedDetectorsAt(String checkedDetectorsAt) {
        this.checkedDetectorsAt = checkedDetectorsAt;
    }

    public Integer getAlarmTestRemindersRemaining() {
        return alarmTestRemindersRemaining;
    }

    public void setAlarmTestRemindersRemaining(Integer alarmTestRemindersRemaining) {
        this.alarmTestRemindersRemaining = alarmTestRemindersRemaining;
    }

    public String getLastAlarmTestReminderAt() {
        return lastAlarmTestReminderAt;
    }

    public void setLastAlarmTestReminderAt(String lastAlarmTestReminderAt) {
        this.lastAlarmTestReminderAt = lastAlarmTestReminderAt;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public String getEmergencyNumber() {
        return emergencyNumber;
    }

    public void setEmergencyNumber(String emergencyNumber) {
        this.emergencyNumber = emergencyNumber;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUserUniqueId() {
        return userUniqueId;
    }

    public void setUserUniqueId(String userUniqueId) {
        this.userUniqueId = userUniqueId;
    }

    public List<Alarm> getAlarms() {
        // Null unless set from JSON or through setAlarms: no column backs it, and the Parcel
        // constructor does not fill it.
        return alarms;
    }

    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public boolean isTested() {
        // False on a new instance; it changes only through setTested, a database load or
        // unparceling.
        return isTested;
    }

    public void setTested(boolean isTested) {
        this.isTested = isTested;
    }
    //endregion

    //endregion

    public Location getEmptyObject() {
        // Builds a new blank Location that shares only this one's uniqueId; this instance is left
        // unchanged.
        return Location.newEmptyObjectWithID(this.getUniqueId());
    }

    /**
     * Returns a Location that has only uniqueId set and every other listed field null.
     * residenceType, locationId, userId, testMode and isTested are not touched and keep their
     * defaults from the no-arg constructor. An instance from this method can be parceled; its
     * null counts and null waterAlarmEnabled are carried as null.
     */
    public static Location newEmptyObjectWithID(String locationID) {
        Location location = new Location();
        location.setUniqueId(locationID);
        location.setName(null);
        location.setPhotoUrl(null);
        location.setWifiSsid(null);
        location.setLastDeviceId(null);
        location.setTemperatureUnit(null);
        location.setUniqueContactOrdering(null);
        location.setCheckedDetectorsAt(null);
        location.setLastAlarmTestReminderAt(null);
        location.setAddressLine1(null);
        location.setAddressLine2(null);
        location.setAddressCity(null);
        location.setAddressState(null);
        location.setAddressZip(null);
        location.setAddressCountry(null);
        location.setEmergencyNumber(null);
        location.setUserUniqueId(null);
        location.setUniqueContactOrdering(null);
        location.setSmokeDetectorCount(null);
        location.setCoDetectorCount(null);
        location.setWaterDetectorCount(null);
        location.setWaterAlarmEnabled(null);
        return location;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors that need special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString returns null, so the string fields
        // need no null checks here.
        dest.writeString(name);
        dest.writeString(photoUrl);
        dest.writeString(wifiSsid);
        dest.writeString(lastDeviceId);
        dest.writeString(temperatureUnit);
        // A null list is written as a marker that makes createStringArrayList return null on the
        // reading side.
        dest.writeStringList(uniqueContactOrdering);
        dest.writeString(checkedDetectorsAt);
        dest.writeString(lastAlarmTestReminderAt);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(addressCity);
        dest.writeString(addressState);
        dest.writeString(addressZip);
        dest.writeString(addressCountry);
        dest.writeString(emergencyNumber);
        dest.writeString(uniqueId);
        dest.writeString(userUniqueId);
        // Writes each count and waterAlarmEnabled as a value, so a null in any of them is
        // carried as null.
        dest.writeValue(smokeDetectorCount);
        dest.writeValue(coDetectorCount);
        dest.writeValue(waterDetectorCount);
        dest.writeValue(waterAlarmEnabled);
        // Written as 1 or 0 because the field is a primitive boolean; the Parcel constructor
        // compares with BOOLEAN_TRUE_INT_VALUE.
        dest.writeInt(isTested ? BOOLEAN_TRUE_INT_VALUE : 0);
        dest.writeValue(locationId);
        dest.writeString(residenceType);
        dest.writeString(residenceTypeOther);
        dest.writeValue(userId);
        dest.writeValue(testMode);
        dest.writeValue(dualDetectorCount);
        dest.writeValue(alarmTestRemindersRemaining);
        // writeTypedList writes each Contact and Device through its own writeToParcel, or a null
        // marker for a null list.
        dest.writeTypedList(contacts);
        dest.writeTypedList(devices);
    }

    @Override
    public String toString() {
        // Lists every declared field, including the alarm, contact and device lists, which print
        // through their elements' toString; the Model row id is not included.
        return "Location{" +
                "locationId=" + locationId +
                ", name='" + name + '\'' +
                ", userId=" + userId + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", testMode=" + testMode +
                ", lastDeviceId='" + lastDeviceId + '\'' +
                ", temperatureUnit='" + temperatureUnit + '\'' +
                ", uniqueContactOrdering=" + uniqueContactOrdering +
                ", smokeDetectorCount=" + smokeDetectorCount +
                ", coDetectorCount=" + coDetectorCount +
                ", waterDetectorCount=" + waterDetectorCount +
                ", dualDetectorCount=" + dualDetectorCount +
                ", checkedDetectorsAt='" + checkedDetectorsAt + '\'' +
                ", alarmTestRemindersRemaining=" + alarmTestRemindersRemaining +
                ", lastAlarmTestReminderAt='" + lastAlarmTestReminderAt + '\'' +
                ", addressLine1='" + addressLine1 + '\'' +
                ", addressLine2='" + addressLine2 + '\'' +
                ", addressCity='" + addressCity + '\'' +
                ", addressState='" + addressState + '\'' +
                ", addressZip='" + addressZip + '\'' +
                ", addressCountry='" + addressCountry + '\'' +
                ", emergencyNumber='" + emergencyNumber + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", userUniqueId='" + userUniqueId + '\'' +
                ", alarms=" + alarms +
                ", contacts=" + contacts +
                ", devices=" + devices +
                ", isTested=" + isTested +
                ", waterAlarmEnabled=" + waterAlarmEnabled +
                '}';
    }
}
