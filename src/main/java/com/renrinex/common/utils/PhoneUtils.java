package com.renrinex.common.utils;

import android.text.TextUtils;

import com.renrinex.common.Constants;

public class PhoneUtils {
    private static final String US_PHONE_PREFIX = "+1";

    /**
     * Removes the US country code prefix from the phone number, if present.
     */
    public static String removePrefixFromPhoneNumber(String phoneNumber) {
        // Null and empty input are returned as they are.
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        if (phoneNumber.startsWith(US_PHONE_PREFIX)) {
            // Only a leading "+1" is stripped; for example "+15551234" becomes "5551234".
            phoneNumber = phoneNumber.substring(US_PHONE_PREFIX.length(), phoneNumber.length());
        }
        return phoneNumber;
    }

    /**
     * Get only the number part of the LEEO phone number, without any formatting.
     *
     * @return leeo phone number.
     */
    public static String getRawLeeoPhone() {
        // Formatting characters are stripped, leaving just the digits.
        return Utils.removeNonNumberCharacters(Constants.Common.LEEO_TEL);
    }
}
