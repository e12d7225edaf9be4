/*
 * Converts temperatures between Celsius and Fahrenheit and maps a temperature onto a vertical
 * gradient view. Positions grow from 0 at a unit's minimum up to seven eighths of the background
 * height at its maximum. Readings outside the unit's range are clamped to those ends. Separately,
 * a reading is sorted into a TempRange band by fixed thresholds, and a band maps to a multiple of
 * one eighth of the height.
 */
package com.renrinex.common.utils;

import android.support.annotation.NonNull;

import com.renrinex.common.models.Temperature;
import com.renrinex.common.models.pojo.Location;

import java.math.BigDecimal;

public final class TemperatureUtils {
    private static final float BEGINNING_OF_SCREEN = 0f;

    private TemperatureUtils() {}

    public static float convertCtoF(float tempC) {
        // Example: 25 → 25 × 1.8 + 32 = 77.0; the math runs in double and is narrowed back to
        // float.
        return (float) (tempC * 1.8 + 32);
    }

    public static Double convertCtoF(Double tempC) {
        return convertCtoF(tempC, 2);
    }

    /**
     * A null input is returned as null. Otherwise the value goes through the float overload and is
     * rounded half up to newScale decimals, e.g. 36.6 → 97.88 with the default scale of 2.
     */
    public static Double convertCtoF(Double tempC, int newScale) {
        Double result = tempC;

        if (tempC != null) {
            float tempF = convertCtoF(tempC.floatValue());
            result = BigDecimal.valueOf(tempF).setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return result;
    }

    public static float convertFtoC(float tempF) {
        return (float) ((tempF - 32) / 1.8);
    }

    /**
     * Null passes through; other values are converted in float without rounding, so results may
     * carry float error in later digits.
     */
    public static Double convertFtoC(Double tempF) {
        Double tempC = tempF;

        if (tempF != null) {
            tempC = Double.valueOf(convertFtoC(tempF.floatValue()));
        }

        return tempC;
    }

    public static float getConvertedTemperature(@NonNull Location location, float temp) {
        float result = temp;
        String celsiusUnit = Temperature.Unit.C.getNameShort();
        String currentUnit = location.getTemperatureUnit();

        // Any unit other than the Celsius short name, null included, is converted, so temp is
        // taken to be Celsius.
        if (!celsiusUnit.equals(currentUnit)) {
            // then is F (Fahrenheit)
            result = convertCtoF(result);
        }

        return result;
    }

    public static float getGradientBackgroundPosition(Temperature.Unit unit, float temperature, int gradientBackgroundHeight) {
        float result;
        // A null unit throws NullPointerException at this switch; F uses the Fahrenheit bounds.
        switch (unit) {
            case C:
                result = calculateCelsiusPosition(temperature, gradientBackgroundHeight);
                break;
            case F:
            default:
                result = calculateFahrenheitPosition(temperature, gradientBackgroundHeight);
        }
        return result;
    }

    private static float calculateFahrenheitPosition(float temperature, int gradientBackgroundHeight) {
        float result;
        if (temperature >= Temperature.Unit.F.getMax()) {
            result = getMaxGradientPosition(gradientBackgroundHeight);
        } else if (temperature <= Temperature.Unit.F.getMin()) {
            result = BEGINNING_OF_SCREEN;
        } else {
            result = calculateGradientPosition(Temperature.Unit.F, gradientBackgroundHeight, temperature);
        }
        return result;
    }

    private static float calculateCelsiusPosition(float temperature, int gradientBackgroundHeight) {
        float result;
        if (temperature >= Temperature.Unit.C.getMax()) {
            result = getMaxGradientPosition(gradientBackgroundHeight);
        } else if (temperature <= Temperature.Unit.C.getMin()) {
            result = BEGINNING_OF_SCREEN;
        } else {
            result = calculateGradientPosition(Temperature.Unit.C, gradientBackgroundHeight, temperature);
        }
        return result;
    }

    private static float getMaxGradientPosition(int gradientBackgroundHeight) {
        // Integer division leaves the top eighth unused: a height of 800 gives 800 − 100 = 700,
        // and 801 gives 701.
        return gradientBackgroundHeight - (gradientBackgroundHeight / 8);
    }

    private static float calculateGradientPosition(Temperature.Unit unit, int gradientBackgroundHeight, float temperature) {
        float backgroundMax = getMaxGradientPosition(gradientBackgroundHeight);
        // Linear interpolation between the unit's min and max: with a height of 800 and a
        // temperature halfway between them, the result is 350.
        return (backgroundMax / (unit.getMax() - unit.getMin()) * (temperature - unit.getMin()));
    }

    /**
     * Converting the temperature range to position for our custom view.
     *
     * @param range                       The temperature range.
     * @param gradientBackgroundHeight    The height of the gradient background.
     * @return position in pixels for our custom interactive view.
     */
    public static float getGradientPositionForRange(Temperature.TempRange range, int gradientBackgroundHeight) {
        float position;
        if (range == Temperature.TempRange.NONE) {
            position = BEGINNING_OF_SCREEN;
        } else {
            // Calculate the temperature range between the different parts in our screen.
            // 8 Temp regions in total which this view must represent.
            int pixelsBetweenTempRegions = gradientBackgroundHeight / 8;
            // Example: a height of 800 gives 100 pixels per region, so a range whose screen index
            // is 3 lands at 300.
            position = pixelsBetweenTempRegions * range.getTemperatureScreen();
        }
        return position;
    }

    public static Temperature.TempRange getTempRange(float temp) {
        Temperature.TempRange temperatureRange;
        // Float.MIN_VALUE is the smallest positive float, not the most negative. So only that
        // exact sentinel maps to NONE, and 0 or negative readings fall through to VERY_COLD.
        if (temp == Float.MIN_VALUE) {                              // If it is the default/initial temp
            temperatureRange = Temperature.TempRange.NONE;
        } else if (temp > 37.2222f) {
            temperatureRange = Temperature.TempRange.VERY_HOT;
        } else if (temp >= 33.8889f && temp <= 37.2222f) {
            temperatureRange = Temperature.TempRange.HOT;
        } else if (temp >= 31.1111f && temp < 33.8889f) {
            temperatureRange = Temperature.TempRange.VERY_WARM;
        } else if (temp >= 25f && temp < 31.1111f) {
            temperatureRange = Temperature.TempRange.WARM;
        } else if (temp >= 21.6667f && temp < 25f) {
            temperatureRange = Temperature.TempRange.COMFORTABLE;
        } else if (temp >= 18.8889f && temp < 21.6667f) {
            temperatureRange = Temperature.TempRange.COOL;
        } else if (temp >= 16.1111f && temp < 18.8889f) {
            temperatureRange = Temperature.TempRange.CHILLY;
        } else if (temp >= 12.7778f && temp < 16.1111f) {
            temperatureRange = Temperature.TempRange.COLD;
        } else {
            temperatureRange = Temperature.TempRange.VERY_COLD;
        }
        return temperatureRange;
    }
}
