/*
 * Groups two enums for temperature display. TempRange splits readings into adjacent bands, each
 * carrying a message, a tip-button flag and a screen number. Unit lists the two scales with an id,
 * names and a float max and min. Unit's static helpers turn a stored short name back into a scale.
 */
package com.renrinex.common.models;

public class    Temperature {

    /**
     * Same value as the -1d that VERY_HOT uses as its max and VERY_COLD uses as its min.
     */
    public static final double NO_LIMIT = -1d;

    public enum TempRange {
        /**
         * Bands are listed hottest first, and each band's min equals the next band's max, so 30
         * falls between WARM's min 25 and max 31.1111. HOT and VERY_HOT share screen 7, and COLD
         * and VERY_COLD share screen 1.
         */
        VERY_HOT (-1d, 37.2222, "very hot", true, 7),
        HOT (37.2222,  33.8889, "hot", true, 7),
        VERY_WARM (33.8889,  31.1111, "very warm", false, 6),
        WARM (31.1111,  25, "warm", false, 5),
        COMFORTABLE (25, 21.6667, "comfortable", false, 4),
        COOL (21.6667,  18.8889, "cool", false, 3),
        CHILLY (18.8889,  16.1111, "chilly", false, 2),
        COLD (16.1111,  12.7778, "cold", true, 1),
        VERY_COLD (12.7778, -1d, "very cold", true, 1),
        /**
         * Float.MIN_VALUE is the smallest positive float, not the most negative one.
         */
        NONE(Float.MIN_VALUE, Float.MIN_VALUE, "very cold", true, 0);

        private double max, min;
        private String msg;
        private boolean hasTipButton;
        private int temperatureScreen;

        TempRange(double max, double min, String msg, boolean hasTipButton, int temperatureScreen) {
            this.max = max;
            this.min = min;
            this.msg = msg;
            this.hasTipButton = hasTipButton;
            this.temperatureScreen = temperatureScreen;
        }

        public double getMax() {
            return max;
        }

        public double getMin() {
            return min;
        }

        public String getMsg() {
            return msg;
        }

        public int getTemperatureScreen() {
            return temperatureScreen;
        }

        public boolean isHasTipButton() {
            return hasTipButton;
        }
    }

    public enum Unit {
        F (0, "Fahrenheit", "f", 101f, 52f),
        C (1, "Celsius", "c", 39f, 11f);

        private int id;
        private String name, nameShort;
        private float max, min;

        Unit(int id, String nameFull, String nameShort, float max, float min) {
            this.id = id;
            this.name = nameFull;
            this.nameShort = nameShort;
            this.max = max;
            this.min = min;
        }

        /**
         * Uses an exact, case-sensitive match, so anything else, including "C" or null, falls back
         * to F.
         */
        public static Unit getUnitFromShort(String nameShort) {
            for (Unit unit : values()) {
                if (unit.getNameShort().equals(nameShort)) {
                    return unit;
                }
            }
            return F;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNameShort() {
            return nameShort;
        }

        public float getMax() {
            return max;
        }

        public float getMin() {
            return min;
        }

        /**
         * Unlike getUnitFromShort, this ignores case, so "F" also counts; null gives false.
         */
        public static boolean isFahrenheit(String unit) {
            return F.getNameShort().equalsIgnoreCase(unit);
        }
    }

}
