/*
 * Builds a sparse String-to-Object map of a record's fields for writing to Firebase. Most setters
 * store a value only when it differs from a default. Null, zero, empty strings or lists, a boolean
 * equal to the given default, or DistanceUnitE.DEFAULT add no key. Callers fill one instance
 * through the setters and then take the result from getMap().
 */
package com.valbeno.android.mycar.db.remote.firebase;

import com.valbeno.android.mycar.model.CarDistance;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.Location;
import com.valbeno.android.mycar.model.Picture;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.a.m;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firebase any object map builder
 */
public class FirebaseVoMap {

    /**
     * Setting the same key twice keeps the last value; a HashMap keeps no key order.
     */
    private Map<String, Object> result = new HashMap<>();

    public Map<String, Object> getMap() {
        // Returns the live map, not a copy, so later setter calls still change what an earlier
        // caller holds.
        return this.result;
    }

    /**
     * The amount must not be null, since isAmountSet() is called on it. An unset amount adds no
     * key; a set one is stored in its toMap() form.
     */
    public void setAmount(String key, Amount a) {
        if (a.isAmountSet()) {
            result.put(key, a.toMap());
        }
    }

    /**
     * Example: setBoolean("k", false, false) adds nothing, while setBoolean("k", true, false)
     * stores true.
     */
    public void setBoolean(String key, boolean value, boolean defVal) {
        if (value != defVal) {
            result.put(key, value);
        }
    }

    public void setCarDistanceUnit(String key, CarDistance u) {
        if (u != null) {
            result.put(key, u);
        }
    }

    public void setCarFuelType(String key, CarFuelTypeE ft) {
        // Unlike most setters this has no guard, so a null fuel type is stored under the key.
        result.put(key, ft);
    }

    public void setDate(String key, java.util.Date value) {
        if (value != null) {
            // Dates are stored as strings from DateUtils.formatDBDate, not as Date objects.
            result.put(key, DateUtils.formatDBDate(value));
        }
    }

    public void setDistanceUnit(String key, DistanceUnitE u) {
        // A non-null unit equal to DEFAULT is left out just like null.
        if (u != null && !DistanceUnitE.DEFAULT.equals(u)) {
            result.put(key, u);
        }
    }

    public void setDouble(String key, double value) {
        // Both 0.0 and -0.0 compare equal to 0.0 and are dropped, while NaN is stored.
        if (0.0 != value) {
            result.put(key, value);
        }
    }

    public void setFuelType(String key, FuelTypeE ft) {
        // Stores null as well, with no guard, like setCarFuelType.
        result.put(key, ft);
    }

    public void setInt(String key, int value) {
        if (value != 0) {
            result.put(key, value);
        }
    }

    public void setList(String key, List<String> value) {
        // A null list and an empty list both add no key.
        if (value != null && !value.isEmpty()) {
            result.put(key, value);
        }
    }

    public void setLocation(String key, Location location) {
        if (location != null) {
            result.put(key, location);
        }
    }

    public void setLong(String key, long value) {
        if (0L != value) {
            result.put(key, value);
        }
    }

    public void setPictures(String key, List<Picture> pictures) {
        if (pictures != null && !pictures.isEmpty()) {
            result.put(key, pictures);
        }
    }

    public void setRefuelType(String key, RefuelTypeE value) {
        if (value != null) {
            result.put(key, value);
        }
    }

    public void setReminderEventStatus(String key, ReminderEventStatus value) {
        if (value != null) {
            result.put(key, value);
        }
    }

    public void setReminderType(String key, ReminderType value) {
        if (value != null) {
            result.put(key, value);
        }
    }

    public void setString(String key, String value) {
        if (StringUtils.isNotEmpty(value)) {
            result.put(key, value);
        }
    }

    public void setTimeFrequencyType(String key, TimeFrequencyType type) {
        if (type != null) {
            result.put(key, type);
        }
    }

    // Server-side timestamp placeholder
    public void setTimeStamp(String key) {
        // Stored without a condition, replacing any value already under the key.
        result.put(key, m.a);
    }

}
