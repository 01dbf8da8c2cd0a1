/*
 * Reads typed field values out of one Firebase DataSnapshot by child key, for callers of the
 * RemoteDocumentParser interface. Each getter finds the child named by the key and converts its
 * raw value in one of three ways: by a cast, by an enum valueOf, or by passing the whole snapshot
 * to Amount.from or LocationImpl.from. A missing child gives a default that depends on the getter:
 * null, zero, an empty list or a fixed enum constant. The snapshot is set once in the constructor
 * and never reassigned.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.Location;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.mycar.model.Picture;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.DateUtils;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FirebaseDataSnapshotParser implements RemoteDocumentParser {

    private final DataSnapshot dataSnapshot;

    public FirebaseDataSnapshotParser(DataSnapshot dataSnapshot) {
        this.dataSnapshot = dataSnapshot;
    }

    @Override
    public Amount getAmount(final String key) {
        Amount amount = null;
        if (dataSnapshot.hasChild(key)) {
            amount = Amount.from(dataSnapshot, key);
        }
        return amount;
    }

    /**
     * The default is used only when the child is absent; a present child is cast to Boolean and
     * unboxed.
     */
    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return dataSnapshot.hasChild(key) ? (Boolean) dataSnapshot.child(key).getValue() : defaultValue;
    }

    @Override
    public CarFuelTypeE getCarFuelType(final String key) {
        // An absent key falls back to PETROL_ONLY; a stored string that names no constant makes
        // valueOf throw IllegalArgumentException.
        return dataSnapshot.hasChild(key) ? CarFuelTypeE.valueOf((String) dataSnapshot.child(key).getValue()) : CarFuelTypeE.PETROL_ONLY;
    }

    @Override
    public Date getDate(final String key) {
        // There is no hasChild check here because an absent child yields a null value, which this
        // method maps to null without calling the parser.
        String dateStr = (String) dataSnapshot.child(key).getValue();
        return dateStr != null ? DateUtils.parseDBDate(dateStr) : null;
    }

    @Override
    public DistanceUnitE getDistanceUnit(final String key) {
        return dataSnapshot.hasChild(key) ? DistanceUnitE.valueOf((String) dataSnapshot.child(key).getValue()) : DistanceUnitE.DEFAULT;
    }

    @Override
    public double getDouble(final String key) {
        double retVal = 0d;
        Object value = dataSnapshot.child(key).getValue();
        if (value != null) {
            // Firebase hands back whole numbers as Long and fractional ones as Double, so a stored
            // 12 arrives as Long and becomes 12.0, while 12.5 arrives as Double and is unboxed
            // directly.
            if (value instanceof Long) {
                retVal = (double) (long) (Long) value;
            } else {
                retVal = (Double) value;
            }
        }
        return retVal;
    }

    @Override
    public FuelTypeE getFuelType(String key) {
        return dataSnapshot.hasChild(key) ? FuelTypeE.valueOf((String) dataSnapshot.child(key).getValue()) : FuelTypeE.PETROL;
    }

    @Override
    public int getInt(final String key) {
        // An absent child gives null, which maps to 0 instead of failing on unboxing; getLong
        // below follows the same rule.
        Long obj = (Long) dataSnapshot.child(key).getValue();
        return obj != null ? (int) (long) obj : 0;
    }

    @Override
    public Location getLocation(final String key) {
        Location location = null;
        if (dataSnapshot.hasChild(key)) {
            location = LocationImpl.from(dataSnapshot, key);
        }
        return location;
    }

    @Override
    public long getLong(final String key) {
        Long obj = (Long) dataSnapshot.child(key).getValue();
        return obj != null ? (long) obj : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Picture> getPictures(final String key) {
        if (!dataSnapshot.hasChild(key)) {
            // A missing key gives an empty list rather than null, so callers can iterate without a
            // check.
            return new ArrayList<>(0);
        }
        // Pictures are stored as a list of maps, and each map must carry "name" and "targetType"
        // entries to become one PictureImpl.
        List<Map<String, Object>> picturesFMap = (List<Map<String, Object>>) dataSnapshot.child(key).getValue();
        List<Picture> pictures = new ArrayList<>();
        for (Map<String, Object> picturesMap : picturesFMap) {
            PictureImpl picture = new PictureImpl();
            picture.setName((String) picturesMap.get("name"));
            // A targetType string that names no PictureTypeE constant makes valueOf throw, which
            // abandons the whole list.
            picture.setTargetType(PictureTypeE.valueOf((String) picturesMap.get("targetType")));
            pictures.add(picture);
        }
        return pictures;
    }

    @Override
    public RefuelTypeE getRefuelType(final String key) {
        return dataSnapshot.hasChild(key) ? RefuelTypeE.valueOf((String) dataSnapshot.child(key).getValue()) : RefuelTypeE.FULL;
    }

    /**
     * Unlike the other enum getters, an absent key yields null here instead of a fixed constant.
     */
    @Override
    public ReminderEventStatus getReminderEventStatus(final String key) {
        return dataSnapshot.hasChild(key) ? ReminderEventStatus.valueOf((String) dataSnapshot.child(key).getValue()) : null;
    }

    @Override
    public ReminderType getReminderType(final String key) {
        return dataSnapshot.hasChild(key) ? ReminderType.valueOf((String) dataSnapshot.child(key).getValue()) : ReminderType.SERVICE;
    }

    @Override
    public String getString(final String key) {
        return (String) dataSnapshot.child(key).getValue();
    }

    /**
     * An absent key yields null here, not the empty list that getPictures returns.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<String> getStringList(final String key) {
        return dataSnapshot.hasChild(key) ? (List<String>) dataSnapshot.child(key).getValue() : null;
    }

    @Override
    public TimeFrequencyType getTimeFrequencyType(final String key) {
        return dataSnapshot.hasChild(key) ? TimeFrequencyType.valueOf((String) dataSnapshot.child(key).getValue()) : TimeFrequencyType.DAYS;
    }

    /**
     * The key must be present: an absent child gives a null value, and unboxing it throws
     * NullPointerException.
     */
    @Override
    public long getTimeStamp(final String key) {
        return (Long) dataSnapshot.child(key).getValue();
    }

}
