/*
 * Time frequency units, each with an int code and a lowercase name. Constants can be looked up
 * either by name, ignoring case, or by code, and both lookups return null for unknown input.
 */
package com.valbeno.android.mycar.model;

/**
 * Frequencies used with time
 */
public enum TimeFrequencyType {
    DAYS(0, "days"),
    MONTHS(1, "months"),
    YEARS(2, "years");

    private final int value;
    /**
     * This name is the lowercase label, so getName() gives "days" while the enum's built-in name()
     * gives "DAYS".
     */
    private final String name;

    TimeFrequencyType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Both "Months" and "MONTHS" give MONTHS. A null or unknown name returns null because no
     * equalsIgnoreCase check matches.
     */
    public static TimeFrequencyType parseString(String name) {
        if ("days".equalsIgnoreCase(name)) {
            return DAYS;
        } else if ("months".equalsIgnoreCase(name)) {
            return MONTHS;
        } else if ("years".equalsIgnoreCase(name)) {
            return YEARS;
        } else {
            return null;
        }
    }

    /**
     * Overloads the generated valueOf(String) by int code. Codes outside 0 to 2, such as 3, return
     * null, so callers must check the result.
     */
    public static TimeFrequencyType valueOf(int value) {
        switch (value) {
            case 0:
                return DAYS;

            case 1:
                return MONTHS;

            case 2:
                return YEARS;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
