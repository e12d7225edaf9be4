/*
 * Holds one contact as a Gson-mapped JSON object, an ActiveAndroid row in the Contact table and an
 * Android Parcelable. The confirmation state string drives isConfirmed, isDeclined and
 * getConfirmed. writeToParcel and the Parcel constructor move seven string fields in one fixed
 * order, and CREATOR lets Android rebuild a Contact from that parcel.
 */
package com.renrinex.common.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "Contact", id = "_id")
public class Contact extends Model implements Parcelable {

    @Expose
    @SerializedName("id")
    @Column(name = "contact_id")
    private Integer contactId;

    @Expose
    @SerializedName("name")
    @Column(name = "name")
    private String name;

    @Expose
    @SerializedName("email")
    @Column(name = "email")
    private String email;

    @Expose
    @SerializedName("phone")
    @Column(name = "phone")
    private String phone;

    @Expose
    @SerializedName("confirmed_state")
    @Column(name = "confirmed_state")
    private String confirmedState;

    /**
     * Unique with REPLACE on conflict, so saving a contact whose unique_id is already stored
     * replaces that row.
     */
    @Expose
    @SerializedName("unique_id")
    @Column(name = "unique_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String uniqueId;

    @Expose
    @SerializedName("location_id")
    @Column(name = "location_id")
    private Integer locationId;

    @Expose
    @SerializedName("confirmed")
    @Column(name = "confirmed")
    private Boolean confirmed;

    @Expose
    @SerializedName("photo_url")
    @Column(name = "photo_url")
    private String photoUrl;

    @Expose
    @SerializedName("location_unique_id")
    @Column(name = "location_unique_id")
    private String locationUniqueId;

    /**
     * Compared with equals, so state matching is case-sensitive.
     */
    private static final String CONFIRMED_STATE = "confirmed";
    private static final String DECLINED_STATE = "declined";
    /**
     * Public constants for callers; CONTACT_ID has the same text as the contact_id column name.
     */
    public static final int MAX_CONTACTS_COUNT_PER_RESIDENCE = 5;
    public static final String CONTACT_ID = "contact_id";

    /**
     * This explicit no-arg constructor is needed because declaring the Parcel constructor removes
     * Java's implicit one, and ActiveAndroid builds instances through it.
     */
    public Contact() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value into the wrong field.
     */
    protected Contact(Parcel in) {
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        confirmedState = in.readString();
        uniqueId = in.readString();
        photoUrl = in.readString();
        locationUniqueId = in.readString();
    }

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer id) {
        this.contactId = id;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getConfirmedState() {
        return confirmedState;
    }

    public void setConfirmedState(String confirmedState) {
        this.confirmedState = confirmedState;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * A null state, or any state other than the two constants, makes both isConfirmed and
     * isDeclined false.
     */
    public boolean isConfirmed() {
        return CONFIRMED_STATE.equals(confirmedState);
    }

    public boolean isDeclined() {
        return DECLINED_STATE.equals(confirmedState);
    }

    /**
     * Derived from confirmedState, like isConfirmed, so it never returns null.
     */
    public Boolean getConfirmed() {
        return CONFIRMED_STATE.equals(confirmedState);
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getLocationUniqueId() {
        return locationUniqueId;
    }

    public void setLocationUniqueId(String locationUniqueId) {
        this.locationUniqueId = locationUniqueId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(confirmedState);
        dest.writeString(uniqueId);
        dest.writeString(photoUrl);
        dest.writeString(locationUniqueId);
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field to rebuild Contact objects
     * and arrays of them.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
