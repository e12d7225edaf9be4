package com.renrinex.common.utils;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * One shared, mutable formatter whose pattern is replaced on every call; calls lock on it so
     * concurrent callers on different threads do not overwrite each other's pattern.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

    public static String toString(long seconds) {
        return toString(seconds, "MM/dd/yy hh:mm aa");
    }

    public static String toString(long seconds, @NonNull String format) {
        synchronized (simpleDateFormat) {
            simpleDateFormat.applyPattern(format);
            // Input is in seconds, so it is scaled to the milliseconds Date expects; for example 1
            // second becomes 1000 ms.
            return simpleDateFormat.format(new Date(seconds * 1000));
        }
    }
}
