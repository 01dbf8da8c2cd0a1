/*
 * Stores trips in a SQLite table and converts between table rows and Trip objects. Writes go
 * through voToArgs, which first gives each start or end location a row id, reusing an existing
 * location found by key or creating a new one, and then maps the trip's fields, turning enum codes
 * into enum row ids. After an insert, update or delete the code posts a data-change notification,
 * and when dataSync is true it also sends the change to RemoteDbHelper. Reads select
 * SELECT_COLUMNS in a fixed order that parseTrip reads by index, loading locations, enum codes and
 * pictures for each row. Pictures are keyed by PictureTypeE.TRIP and the trip id, so a trip needs
 * its id before its pictures are written or loaded.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.Location;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.Trip;
import com.valbeno.android.mycar.model.TripImpl;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.PictureHelper;

public class TripDao {

    // Database table TRIP
    public static final String TABLE_TRIP = "trips";
    public static final String TRIP_CAR_ID = "car_id";
    public static final String TRIP_COST_POS_CURRENCY = "cost_pos_curr";
    public static final String TRIP_POS_CURRENCY = "pos_curr";
    public static final String TRIP_COST_DEF_CURRENCY = "cost_def_curr";
    public static final String TRIP_DATE_START = "date_start";
    public static final String TRIP_DATE_END = "date_end";
    public static final String TRIP_ODOMETER_START = "odo_start";
    public static final String TRIP_ODOMETER_END = "odo_end";
    public static final String TRIP_NOTE = "note";
    public static final String TRIP_LOCATION_START = "location_start";
    public static final String TRIP_LOCATION_END = "location_end";
    public static final String TRIP_RATE = "rate";
    public static final String TRIP_CLIENT = "client_id";
    public static final String TRIP_TYPE_ID = "trip_type_id";
    public static final String TRIP_TAG_ID = "tag_id";
    public static final String TRIP_REIMBURSED = "reimbursed";
    public static final String TRIP_ACCOUNTING_DATE = "accounting_date";
    public static final String TRIP_POS_CURRENCY_RATE = "pos_curr_rate";
    public static final String TRIP_COMPUTER_AVG_SPEED = "avg_speed";
    public static final String TRIP_COMPUTER_FUEL_EFFICIENCY = "fuel_efficiency";

    /**
     * _rkey and last_modified hold the remote key and modification stamp copied from the Trip; the
     * location, type, tag and client columns hold row ids in other tables, not values.
     */
    public static final String DATABASE_CREATE_TRIPS =
            "CREATE TABLE " + TABLE_TRIP
                    + "(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, location_start " +
                    "integer," +
                    "location_end integer,date_start date,date_end integer,odo_start real,odo_end real," +
                    "car_id integer," +
                    "trip_type_id integer,tag_id integer,client_id integer,note text,cost_pos_curr real," +
                    "cost_def_curr real,pos_curr_rate real," +
                    "pos_curr text,rate real,accounting_date integer,reimbursed integer,avg_speed real," +
                    "fuel_efficiency real)";

    /**
     * The order of this array is the contract with parseTrip, which reads by index: 0 is _id, 3 is
     * location_start, 9 is car_id, 22 is fuel_efficiency. It differs from the CREATE TABLE order.
     * A new column must be appended here and read at the next index in parseTrip.
     */
    private static final String[] SELECT_COLUMNS;
    static {
        SELECT_COLUMNS = new String[]{"_id", "_rkey", "last_modified",
                TripDao.TRIP_LOCATION_START, TripDao.TRIP_DATE_START, TripDao.TRIP_ODOMETER_START,
                TripDao.TRIP_LOCATION_END, TripDao.TRIP_DATE_END, TripDao.TRIP_ODOMETER_END, TripDao
                .TRIP_CAR_ID,
                TripDao.TRIP_NOTE, TripDao.TRIP_TYPE_ID, TripDao.TRIP_TAG_ID, TripDao.TRIP_CLIENT, TripDao
                .TRIP_COST_POS_CURRENCY,
                TripDao.TRIP_POS_CURRENCY, TripDao.TRIP_POS_CURRENCY_RATE, TripDao.TRIP_COST_DEF_CURRENCY,
                TripDao.TRIP_RATE, TripDao.TRIP_REIMBURSED, TripDao.TRIP_ACCOUNTING_DATE,
                TripDao.TRIP_COMPUTER_AVG_SPEED, TripDao.TRIP_COMPUTER_FUEL_EFFICIENCY};
    }

    /**
     * Same as the three-argument form with dataSync true.
     */
    public static long createTrip(MyCarDbAdapter dbHelper, Trip trip) throws MyCarsException {
        return createTrip(dbHelper, trip, true);
    }

    /**
     * The row is inserted before pictures are created because pictures are stored against the new
     * id. setId writes that id back into the caller's object, which must therefore be a TripImpl.
     * SQLiteDatabase.insert returns -1 when the row cannot be inserted.
     */
    public static long createTrip(MyCarDbAdapter dbHelper, Trip trip, boolean dataSync) throws MyCarsException {
        ContentValues args = new ContentValues();
        voToArgs(trip, args, dbHelper);
        long id = dbHelper.getMDb().insert(TABLE_TRIP, null, args);
        ((TripImpl) trip).setId(id);

        // Take pictures
        PictureHelper.createPictures(trip, dbHelper);

        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newTripDataChange(id));
        // With dataSync false the remote insert is skipped, but local listeners are still
        // notified.
        if (dataSync) {
            RemoteDbHelper.getInstance().insert(EntityType.TRIP, trip);
        }
        return id;
    }

    public static int deleteTrip(MyCarDbAdapter dbHelper, long rowId) {
        int count = 0;
        // The trip is loaded first because its location ids and remote key are still needed after
        // its row is deleted. If no row has this id, nothing is done and 0 is returned.
        final Trip trip = getTrip(dbHelper, rowId);
        if (trip != null) {
            // Delete unique locations
            if (trip.getStartLocation() != null) {
                // Location cleanup runs before the trip row is removed. Which locations are
                // actually deleted is decided by LocationDao.
                LocationDao.deleteUniqueLocation(dbHelper, trip.getStartLocation().getId());
            }
            if (trip.getEndLocation() != null) {
                LocationDao.deleteUniqueLocation(dbHelper, trip.getEndLocation().getId());
            }

            // Delete trip
            count = dbHelper.getMDb().delete(TABLE_TRIP, "_id=" + rowId, null);
            // Only the notification depends on a row having been deleted. Picture deletion and the
            // remote delete below run whatever the count is.
            if (count > 0) {
                MyCarDbAdapter.notifyDataChange(DataChangeFactory.newTripDataChange(rowId));
            }

            // Delete pictures
            PictureDao.deletePicturesByTarget(dbHelper, PictureTypeE.TRIP, rowId);

            // sync
            RemoteDbHelper.getInstance().delete(EntityType.TRIP, trip.getRemoteKey());
        }
        return count;
    }

    public static int deleteTripsByCar(MyCarDbAdapter dbHelper, long carId) {
        // Removes all of a car's trips in one statement without loading them, so the per-trip
        // picture and remote steps of deleteTrip are not run here.
        int count = dbHelper.getMDb().delete(TABLE_TRIP, TripDao.TRIP_CAR_ID + "=" + carId, null);
        if (count > 0) {
            // Delete orphan locations
            LocationDao.deleteOrphanLocations(dbHelper);
            // A trip id of 0 together with the car id marks a change that covers the whole car
            // rather than a single trip.
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newTripDataChange(0L, carId));
        }
        return count;
    }

    public static Cursor getAllTripsCursor(MyCarDbAdapter dbHelper) {
        // Rows come back in ascending start-date order. The caller owns the cursor and must close
        // it.
        return dbHelper.getMDb().query(TABLE_TRIP, SELECT_COLUMNS, null, null, null, null, TRIP_DATE_START);
    }

    /**
     * Because getAllTripsCursor sorts by start date, this returns the trip with the earliest start
     * date, or null when the table is empty.
     */
    public static Trip getFirstTrip(MyCarDbAdapter dbHelper) {
        Trip firstTrip = null;
        Cursor cursor = null;
        try {
            cursor = getAllTripsCursor(dbHelper);
            if (cursor != null && cursor.moveToFirst()) {
                firstTrip = parseTrip(dbHelper, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return firstTrip;
    }

    public static Trip getTrip(MyCarDbAdapter dbHelper, long rowId) {
        Trip trip = null;
        Cursor cursor = null;
        try {
            // The id is passed as a bound argument. The method returns null when no row matches.
            cursor = dbHelper.getMDb().query(TABLE_TRIP, SELECT_COLUMNS, "_id=?",
                    new String[]{Long.toString(rowId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                trip = parseTrip(dbHelper, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trip;
    }

    /**
     * The cursor must already be on a row whose columns follow SELECT_COLUMNS. Each row triggers
     * further lookups for both locations, up to three enums and the pictures.
     */
    public static Trip parseTrip(MyCarDbAdapter dbAdapter, Cursor cursor) {
        TripImpl trip = new TripImpl();
        trip.setId(cursor.getLong(0));
        trip.setRemoteKey(cursor.getString(1));
        trip.setLastModified(cursor.getLong(2));
        trip.setStartLocation(LocationDao.getLocation(dbAdapter, cursor.getLong(3)));
        trip.setStartDateDB(cursor.getString(4));
        trip.setStartOdometerDb(cursor.getDouble(5));

        trip.setEndLocation(LocationDao.getLocation(dbAdapter, cursor.getLong(6)));
        trip.setEndDateDB(cursor.getString(7));
        trip.setEndOdometerDb(cursor.getDouble(8));
        trip.setCarId(cursor.getLong(9));
        trip.setNote(cursor.getString(10));

        // TripType
        if (cursor.getInt(11) != 0) {
            EnumVO tripType = EnumDao.getEnum(dbAdapter, cursor.getInt(11));
            if (tripType != null) {
                trip.setTripType(tripType.getCode());
            }
        }

        // TagType
        if (cursor.getInt(12) != 0) {
            EnumVO tagType = EnumDao.getEnum(dbAdapter, cursor.getInt(12));
            if (tagType != null) {
                trip.setTagType(tagType.getCode());
            }
        }

        // Client
        if (cursor.getInt(13) != 0) {
            EnumVO client = EnumDao.getEnum(dbAdapter, cursor.getInt(13));
            if (client != null) {
                trip.setClient(client.getCode());
            }
        }

        // Columns 14 to 17 fill the nested cost-amount object returned by getCostAmount, rather
        // than fields on the trip itself.
        trip.getCostAmount().setValuePosCurrency(cursor.getDouble(14));
        trip.getCostAmount().setCurrency(cursor.getString(15));
        trip.getCostAmount().setRateDefault(cursor.getDouble(16));
        trip.getCostAmount().setValueDefCurrency(cursor.getDouble(17));
        trip.setRateDb(cursor.getDouble(18));
        // voToArgs stores 1 or 0, and any value other than 1 reads back as false.
        trip.setReimbursed(1 == cursor.getInt(19));
        trip.setAccountingDateDB(cursor.getString(20));
        trip.setComputerAvgSpeedDb(cursor.getDouble(21));
        trip.setComputerFuelEfficiencyDb(cursor.getDouble(22));

        // Pictures are looked up by the trip id, so this call must come after setId.
        PictureHelper.loadPictures(trip, dbAdapter, PictureTypeE.TRIP);

        return trip;
    }

    /**
     * Ensures a location has a row id before the trip row references it. A location with a
     * positive id is updated in place. Otherwise a stored location with the same key is reused: if
     * trip A saved a place as id 7, a new, unsaved copy of that place on trip B gets id 7 instead
     * of a new row. If nothing matches, a new row is created. The location must be a LocationImpl.
     */
    private static void processLocation(Location location, MyCarDbAdapter dbHelper) throws MyCarsException {
        if (location != null) {
            if (location.getId() > 0) {
                LocationDao.updateLocation(dbHelper, location);
            } else {
                // Check if location exists, in such case reference it.
                long locationId;
                final Location currentLocation =
                        LocationDao.getLocationByKey(dbHelper, LocationDao.getLocationKey(location));

                if (currentLocation == null) {
                    locationId = LocationDao.createLocation(dbHelper, location);
                    ((LocationImpl) location).setId(locationId);
                } else {
                    ((LocationImpl) location).setId(currentLocation.getId());
                }
            }
        }
    }

    public static void resetAll(SQLiteDatabase db) {
        // Clears the table directly, with no notification, remote sync, picture removal or
        // location cleanup.
        db.delete(TABLE_TRIP, null, null);
    }

    public static boolean updateTrip(MyCarDbAdapter dbHelper, Trip trip) throws MyCarsException {
        return updateTrip(dbHelper, trip, true);
    }

    /**
     * Because voToArgs writes _rkey and last_modified, an update replaces them with the object's
     * current values. Pictures are persisted and the notification is sent even when no row
     * matched.
     */
    public static boolean updateTrip(MyCarDbAdapter dbHelper, Trip trip, boolean dataSync) throws MyCarsException {
        ContentValues args = new ContentValues();
        voToArgs(trip, args, dbHelper);

        int count = dbHelper.getMDb().update(TABLE_TRIP, args, "_id=" + trip.getId(), null);
        // Manage Pictures
        PictureDao.persistPictures(dbHelper, PictureTypeE.TRIP, trip.getId(), trip.getPictures());

        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newTripDataChange(trip.getId()));
        if (dataSync) {
            RemoteDbHelper.getInstance().update(EntityType.TRIP, trip);
        }
        return count > 0;
    }

    /**
     * Runs processLocation before any fields are put, since the location columns need the ids it
     * assigns. Location rows are written to the database here, before the trip row itself is
     * inserted or updated.
     */
    private static void voToArgs(Trip trip, ContentValues args, MyCarDbAdapter dbHelper) throws MyCarsException {
        // Handle start and end locations;
        processLocation(trip.getStartLocation(), dbHelper);
        processLocation(trip.getEndLocation(), dbHelper);

        // Update other fields.
        args.put("_rkey", trip.getRemoteKey());
        args.put("last_modified", trip.getLastModified());
        args.put(TRIP_CAR_ID, trip.getCarId());
        // A trip with no location stores NULL in that column.
        args.put(TRIP_LOCATION_START, (trip.getStartLocation() != null) ? trip.getStartLocation().getId() : null);
        args.put(TRIP_LOCATION_END, (trip.getEndLocation() != null) ? trip.getEndLocation().getId() : null);
        args.put(TRIP_NOTE, trip.getNote());
        args.put(TRIP_DATE_START, trip.getStartDateDB());
        args.put(TRIP_DATE_END, trip.getEndDateDB());
        // Codes are turned into ids within a named category. These category strings must match the
        // ones used when the enums were stored.
        args.put(TRIP_TYPE_ID, EnumDao.getEnumId(dbHelper, "TripType", trip.getTripType()));
        args.put(TRIP_TAG_ID, EnumDao.getEnumId(dbHelper, "TagType", trip.getTagType()));
        args.put(TRIP_ODOMETER_START, trip.getStartOdometerDb());
        args.put(TRIP_ODOMETER_END, trip.getEndOdometerDb());
        args.put(TRIP_CLIENT, EnumDao.getEnumId(dbHelper, "Client", trip.getClient()));
        args.put(TRIP_COST_POS_CURRENCY, trip.getCostAmount().getValuePosCurrencyNumber());
        args.put(TRIP_POS_CURRENCY, trip.getCostAmount().getCurrency());
        args.put(TRIP_POS_CURRENCY_RATE, trip.getCostAmount().getRateDefault());
        args.put(TRIP_COST_DEF_CURRENCY, trip.getCostAmount().getValueDefCurrencyNumber());
        args.put(TRIP_RATE, trip.getRateDb());
        // Stored as 1 or 0, which parseTrip compares against 1.
        args.put(TRIP_REIMBURSED, (trip.isReimbursed()) ? 1 : 0);
        args.put(TRIP_ACCOUNTING_DATE, trip.getAccountingDateDB());
        args.put(TRIP_COMPUTER_AVG_SPEED, trip.getComputerAvgSpeedDb());
        args.put(TRIP_COMPUTER_FUEL_EFFICIENCY, trip.getComputerFuelEfficiencyDb());
    }

}
