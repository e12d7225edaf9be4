/*
 * Holds one Wi-Fi network entry reported by the BLE device: its name, whether it is secured, its
 * signal strength and a password. An entry is built in one of three ways: parsed from a
 * comma-separated response string, given explicit values, or rebuilt from a Parcel. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.renrinex.discoverAndConnect.common.BLEDevice;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessPoint implements Parcelable {

    public static final Creator<AccessPoint> CREATOR = new Creator<AccessPoint>() {
        @Override
        public AccessPoint createFromParcel(Parcel in) {
            return new AccessPoint(in);
        }

        @Override
        public AccessPoint[] newArray(int size) {
            return new AccessPoint[size];
        }
    };
    private static final int MINIMUM_NUMBER_OF_FIELDS = 3;
    private static final int FIELD_SIGNAL_STRENGTH_INDEX = 0;
    private static final String RESPONSE_FIELD_SEPARATOR = ",";
    private static final String NETWORK_SECURE_TAG = "on";
    private static final String NETWORK_STRENGTH_SEPARATOR = "/";
    private String ssid;
    private boolean isSecure;
    private int signalStrength;
    private String password = "";

    /**
     * Reads ssid, secure flag, signal and password in exactly the order writeToParcel writes them;
     * changing one side without the other scrambles fields.
     */
    protected AccessPoint(Parcel in) {
        ssid = in.readString();
        isSecure = in.readByte() != 0;
        signalStrength = in.readInt();
        password = in.readString();
    }

    public AccessPoint(String bleDeviceResponseString) {
        initValuesFromResponse(bleDeviceResponseString);
    }

    /**
     * The signal strength is left at 0 here.
     */
    public AccessPoint(String ssid, String password, boolean isSecure) {
        this.ssid = ssid;
        this.isSecure = isSecure;
        this.password = password;
    }

    /**
     * The name may itself contain commas, so only the last two fields are taken as flag and
     * signal, and every earlier field is joined back into the ssid. Example: "Home,Net,on,70/100"
     * splits into four parts, giving ssid "Home,Net", secure true and signal 70.
     */
    private void initValuesFromResponse(String bleDeviceResponseString) {
        // String.split drops trailing empty fields, so "Net,on," yields only two parts and is
        // rejected below.
        String[] splitResults = bleDeviceResponseString.split(RESPONSE_FIELD_SEPARATOR);
        if (splitResults.length < MINIMUM_NUMBER_OF_FIELDS) {
            throw new IllegalStateException("Invalid number of fields " + splitResults.length + " - corrupted data");
        }
        ssid = splitResults[FIELD_SIGNAL_STRENGTH_INDEX];
        for (int i = 1; i < splitResults.length - 2; i++) {
            ssid += RESPONSE_FIELD_SEPARATOR + splitResults[i];
        }

        isSecure = checkNetworkSecure(splitResults[splitResults.length - 2]);
        signalStrength = checkNetworkSignal(splitResults[splitResults.length - 1]);
    }

    private int checkNetworkSignal(String splitResult) {
        String[] ss = splitResult.split(NETWORK_STRENGTH_SEPARATOR);
        int parseInt;
        try {
            parseInt = Integer.parseInt(ss[0]);
        } catch (NumberFormatException e) {
            // On a non-numeric signal the current field value is kept, which during construction
            // is still the default 0.
            parseInt = signalStrength;
        }
        return parseInt;
    }

    private boolean checkNetworkSecure(String splitResult) {
        // Only the exact lowercase text "on" counts as secured.
        return splitResult.equals(NETWORK_SECURE_TAG);
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeByte((byte) (isSecure ? 1 : 0));
        dest.writeInt(signalStrength);
        dest.writeString(password);
    }
}
