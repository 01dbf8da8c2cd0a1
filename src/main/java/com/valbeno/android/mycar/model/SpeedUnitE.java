/*
 * Speed units, each pairing a stored numeric code with a display string resource. Text such as a
 * saved preference is parsed to an int and mapped back to a constant, and any unknown code is
 * treated as KMH.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;

/**
 * Speed units
 */
public enum SpeedUnitE {
    KMH(1, R.string.prefs_speed_unit_kmh),
    MPH(2, R.string.prefs_speed_unit_mph);

    private final int value;
    private final int textId;

    SpeedUnitE(int value, int textId) {
        this.value = value;
        this.textId = textId;
    }

    /**
     * Throws NumberFormatException when the text is not an integer. For example, "2" gives MPH and
     * "7" gives KMH.
     */
    public static SpeedUnitE parseString(String value) {
        return valueOf(Integer.parseInt(value));
    }

    private static SpeedUnitE valueOf(int value) {
        switch (value) {
            case 1:
                return KMH;
            case 2:
                return MPH;
        }
        // Codes other than 1 and 2 fall back to KMH instead of failing.
        return KMH;
    }

    public int getTextId() {
        if (value == 0) {
            return PreferencesHelper.getInstance().getHolder().getSpeedUnit().textId;
        } else {
            return textId;
        }
    }

    public int getValue() {
        return value;
    }
}
