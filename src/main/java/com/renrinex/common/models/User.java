/*
 * An ActiveAndroid Model whose seven columns are also mapped to the back end's JSON, so one object
 * can be parsed from a response and saved directly. The unique column uses REPLACE on conflict, so
 * saving a user whose uniqueID is already stored replaces that row instead of adding another. The
 * locations list is not stored; getLocations falls back to querying the Location table by
 * uniqueID.
 */
package com.renrinex.common.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrinex.common.Constants.DB;
import com.renrinex.common.Constants.JSON;
import com.renrinex.common.models.pojo.Location;

import java.util.List;

/**
 * The signed-in user, stored in the "User" table and parsed from the back end's user JSON.
 */
@Table(name = DB.TABLE_USER, id = "_id")
public class User extends Model {

    @Column(name = DB.TABLE_FIELD_USER_NAME)
    @SerializedName("name")
    @Expose
    private String name;

    @Column(name = DB.TABLE_FIELD_USER_EMAIL)
    @SerializedName("email")
    @Expose
    private String email;

    @Column(name = DB.TABLE_FIELD_USER_PHONE_NUM)
    @SerializedName(JSON.JSON_FIELD_USER_PHONE_NUM)
    @Expose
    private String phoneNumber;

    @Column(name = DB.TABLE_FIELD_USER_UPDATE_CHANNEL)
    @SerializedName(JSON.JSON_FIELD_USER_UPDATE_CHANNEL)
    @Expose
    private String updatesChannel;

    /**
     * REPLACE makes SQLite drop the conflicting row and insert this one. There is no setter, so
     * the value comes only from JSON or the database.
     */
    @Column(name = DB.TABLE_FIELD_USER_UNIQUE_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName(JSON.JSON_FIELD_USER_UNIQUE_ID)
    @Expose
    private String uniqueID;

    @Column(name = DB.TABLE_FIELD_USER_AUTH_TOKEN)
    @SerializedName(JSON.JSON_FIELD_USER_AUTH_TOKEN)
    @Expose
    private String authenticationToken;

    @Column(name = DB.TABLE_FIELD_USER_TERM_VER)
    @SerializedName(JSON.JSON_FIELD_USER_TERM_VER)
    @Expose
    private String acceptedTermsVersion;

    /**
     * Filled only from JSON (all_resources); not a column.
     */
    @SerializedName(JSON.JSON_FIELD_USER_LOCATIONS)
    @Expose
    private List<Location> locations;

    /**
     * Gson and ActiveAndroid both create instances through this no-argument constructor.
     */
    public User() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUpdatesChannel() {
        return updatesChannel;
    }

    public void setUpdatesChannel(String updatesChannel) {
        this.updatesChannel = updatesChannel;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getAcceptedTermsVersion() {
        return acceptedTermsVersion;
    }

    public void setAcceptedTermsVersion(String acceptedTermsVersion) {
        this.acceptedTermsVersion = acceptedTermsVersion;
    }

    /**
     * The locations parsed with the user; a user loaded from the database has none parsed, so its
     * stored locations are read by user_unique_id instead.
     */
    public List<Location> getLocations() {
        // Non-null only when the user was parsed from JSON that carried the list. A parsed empty
        // list is returned as it is, without a query.
        if (locations != null) {
            return locations;
        }
        // Runs a new query on the calling thread on every call; the result is not kept in the
        // locations field.
        return new Select().from(Location.class).where("user_unique_id = ?", uniqueID).execute();
    }
}
