/*
 * Builds a String-keyed map for a remote document through typed setters. Most setters write the
 * value under the given tag only when it differs from an unset value (null, empty, zero or a
 * default), so unset fields are missing from the map rather than stored. Callers create one
 * instance, call setters in any order, and then read the result with getMap. Calling a setter
 * again with the same tag overwrites the earlier entry.
 */
package com.valbeno.android.mycar.db.remote;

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
import com.google.firebase.firestore.FieldValue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class RemoteVoMap {

    /**
     * The one accumulator that every setter writes to. getMap returns this same instance, so
     * setters called after getMap still change the map the caller already holds.
     */
    private Map<String, Object> result = new HashMap<>();

    public Map<String, Object> getMap() {
        return result;
    }

    /**
     * amount must not be null. Its nested map from toMap() is stored only when isAmountSet is
     * true; otherwise the tag is absent.
     */
    public void setAmount(String tag, Amount amount) {
        if (amount.isAmountSet()) {
            result.put(tag, amount.toMap());
        }
    }

    /**
     * Writes the flag only when it differs from defValue. For example, value=false with
     * defValue=false leaves the tag absent, so a reader must fall back to the same default.
     */
    public void setBoolean(String tag, boolean value, boolean defValue) {
        if (value != defValue) {
            result.put(tag, value);
        }
    }

    public void setCarDistanceUnit(String tag, CarDistance distance) {
        if (distance != null) {
            result.put(tag, distance);
        }
    }

    public void setCarFuelType(String tag, CarFuelTypeE fuelType) {
        // Unlike most setters here, this one stores the value even when it is null, which puts a
        // null entry under the tag.
        result.put(tag, fuelType);
    }

    public void setDate(String tag, final Date value) {
        if (value != null) {
            // Dates go into the map as the string from DateUtils.formatDBDate, not as Date
            // objects.
            result.put(tag, DateUtils.formatDBDate(value));
        }
    }

    public void setDistanceUnit(String tag, final DistanceUnitE distanceUnit) {
        // Both null and DEFAULT are left out, so an absent tag must be read as DEFAULT.
        if (distanceUnit != null && !DistanceUnitE.DEFAULT.equals(distanceUnit)) {
            result.put(tag, distanceUnit);
        }
    }

    public void setDouble(String tag, double value) {
        // Zero counts as unset. Because 0.0 and -0.0 both compare equal to 0, neither is stored.
        if (0 != value) {
            result.put(tag, value);
        }
    }

    public void setFuelType(String tag, FuelTypeE fuelType) {
        // Like setCarFuelType, this stores null values too.
        result.put(tag, fuelType);
    }

    public void setInt(String tag, int value) {
        // A zero int is left out, so a reader that finds the tag missing must treat it as 0.
        if (0 != value) {
            result.put(tag, value);
        }
    }

    public void setList(String tag, List<String> values) {
        // Null and empty lists are left out, so an absent tag stands for "no values".
        if (values != null && !values.isEmpty()) {
            result.put(tag, values);
        }
    }

    public void setLocation(String tag, Location value) {
        if (value != null) {
            result.put(tag, value);
        }
    }

    public void setLong(String tag, long value) {
        if (0 != value) {
            result.put(tag, value);
        }
    }

    public void setPictures(String tag, List<Picture> value) {
        if (value != null && !value.isEmpty()) {
            result.put(tag, value);
        }
    }

    public void setRefuelType(String tag, RefuelTypeE refuelType) {
        if (refuelType != null) {
            result.put(tag, refuelType);
        }
    }

    public void setReminderEventStatus(String tag, ReminderEventStatus reminderEventStatus) {
        if (reminderEventStatus != null) {
            result.put(tag, reminderEventStatus);
        }
    }

    public void setReminderType(String tag, ReminderType reminderType) {
        if (reminderType != null) {
            result.put(tag, reminderType);
        }
    }

    public void setString(String tag, String value) {
        // Values that fail StringUtils.isNotEmpty are left out.
        if (StringUtils.isNotEmpty(value)) {
            result.put(tag, value);
        }
    }

    public void setTimeFrequencyType(String tag, TimeFrequencyType timeFrequencyType) {
        if (timeFrequencyType != null) {
            result.put(tag, timeFrequencyType);
        }
    }

    public void setTimeStamp(String tag) {
        // Always stores the Firestore server-timestamp sentinel, so the time is set by the server
        // when the write is applied, not by the device clock.
        result.put(tag, FieldValue.serverTimestamp());
    }

}
