/*
 * Returns the current time shifted by daysPassed calendar days in the default time zone; LAST_WEEK
 * and LAST_24H give seven days and one day back.
 */
package com.renrinex.common.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {
    public static final int LAST_WEEK = -7;
    public static final int LAST_24H = -1;

    public static java.util.Date getDateTillNow(int daysPassed) {
        Date stopDate = new Date(System.currentTimeMillis());

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(stopDate);
        cal.add(Calendar.DAY_OF_YEAR, daysPassed);

        return cal.getTime();
    }
}
