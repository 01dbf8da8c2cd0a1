/*
 * Reads typed values from a single Firestore document, one field per call, for the remote DAOs. A
 * missing field falls back to a fixed default: zero, the caller's default, a chosen enum constant,
 * an empty list or null. A present enum field goes through valueOf, so a stored name that matches
 * no constant throws IllegalArgumentException. Amounts, locations and dates are parsed by helpers
 * from elsewhere in the app.
 */
package com.valbeno.android.mycar.db.remote.firestore;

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
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FirestoreDocumentParser implements RemoteDocumentParser {

    private final DocumentSnapshot dataSnapshot;

    public FirestoreDocumentParser(DocumentSnapshot dataSnapshot) {
        this.dataSnapshot = dataSnapshot;
    }

    @Override
    public Amount getAmount(String fieldName) {
        // All parsing, including what happens for a missing field, is left to Amount.from, which
        // reads the field from the snapshot itself.
        return Amount.from(this.dataSnapshot, fieldName);
    }

    @Override
    public boolean getBoolean(String fieldName, boolean defaultValue) {
        Boolean value = this.dataSnapshot.getBoolean(fieldName);
        // An absent field or a null value yields the caller's default instead of false.
        if(null == value) return defaultValue;

        return value;
    }

    @Override
    public CarFuelTypeE getCarFuelType(String fieldName) {
        String value = this.dataSnapshot.getString(fieldName);

        // A missing fuel-type field defaults to PETROL_ONLY.
        if (null == value) return CarFuelTypeE.PETROL_ONLY;

        return CarFuelTypeE.valueOf(value);
    }

    @Override
    public Date getDate(String fieldName) {
        // For a missing field, null is passed on, and the result is whatever DateUtils.parseDBDate
        // returns for null.
        return DateUtils.parseDBDate(this.dataSnapshot.getString(fieldName));
    }

    @Override
    public DistanceUnitE getDistanceUnit(String fieldName) {
        String value = this.dataSnapshot.getString(fieldName);

        if (null == value) return DistanceUnitE.DEFAULT;

        return DistanceUnitE.valueOf(value);
    }

    @Override
    public double getDouble(String fieldName) {
        Double value = this.dataSnapshot.getDouble(fieldName);
        // A missing number reads as 0, so a stored zero and an absent field cannot be told apart.
        if(null == value) return 0d;

        return value;
    }

    @Override
    public FuelTypeE getFuelType(String fieldName) {
        String value = this.dataSnapshot.getString(fieldName);

        if (null == value) return FuelTypeE.PETROL;

        return FuelTypeE.valueOf(value);
    }

    @Override
    public int getInt(String fieldName) {
        Long value = this.dataSnapshot.getLong(fieldName);
        if(null == value) return 0;

        // Firestore stores integers as 64-bit values; intValue keeps only the low 32 bits, so
        // 4294967297 becomes 1.
        return value.intValue();
    }

    @Override
    public Location getLocation(String fieldName) {
        Object location = this.dataSnapshot.get(fieldName);
        // This raw lookup only checks that the field is present; LocationImpl.from then reads the
        // field itself.
        if (null == location) return null;
        return LocationImpl.from(this.dataSnapshot, fieldName);
    }

    @Override
    public long getLong(String fieldName) {
        Long value = this.dataSnapshot.getLong(fieldName);
        if(null == value) return 0;

        return value.longValue();
    }

    @Override
    public List<Picture> getPictures(String fieldName) {
        // A missing field gives a new empty list, never null.
        if(null==this.dataSnapshot.get(fieldName)) return new ArrayList<>(0);

        List<Map> rawMapList = (List<Map>) this.dataSnapshot.get(fieldName);

        List<Picture> pictures = new ArrayList<>();

        // Each entry must be a map with a string name and a targetType naming a PictureTypeE
        // constant; a missing targetType makes valueOf throw NullPointerException.
        for(Map mapPicture : rawMapList){
            PictureImpl picture = new PictureImpl();
            picture.setName((String)mapPicture.get("name"));
            picture.setTargetType(PictureTypeE.valueOf((String)mapPicture.get("targetType")));

            pictures.add(picture);
        }
        return pictures;
    }

    @Override
    public RefuelTypeE getRefuelType(String fieldName) {
        String value = this.dataSnapshot.getString(fieldName);
        if (null == value) return RefuelTypeE.FULL;

        return RefuelTypeE.valueOf(value);
    }

    @Override
    public ReminderEventStatus getReminderEventStatus(String fieldName) {
        String value = this.dataSnapshot.getString(fieldName);
        // Unlike the other enum getters, a missing status returns null, so callers must handle
        // that case.
        if (null == value) return null;

        return ReminderEventStatus.valueOf(value);
    }

    @Override
    public ReminderType getReminderType(String fieldName) {
        String value = this.dataSnapshot.getString(fieldName);
        if (null == value) return ReminderType.SERVICE;

        return ReminderType.valueOf(value);
    }

    @Override
    public String getString(String fieldName) {
        return this.dataSnapshot.getString(fieldName);
    }

    @Override
    public List<String> getStringList(String fieldName) {
        // The cast is unchecked, so element types are not verified here and a non-string element
        // only fails where it is read. A missing field returns null.
        List<String> values = (List<String>) this.dataSnapshot.get(fieldName);
        return null == values ? null : values;
    }

    @Override
    public TimeFrequencyType getTimeFrequencyType(String fieldName) {
        String value = this.dataSnapshot.getString(fieldName);
        if (null == value) return TimeFrequencyType.DAYS;

        return TimeFrequencyType.valueOf(value);
    }

    @Override
    public long getTimeStamp(String fieldName) {
        // The field must hold a Firestore Timestamp, and the result is in epoch milliseconds. A
        // missing field gives 0, so a timestamp of exactly the epoch cannot be told apart from
        // absence.
        Timestamp value = (Timestamp)this.dataSnapshot.get(fieldName);
        if(null == value) return 0;

        return value.toDate().getTime();
    }
}
