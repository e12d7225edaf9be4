/*
 * A Gson-mapped holder of email, password, name and phone number that can also be passed between
 * Android components as a Parcelable. The constructors fill the fields in that order, and
 * phoneNumber can be set only through its setter. The parcel layout is four strings in a fixed
 * order. writeToParcel produces it, and CREATOR reads it back through the protected constructor.
 */
package com.renrinex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrinex.common.Constants.JSON;

/**
 * Credentials and account details sent as the body of the sign-in, register and forgot-password
 * calls. Null fields are left out of the JSON.
 */
public class AuthParams implements Parcelable {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Uses the same JSON key constant as User's phone field, so both name the phone the same way.
     */
    @SerializedName(JSON.JSON_FIELD_USER_PHONE_NUM)
    @Expose
    private String phoneNumber;

    public AuthParams() {
    }

    public AuthParams(String email) {
        this.email = email;
    }

    public AuthParams(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public AuthParams(String email, String password, String name) {
        this.email = email;
        this.password = password;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected AuthParams(Parcel in) {
        // Parcel strings may be null, so unset fields come back as null. A new field must be
        // written and read at the same position, or every later field shifts by one.
        email = in.readString();
        password = in.readString();
        name = in.readString();
        phoneNumber = in.readString();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(name);
        dest.writeString(phoneNumber);
    }

    /**
     * Parcel finds this field by reflection, which is why it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<AuthParams> CREATOR = new Creator<AuthParams>() {
        @Override
        public AuthParams createFromParcel(Parcel in) {
            return new AuthParams(in);
        }

        @Override
        public AuthParams[] newArray(int size) {
            // The array holds only nulls; Parcel fills it in.
            return new AuthParams[size];
        }
    };
}
