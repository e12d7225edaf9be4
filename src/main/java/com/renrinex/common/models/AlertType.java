/*
 * Maps a sensor type string to one of two alert kinds, each with a pair of drawable resource ids:
 * one for an active alert and one for a dismissed alert.
 */
package com.renrinex.common.models;

import com.renrinex.R;

public enum AlertType {
    HUMIDITY("Humidity", R.drawable.humidity_active, R.drawable.humidity_inactive),
    TEMPERATURE("Temperature", R.drawable.temperature_active, R.drawable.temperature_inactive);

    private final String type;
    private int activeIcon;
    private int dismissedIcon;

    AlertType(String type, int activeIcon, int dismissedIcon) {
        this.type = type;
        this.activeIcon = activeIcon;
        this.dismissedIcon = dismissedIcon;
    }

    /**
     * The match is case-sensitive. "Humidity" finds HUMIDITY, but "humidity" or null returns null,
     * so callers must handle null.
     */
    public static AlertType getTypeBySensor(String sensorType) {

        for (AlertType type : AlertType.values()) {
            if (type.type.equals(sensorType)) {
                return type;
            }
        }
        return null;
    }

    public int getActiveIcon() {
        return activeIcon;
    }

    public int getDismissedIcon() {
        return dismissedIcon;
    }

    public String getType() {
        return type;
    }

}
