/*
 * Holds one device record that serves three roles at once: ActiveAndroid persists the @Column
 * fields to the Device table, the @Expose fields carry Gson @SerializedName keys, and Parcelable
 * copies a fixed list of fields between Android components. The three sets differ: sensors has
 * Gson annotations but no column, the status fields after the existing column-name comment have
 * columns but no Gson annotations, and welcomeDevice has neither. writeToParcel and the Parcel
 * constructor must keep the same field order. Getters for the Boolean flags and the sensor list
 * turn null into false or an empty list, and getLastTemperature hides the reading depending on
 * connection and display state.
 */
package com.renrinex.common.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The row key lives in the _id column; deviceId, read from the JSON key id, is an ordinary column
 * beside it.
 */
@Table(name = "Device", id = "_id")
public class Device extends Model implements Parcelable {
    public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    /**
     * Matches digits, any single character (the dot is unescaped), digits, a hyphen and digits, so
     * both "1.2-3" and "1x2-3" match, anywhere inside a longer string when used with find.
     */
    public static final String VERSION_FORMAT_REGEX = "(\\d+.\\d+-\\d+)";
    public static final Pattern VERSION_PATTERN = Pattern.compile(VERSION_FORMAT_REGEX);

    /**
     * These keys equal the column names of connectStatus, updatePhase, updateTimeStamp and
     * showSensing, so one string can name both the stored column and the value.
     */
    public static final String CONNECT_STATUS = "connect_status";
    public static final String UPDATE_PHASE = "update_phase";
    /**
     * Values for updatePhase; a new object starts at 0, the same number as UPDATE_IN_PROGRESS,
     * because the int field has no initializer.
     */
    public static final int UPDATE_END_SUCCESS = -1;
    public static final int UPDATE_IN_PROGRESS = 0;
    public static final int UPDATE_SECOND_PHASE = 1;
    public static final int UPDATE_FACTORY_RESET = 2;
    public static final String UPDATE_TIME_STAMP = "update_time_stamp";
    public static final String SHOW_SENSING = "show_sensing";

    @Column(name = "device_id") @Expose @SerializedName("id") private Integer deviceId;
    @Column(name = "software_version") @Expose @SerializedName("software_version") private String softwareVersion;
    @Column(name = "location_id") @Expose @SerializedName("location_id") private String locationId;
    @Column(name = "name") @Expose @SerializedName("name") private String name;
    @Column(name = "serial_number") @Expose @SerializedName("serial_number") private String serialNumber;
    @Column(name = "type") @Expose @SerializedName("type") private String type;
    @Column(name = "channel") @Expose @SerializedName("channel") private String channel;
    @Column(name = "pir_enabled") @Expose @SerializedName("pir_enabled") private Boolean pirEnabled;
    @Column(name = "als_enabled") @Expose @SerializedName("als_enabled") private Boolean alsEnabled;
    /**
     * A primitive float, so unlike the boxed fields around it this can never be null and defaults
     * to 0.
     */
    @Column(name = "als_multiplier") @Expose @SerializedName("als_multiplier") private float alsMultiplier;
    @Column(name = "color_hue") @Expose @SerializedName("color_hue") private Double colorHue;
    @Column(name = "color_value") @Expose @SerializedName("color_value") private Double colorValue;
    @Column(name = "color_saturation") @Expose @SerializedName("color_saturation") private Double colorSaturation;
    @Column(name = "state") @Expose @SerializedName("state") private String state;
    @Column(name = "connectivity_status") @Expose @SerializedName("connectivity_status") private String connectivityStatus;
    @Column(name = "installation_status") @Expose @SerializedName("installation_status") private String installationStatus;
    /**
     * Saving a device whose unique_id already exists replaces the stored row instead of failing,
     * so unique_id, not deviceId, decides which row a save overwrites.
     */
    @Column(name = "unique_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true) @Expose @SerializedName("unique_id") private String uniqueId;
    @Column(name = "loud_noise_sensitivity") @Expose @SerializedName("loud_noise_sensitivity") private String loudNoiseSensitivity;
    @Column(name = "away_mode") @Expose @SerializedName("away_mode") private Boolean awayMode;
    @Column(name = "location_unique_id") @Expose @SerializedName("location_unique_id") private String locationUniqueId;
    @Column(name = "device_token") @Expose @SerializedName("device_token") private String deviceToken;
    @Column(name = "readings_upload_period") @Expose @SerializedName("readings_upload_period") private Integer readingsUploadPeriod;
    @Column(name = "loggly_log_level") @Expose @SerializedName("loggly_log_level") private String logglyLogLevel;
    // Column names of temperature and humidity are crossed in the stored schema
    @Column(name = "last_humidity") private float lastTemperature = Float.MIN_VALUE;
    /**
     * Both readings start at Float.MIN_VALUE, the smallest positive float rather than a negative
     * number, which marks that no reading has arrived; getLastTemperature returns the same value
     * to hide a reading.
     */
    @Column(name = "last_temperature") private float lastHumidity = Float.MIN_VALUE;
    @Column(name = "last_update_time") private long lastUpdateTime;
    /**
     * A new device counts as connected by isConnected until its status is set to
     * DEVICE_IS_DISCONNECTED, since refreshing is above 0.
     */
    @Column(name = "connect_status") private int connectStatus = DEVICE_IS_REFRESHING;
    @Column(name = "show_sensing") private boolean showSensing = false;
    @Column(name = "update_time_stamp") private long updateTimeStamp;
    @Column(name = "update_phase") private int updatePhase;

    @Expose @SerializedName("sensors")
    private List<Sensor> sensors = new ArrayList<>();
    /**
     * Not stored, serialized or parceled; it lives only on this instance and resets to false after
     * a parcel round trip.
     */
    private boolean welcomeDevice = false;

    public Device() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; inserting, removing or reordering a field
     * on one side only shifts every later value into the wrong field. Boxed values use readValue
     * so a written null comes back as null.
     */
    protected Device(Parcel in) {
        softwareVersion = in.readString();
        locationId = in.readString();
        name = in.readString();
        serialNumber = in.readString();
        type = in.readString();
        channel = in.readString();
        colorHue = (Double) in.readValue(Double.class.getClassLoader());
        colorValue = (Double) in.readValue(Double.class.getClassLoader());
        colorSaturation = (Double) in.readValue(Double.class.getClassLoader());
        state = in.readString();
        connectivityStatus = in.readString();
        installationStatus = in.readString();
        uniqueId = in.readString();
        loudNoiseSensitivity = in.readString();
        locationUniqueId = in.readString();
        deviceToken = in.readString();
        logglyLogLevel = in.readString();
        lastTemperature = in.readFloat();
        lastHumidity = in.readFloat();
        lastUpdateTime = in.readLong();
        connectStatus = in.readInt();
        alsMultiplier = in.readFloat();
        showSensing = in.readInt() == 1;
        deviceId = (Integer) in.readValue(Integer.class.getClassLoader());
        pirEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        alsEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        awayMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        readingsUploadPeriod = (Integer) in.readValue(Integer.class.getClassLoader());
        updatePhase = in.readInt();
        updateTimeStamp = in.readLong();
    }

    /**
     * Copies only the id, token and unique id; every other field keeps its default, including
     * connectStatus at DEVICE_IS_REFRESHING.
     */
    public Device(NewDevice newDevice) {
        setDeviceId(newDevice.getDeviceId());
        setDeviceToken(newDevice.getDeviceToken());
        setUniqueId(newDevice.getDeviceUniqueId());
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Never returns null: a stored null reads as false, while the setter still accepts and stores
     * null. The same holds for getAlsEnabled and getAwayMode.
     */
    public Boolean getPirEnabled() {
        return pirEnabled != null && pirEnabled;
    }

    public void setPirEnabled(Boolean pirEnabled) {
        this.pirEnabled = pirEnabled;
    }

    public Boolean getAlsEnabled() {
        return alsEnabled != null && alsEnabled;
    }

    public void setAlsEnabled(Boolean alsEnabled) {
        this.alsEnabled = alsEnabled;
    }

    public Double getColorHue() {
        return colorHue;
    }

    public void setColorHue(Double colorHue) {
        this.colorHue = colorHue;
    }

    public Double getColorValue() {
        return colorValue;
    }

    public void setColorValue(Double colorValue) {
        this.colorValue = colorValue;
    }

    public Double getColorSaturation() {
        return colorSaturation;
    }

    public void setColorSaturation(Double colorSaturation) {
        this.colorSaturation = colorSaturation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getConnectivityStatus() {
        return connectivityStatus;
    }

    public void setConnectivityStatus(String connectivityStatus) {
        this.connectivityStatus = connectivityStatus;
    }

    public String getInstallationStatus() {
        return installationStatus;
    }

    public void setInstallationStatus(String installationStatus) {
        this.installationStatus = installationStatus;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getLoudNoiseSensitivity() {
        return loudNoiseSensitivity;
    }

    public void setLoudNoiseSensitivity(String loudNoiseSensitivity) {
        this.loudNoiseSensitivity = loudNoiseSensitivity;
    }

    public Boolean getAwayMode() {
        return awayMode != null && awayMode;
    }

    public void setAwayMode(Boolean awayMode) {
        this.awayMode = awayMode;
    }

    public String getLocationUniqueId() {
        return locationUniqueId;
    }

    public void setLocationUniqueId(String locationUniqueId) {
        this.locationUniqueId = locationUniqueId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Integer getReadingsUploadPeriod() {
        return readingsUploadPeriod;
    }

    public void setReadingsUploadPeriod(Integer readingsUploadPeriod) {
        this.readingsUploadPeriod = readingsUploadPeriod;
    }

    public String getLogglyLogLevel() {
        return logglyLogLevel;
    }

    public void setLogglyLogLevel(String logglyLogLevel) {
        this.logglyLogLevel = logglyLogLevel;
    }

    /**
     * When the field is null a new empty list is returned, so items added to that list are not
     * kept on the device.
     */
    public List<Sensor> getSensors() {
        return sensors != null ? sensors : new ArrayList<Sensor>();
    }

    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    public float getLastTemperature() {
        // Returns the sentinel if any one condition holds. For example, with softwareVersion null
        // (TextUtils.isEmpty treats null as empty) and connectStatus 2, a stored 21.5 still reads
        // as Float.MIN_VALUE; with version "1.2-3", status 2, showSensing false and welcomeDevice
        // false it reads 21.5.
        if (welcomeDevice || TextUtils.isEmpty(softwareVersion) || connectStatus == DEVICE_IS_DISCONNECTED || showSensing) {
            return Float.MIN_VALUE;
        } else {
            return lastTemperature;
        }
    }

    /**
     * Returns the stored value without the checks in getLastTemperature, for callers that must
     * read or copy the real value.
     */
    public float getRawTemperature() {
        return lastTemperature;
    }

    public void setLastTemperature(float lastTemperature) {
        this.lastTemperature = lastTemperature;
    }

    public float getLastHumidity() {
        return lastHumidity;
    }

    public void setLastHumidity(float lastHumidity) {
        this.lastHumidity = lastHumidity;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public float getAlsMultiplier() {
        return alsMultiplier;
    }

    public void setAlsMultiplier(float alsMultiplier) {
        this.alsMultiplier = alsMultiplier;
    }

    public boolean isShowSensing() {
        return showSensing;
    }

    public void setShowSensing(boolean showSensing) {
        this.showSensing = showSensing;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes every column field, but not sensors, welcomeDevice or the row key held by the base
     * Model, so those are lost on the receiving side.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(softwareVersion);
        dest.writeString(locationId);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeString(type);
        dest.writeString(channel);
        dest.writeValue(colorHue);
        dest.writeValue(colorValue);
        dest.writeValue(colorSaturation);
        dest.writeString(state);
        dest.writeString(connectivityStatus);
        dest.writeString(installationStatus);
        dest.writeString(uniqueId);
        dest.writeString(loudNoiseSensitivity);
        dest.writeString(locationUniqueId);
        dest.writeString(deviceToken);
        dest.writeString(logglyLogLevel);
        dest.writeFloat(lastTemperature);
        dest.writeFloat(lastHumidity);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(connectStatus);
        dest.writeFloat(alsMultiplier);
        // Written as an int, 1 for true and 0 for false, and read back as true only for exactly 1.
        dest.writeInt(showSensing ? 1 : 0);
        dest.writeValue(deviceId);
        dest.writeValue(pirEnabled);
        dest.writeValue(alsEnabled);
        dest.writeValue(awayMode);
        dest.writeValue(readingsUploadPeriod);
        dest.writeInt(updatePhase);
        dest.writeLong(updateTimeStamp);
    }

    /**
     * Reads fields directly, so boxed flags may print null and lastTemperature prints unfiltered;
     * alsMultiplier, lastUpdateTime, showSensing, updateTimeStamp and updatePhase are not
     * included.
     */
    @Override public String toString() {
        return "Device{" +
                "deviceId=" + deviceId +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", locationId='" + locationId + '\'' +
                ", name='" + name + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", type='" + type + '\'' +
                ", channel='" + channel + '\'' +
                ", pirEnabled='" + pirEnabled + '\'' +
                ", alsEnabled=" + alsEnabled +
                ", colorHue='" + colorHue + '\'' +
                ", colorValue='" + colorValue + '\'' +
                ", colorSaturation='" + colorSaturation + '\'' +
                ", state='" + state + '\'' +
                ", connectivityStatus='" + connectivityStatus + '\'' +
                ", installationStatus='" + installationStatus + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", loudNoiseSensitivity='" + loudNoiseSensitivity + '\'' +
                ", awayMode=" + awayMode +
                ", locationUniqueId='" + locationUniqueId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", readingsUploadPeriod=" + readingsUploadPeriod +
                ", logglyLogLevel='" + logglyLogLevel + '\'' +
                ", lastTemperature=" + lastTemperature +
                ", lastHumidity=" + lastHumidity +
                ", sensors=" + sensors +
                ", connectStatus=" + connectStatus +
                '}';
    }

    /**
     * Android rebuilds a Device from a parcel through this field, which is why the Parcel
     * constructor exists.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public boolean isConnected() {
        // Depends on the numeric order of the status constants: 0 gives false, while refreshing
        // (1) and connected (2) both give true.
        return connectStatus > DEVICE_IS_DISCONNECTED;
    }

    public void setWelcomeDevice(boolean welcomeDevice) {
        this.welcomeDevice = welcomeDevice;
    }

    public boolean isWelcomeDevice() {
        return welcomeDevice;
    }

    public int getUpdatePhase() {
        return updatePhase;
    }

    public void setUpdatePhase(int updatePhase) {
        this.updatePhase = updatePhase;
    }

    /**
     * The field initializer for connectStatus uses these before their declaration, which Java
     * allows because they are compile-time constants; keep disconnected as the lowest value for
     * isConnected.
     */
    public final static int DEVICE_IS_DISCONNECTED = 0;
    public final static int DEVICE_IS_REFRESHING = 1;
    public final static int DEVICE_IS_CONNECTED = 2;

    public final static int READINGS_TIME_OUT_WAIT = 0;
    public final static int READINGS_TIME_OUT_DISCONNECT = 1;
}
