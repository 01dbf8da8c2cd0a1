/*
 * Opens the app's SQLite database through a MyCarDatabaseHelper and runs raw queries over cars,
 * refuels (the items table), services, bills, trips, notes and recurrent bills. Opening for
 * writing takes a static lock shared by every adapter instance and keeps it until close, so
 * callers must pair each open with a close on the same thread. A static, synchronized listener
 * list receives DataChange events from mutating methods, and a global switch lets bulk work such
 * as resetAll silence those events and then broadcast every change kind at once. Mileage helpers
 * add SQL sums of refuel distances to a car's initial mileage and convert the result from database
 * units to the car's own distance unit.
 */
package com.valbeno.android.mycar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.mycar.db.dao.LocationDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.dao.PictureDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.db.update.DataChangeListener;
import com.valbeno.android.mycar.model.CarDistance;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.RefuelDistanceVO;
import com.valbeno.android.mycar.model.StatisticsVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Data access object for vehicle records database.
 */
public class MyCarDbAdapter implements DatabaseModel, TrackerEvents
{
    /**
     * Log tag used by open when reporting failures to open the database.
     */
    public static final String TAG = "MyCarDbAdapter";

    /**
     * Clause joiner with spaces on both sides, used by getTotalMileageDbUntilDate so an added
     * condition never fuses with the previous token.
     */
    private static final String AND = " AND ";
    private final Context mCtx;
    /**
     * Replaced with a new helper on each call to open(boolean); stays null after the public
     * constructor until then, which close checks before closing.
     */
    private MyCarDatabaseHelper mDbHelper;
    /**
     * Set by openDatabase or the package constructor; every query method reads it directly, so
     * none may run before one of the open methods or the injecting constructor has set it.
     */
    public SQLiteDatabase mDb;
    /**
     * True only when openDatabase obtained a readable database without taking LOCK; close reads it
     * to decide whether there is a lock to release.
     */
    private boolean mReadOnly = false;

    /**
     * Static, so one writable session at a time across all adapters in the process; reentrant, so
     * a thread that opens twice holds it twice and needs two closes to release it fully.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * List of {@link DataChangeListener} object.
     */
    private static final List<DataChangeListener> dataChangeListeners = Collections
            .synchronizedList(new ArrayList<DataChangeListener>());

    /**
     * Checked only by notifyDataChange; notifyDataChangeAll ignores it. Being static, disabling it
     * silences events from every adapter instance.
     */
    private static boolean dataChangeListenerEnabled = true;

    /**
     * Equal listeners are added only once, and the list is re-sorted with the listener comparator
     * after each add so events are delivered in comparator order rather than registration order.
     */
    public static void addDataChangeListener(final DataChangeListener listener)
    {
        // Holding the list's own monitor makes the contains, add and sort steps atomic with
        // respect to the other listener methods, which lock the same object.
        synchronized (dataChangeListeners) {
            if (!dataChangeListeners.contains(listener)) {
                dataChangeListeners.add(listener);
                Collections.sort(dataChangeListeners, new DataChangeListener.DataChangeListenerComparator());
            }
        }
    }

    /**
     * Removes every listener under the list monitor; later notifications then reach nobody until
     * listeners are added again.
     */
    public static void clearDataChangeListeners()
    {
        synchronized (dataChangeListeners) {
            dataChangeListeners.clear();
        }
    }

    public static boolean isDataChangeListenerEnabled()
    {
        return dataChangeListenerEnabled;
    }

    /**
     * Delivers the change to each listener in sorted order, and does nothing while the switch is
     * off, so such events are dropped rather than queued.
     */
    public static void notifyDataChange(final DataChange change)
    {
        if (dataChangeListenerEnabled) {
            synchronized (dataChangeListeners) {
                // Iterates over a copy: the monitor is reentrant, so a listener that adds or
                // removes listeners inside onChange changes the real list without breaking this
                // loop.
                for (DataChangeListener listener : new ArrayList<>(dataChangeListeners)) {
                    listener.onChange(change);
                }
            }
        }
    }

    /**
     * Sends ten events, one per change kind built with zero ids, and each listener receives all
     * ten before the next listener gets any. It skips the enabled check, so resetAll can broadcast
     * right after turning events back on.
     */
    public static void notifyDataChangeAll()
    {
        synchronized (dataChangeListeners) {
            for (DataChangeListener listener : new ArrayList<>(dataChangeListeners)) {
                listener.onChange(DataChangeFactory.newCarDataChange(0));
                listener.onChange(DataChangeFactory.newEnumDataChange());
                listener.onChange(DataChangeFactory.newBillDataChange(0, 0));
                listener.onChange(DataChangeFactory.newBillTypeDataChange());
                listener.onChange(DataChangeFactory.newRefuelDataChange(0, 0));
                listener.onChange(DataChangeFactory.newServiceCategoryDataChange());
                listener.onChange(DataChangeFactory.newServiceDataChange(0, 0));
                listener.onChange(DataChangeFactory.newReminderDataChange(0));
                listener.onChange(DataChangeFactory.newReminderEventDataChange(0));
                listener.onChange(DataChangeFactory.newRecurrentBillDataChange(0, 0));
            }
        }
    }

    public static void removeDataChangeListener(final DataChangeListener listener)
    {
        synchronized (dataChangeListeners) {
            dataChangeListeners.remove(listener);
        }
    }

    /**
     * A plain static write: the switch affects notifications from every adapter instance, not just
     * the caller's.
     */
    public static void setDataChangeListenerEnabled(final boolean dataChangeListenerEnabled)
    {
        MyCarDbAdapter.dataChangeListenerEnabled = dataChangeListenerEnabled;
    }

    /**
     * The inner select left-joins each car to its refuels and keeps distinct car, date and
     * distance rows, so refuels identical in all of those are summed once. It ends with "WHERE 1=1
     * " so getCarDistance can append every filter with a leading AND; the caller must close the
     * inner parenthesis and add the GROUP BY.
     */
    private static final String TOTAL_CAR_DISTANCE_PREFIX = "SELECT _id, name, init_mileage, SUM(distance), " +
        "MIN(refuelDate), MAX(refuelDate) FROM " +
        "(SELECT distinct c._id, c.name, c.init_mileage, r.refuelDate, r.distance FROM cars c " +
        "LEFT JOIN items r ON r.car_id=c._id " +
        "WHERE 1=1 ";

    /**
     * Its single placeholder is the car name; the inner select is left open so
     * getTotalMileageDbUntilDate can add date and exclusion conditions before closing it.
     */
    private static final String TOTAL_MILEAGE_UNTIL_DATE_PREFIX = "SELECT init_mileage, SUM(distance) FROM " +
        "(SELECT distinct cars.init_mileage, items.refuelDate, items.distance FROM cars " +
        "LEFT JOIN items ON items.car_id=cars._id WHERE cars.name=?";

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public MyCarDbAdapter(final Context ctx)
    {
        // Keeps only the context; the helper and database are created later by open(boolean).
        this.mCtx = ctx;
    }

    /**
     * Injects an existing helper and database so no open call is needed; mReadOnly stays false, so
     * close releases LOCK only if the current thread holds it.
     */
    MyCarDbAdapter(final Context ctx, final MyCarDatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.mCtx = ctx;
        this.mDbHelper = databaseHelper;
        this.mDb = database;
    }


    /**
     * Writable mode takes LOCK before asking for the database and keeps holding it after success,
     * leaving close to release it; if the helper throws, the lock is released before rethrowing so
     * a failed open cannot leave it held.
     */
    private void openDatabase(boolean openWriteable) throws SQLException {
        if (openWriteable) {
            LOCK.lock();
            try {
                // Relies on open(boolean) having just created mDbHelper.
                mDb = mDbHelper.getWritableDatabase();
            }
            catch (RuntimeException e) {
                LOCK.unlock();
                throw e;
            }
            mReadOnly = false;
        }
        else {
            // First attempt at a readable database runs without the lock; only when it succeeds is
            // the session marked read-only, which tells close there is nothing to unlock.
            try {
                mDb = mDbHelper.getReadableDatabase();
                mReadOnly = true;
            }
            catch (Exception e) {
                // On any failure of the unlocked attempt, retries under LOCK, matching the
                // writable path; a second failure releases the lock and propagates.
                LOCK.lock();
                try {
                    mDb = mDbHelper.getReadableDatabase();
                }
                catch (RuntimeException ex) {
                    LOCK.unlock();
                    throw ex;
                }
                // Marking the session not read-only here is what makes close release the lock
                // taken for this fallback.
                mReadOnly = false;
            }
        }
    }

    /**
     * Closes the database.
     */
    public void close()
    {
        // Closing the helper closes the database it handed out; the timestamp work that follows
        // runs only outside production builds.
        if (mDbHelper != null) {
            mDbHelper.close();


            // Debug bookkeeping: reads the stored "lastDbUpdate" value, compares it with the
            // database file's modification time, and on a difference stores and logs the new time.
            if (!ApplicationUtils.isProd()) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);

                long dbLastModif;
                try {
                    // The value may have been saved as a string, so a ClassCastException falls
                    // back to reading it as a string and parsing it as a long.
                    dbLastModif = prefs.getLong("lastDbUpdate", 0);
                } catch (ClassCastException e) {
                    dbLastModif = Long.valueOf(prefs.getString("lastDbUpdate", "0"));
                }

                final File file = mCtx.getDatabasePath("gasoline");

                // File.lastModified returns 0 when the file does not exist.
                final long newModif = file.lastModified();

                if (dbLastModif != newModif) {
                    SharedPreferences.Editor updater = prefs.edit();
                    updater.putLong("lastDbUpdate", newModif);
                    updater.apply();

                    Log.e("DBLast", new Date(newModif).toString());
                }
            }
        }
        // Unlocks only sessions that took the lock, and only on the thread holding it, which keeps
        // a second close or a close from another thread from throwing
        // IllegalMonitorStateException. Each call releases one hold of the reentrant lock.
        if (!mReadOnly && LOCK.isHeldByCurrentThread() && LOCK.isLocked()) {
            LOCK.unlock();
        }
    }

    /**
     * Stores the enum under the "FuelSubtype" category with its code and parent id and returns the
     * new row id; SQLiteDatabase.insert returns -1 on failure, and the enum change is announced
     * either way.
     */
    public long createFuelSubtype(EnumVO enumVO) {
        final ContentValues args = new ContentValues();

        args.put("category", "FuelSubtype");
        args.put("code", enumVO.getCode());
        args.put("parent_id", enumVO.getParentId());

        long id = mDb.insert("enums", null, args);

        notifyDataChange(DataChangeFactory.newEnumDataChange());

        return id;
    }

    /**
     * Collects distinct, non-null, non-empty fuel station names from refuel rows. The array is
     * sized from the cursor count and filled in cursor order; with no ORDER BY clause that order
     * is whatever SQLite returns, and an empty table gives an empty array.
     */
    public String[] getAllFuelStations() {
        Cursor cursor = null;

        final String GET_ALL_FUEL_STATIONS = "SELECT DISTINCT " +
                "fuel_station from " +
                "items WHERE " +
                "fuel_station not null AND " +
                "fuel_station!=\"\"";

        try {
            cursor = mDb.rawQuery(GET_ALL_FUEL_STATIONS, null);
            String[] res = null;
            if (cursor != null) {

                res = new String[cursor.getCount()];
                int i = 0;

                while (cursor.moveToNext()) {
                    res[i] = cursor.getString(0);
                    i++;
                }
            }

            return res;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same approach as getAllFuelStations, reading distinct non-empty garage names from service
     * records.
     */
    public String[] getAllGarages() {
        Cursor cursor = null;

        final String GET_ALL_GARAGES = "SELECT DISTINCT " +
                "garage from " +
                "services_records WHERE " +
                "garage not null AND " +
                "garage!=\"\"";

        try {
            cursor = mDb.rawQuery(GET_ALL_GARAGES, null);
            String[] res = null;
            if (cursor != null) {

                res = new String[cursor.getCount()];
                int i = 0;

                while (cursor.moveToNext()) {
                    res[i] = cursor.getString(0);
                    i++;
                }
            }

            return res;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Item types: 0 all, 1 refuels, 2 services, 3 bills, 4 trips, 5 notes, 6 recurrent bills.
     */
    public Cursor getAllRecordsIds(boolean ascending, ItemsQuery query) {
        List<String> args = new ArrayList<String>();
        StringBuilder query1 = new StringBuilder();

        // This first branch supplies the aliases _id, record_type and date, which name the columns
        // of the whole union result.
        if (query == null || query.getItemType() == 0 || query.getItemType() == 1) {
            query1.append("SELECT ")
                    .append("r._id as _id, 1 as record_type")
                    .append(", r.refuelDate as date ")
                    .append("FROM ")
                    .append("items r, cars c ")
                    .append("WHERE r.car_id=c._id ");

            // Each branch binds the car name through its own placeholder, so with all six branches
            // selected args holds the name six times, in placeholder order.
            if (query != null && query.getCarName() != null) {
                query1.append(" AND ").append("c.name=? ");
                args.add(query.getCarName());
            }
        }
        // Separators are added only for type 0, since any other requested type yields a single
        // branch.
        if (query == null || query.getItemType() == 0) {
            query1.append("UNION ALL");
        }
        if (query == null || query.getItemType() == 0 || query.getItemType() == 2) {
            query1.append(" SELECT ")
                    .append("r._id")
                    .append(", 2")
                    .append(", r.date ")
                    .append("FROM ")
                    .append("services_records r, cars c ")
                    .append("WHERE r.car_id=c._id ");
            if (query != null && query.getCarName() != null) {
                query1.append(" AND c.name=?");
                args.add(query.getCarName());
            }
        }
        if (query == null || query.getItemType() == 0) {
            query1.append(" UNION ALL ");
        }
        if (query == null || query.getItemType() == 0 || query.getItemType() == 3) {
            query1.append(" SELECT ")
                    .append("r._id")
                    .append(", 3")
                    .append(", r.date ")
                    .append("FROM ")
                    .append("bills r, cars c ")
                    .append("WHERE r.car_id=c._id ");

            if (query != null && query.getCarName() != null) {
                query1.append(" AND c.name=?");
                args.add(query.getCarName());
            }
        }
        if (query == null || query.getItemType() == 0) {
            query1.append(" UNION ALL ");
        }
        // Trips are dated by their start date, aliased to date so the final ORDER BY applies to
        // every branch.
        if (query == null || query.getItemType() == 0 || query.getItemType() == 4) {
            query1.append(" SELECT ")
                    .append("r._id")
                    .append(", 4")
                    .append(", r.date_start as date ")
                    .append("FROM ")
                    .append("trips r, cars c ")
                    .append("WHERE r.car_id=c._id ");

            if (query != null && query.getCarName() != null) {
                query1.append(" AND c.name=?");
                args.add(query.getCarName());
            }
        }
        if (query == null || query.getItemType() == 0) {
            query1.append(" UNION ALL ");
        }
        if (query == null || query.getItemType() == 0 || query.getItemType() == 5) {
            query1.append(" SELECT ")
                    .append("r._id")
                    .append(", 5")
                    .append(", r.date as date ")
                    .append("FROM ")
                    .append("note r, cars c ")
                    .append("WHERE r.car_id=c._id ");
            if (query != null && query.getCarName() != null) {
                query1.append(" AND c.name=?");
                args.add(query.getCarName());
            }
        }
        if (query == null || query.getItemType() == 0) {
            query1.append(" UNION ALL ");
        }
        // Recurrent bills are likewise dated by their start date.
        if (query == null || query.getItemType() == 0 || query.getItemType() == 6) {
            query1.append(" SELECT ")
                    .append("r._id")
                    .append(", 6")
                    .append(", r.start_date as date ")
                    .append("FROM ")
                    .append("recurrent_bill r, cars c ")
                    .append("WHERE r.car_id=c._id ");
            if (query != null && query.getCarName() != null) {
                query1.append(" AND c.name=?");
                args.add(query.getCarName());
            }
        }

        // Ordering by the shared date column sorts records of all kinds together, newest first
        // when ascending is false.
        query1.append(" ORDER BY date ").append(ascending ? "ASC" : "DESC");

        return mDb.rawQuery(query1.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Returns one CarDistance per car with its initial mileage, the sum of its refuel distances in
     * database units, and its earliest and latest refuel dates. Optional car name and date-range
     * filters are bound as parameters; an empty result gives an empty array, never null.
     */
    public CarDistance[] getCarDistance(ItemsQuery query) {
        List<String> args = new ArrayList<String>();
        StringBuilder query1 = new StringBuilder();

        query1.append(TOTAL_CAR_DISTANCE_PREFIX);

        if (query != null && query.getCarName() != null) {
            query1.append(" AND c.name=?");
            args.add(query.getCarName());
        }
        // Date bounds are compared against refuelDate as DB-formatted strings and are inclusive;
        // because they sit in the WHERE clause after the left join, a car with no refuel in range
        // drops out of the result.
        if (query != null && query.getFromDate() != null) {
            query1.append(" AND r.refuelDate>=?");
            args.add(query.getDBFromDate());
        }
        if (query != null && query.getTillDate() != null) {
            query1.append(" AND r.refuelDate<=?");
            args.add(query.getDBTillDate());
        }

        // Closes the inner select and groups its rows per car, so SUM, MIN and MAX are taken over
        // each car's distinct refuels.
        query1.append(") GROUP BY _id, name");

        Cursor cursor = null;

        try {
            cursor = mDb.rawQuery(query1.toString(), args.toArray(new String[args.size()]));
            if (cursor != null && cursor.getCount() > 0) {
                CarDistance[] res = new CarDistance[cursor.getCount()];
                // The row count is fixed when the cursor is read, so each pass moves one row
                // forward and fills the matching array slot.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();

                    CarDistance carDistance = new CarDistance();
                    res[i] = carDistance;

                    carDistance.carId = cursor.getLong(0);
                    carDistance.carName = cursor.getString(1);
                    carDistance.carInitMileage = cursor.getDouble(2);
                    carDistance.refuelDistanceDB = cursor.getDouble(3);
                    carDistance.fromDate = DateUtils.parseDBDate(cursor.getString(4));
                    carDistance.tillDate = DateUtils.parseDBDate(cursor.getString(5));
                }

                return res;

            } else {
                return new CarDistance[0];
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Context getContext()
    {
        return mCtx;
    }

    /**
     * Get the earliest date of a record.
     *
     * @param carName optional car name
     */
    public Date getEarliestRecordDate(final String carName) {
        Cursor cursor = null;

        String[] stringArgs;
        boolean appendCar;

        // A null or empty name means all cars, so no car join is added and no arguments are bound.
        if (StringUtils.isNotEmpty(carName)) {
            appendCar = true;
            // Each of the three subqueries joins cars and has its own placeholder, so the name is
            // bound three times, in subquery order.
            stringArgs = new String[]{carName, carName, carName};
        } else {
            appendCar = false;
            stringArgs = new String[]{};
        }

        // Takes the overall minimum of the per-table minima for refuels, bills and services;
        // trips, notes and recurrent bills are not considered.
        StringBuilder where = new StringBuilder();

        where.append("select min(min_value) from (");

        where.append("select min(r.refuelDate) as min_value from items r");

            if (appendCar) {
                where.append(", cars c where c.name=? and c._id=r.car_id");
            }

        where.append(" union select min(b.date) as min_value  from bills b");

            if (appendCar) {
                where.append(", cars c where c.name=? and c._id=b.car_id");
            }

        where.append(" union select min(s.date) as min_value from services_records s");

            if (appendCar) {
                where.append(", cars c where c.name=? and c._id=s.car_id");
            }
        where.append(")");

        try {
            cursor = mDb.rawQuery(where.toString(), stringArgs);

            if (cursor.moveToFirst()) {
                return DateUtils.parseDBDate(cursor.getString(0));
            }
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public SQLiteDatabase getMDb() {
        return mDb;
    }

    /**
     * Retrieve the distances of the first refuels of a specific car.
     *
     * @param carName     car name
     */
    public List<RefuelDistanceVO> getRefuelFirstDistanceByCar(String carName) {
        StringBuilder query = new StringBuilder()
                .append("SELECT r.distance, r._id ")
                .append("FROM items r, cars c ")
                .append("WHERE r.car_id=c._id AND c.name=?")
                .append("AND refuelDate=(select min(refuelDate) from items i join cars c on i.car_id=c._id and c.name=?) ")
                .append(" ORDER BY r.refuelDate ASC");

        List<RefuelDistanceVO> refuelDistanceVOs = new ArrayList<RefuelDistanceVO>();

        Cursor cursor = null;
        try {
            // The car's unit is looked up once before querying and then applied to every row.
            DistanceUnitE carDistanceUnit = CarDao.getCarDistanceUnit(this, carName);
            cursor = mDb.rawQuery(query.toString(), new String[]{
                    carName,
                    carName
            });

            while (cursor.moveToNext()) {
                RefuelDistanceVO refuelDistanceVO = new RefuelDistanceVO();
                refuelDistanceVO.setDistance(ConverterUtils.getUserDistance(cursor.getDouble(0), carDistanceUnit));
                refuelDistanceVO.setId(cursor.getLong(1));
                refuelDistanceVOs.add(refuelDistanceVO);
            }
            return refuelDistanceVOs;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Get a vehicle's total mileage.
     *
     * @param carName car name, null gives "0"
     * @return formatted total mileage.
     */
    public String getRefuelsTotalMileage(final String carName, final boolean allowedLongDistanceUnit)
    {
        // A null car name returns "0" without touching the database.
        if (carName == null) {
            return "0";
        }

        // The total comes from GlobalStatsDao in database units; it is then formatted in the car's
        // unit, and the flag is passed straight to the formatter.
        double carDBTotal = GlobalStatsDao.getCarDBTotalMileage(this, carName, null);
        return ConverterUtils.getFormattedDistance(carDBTotal, CarDao.getCarDistanceUnit(this, carName), allowedLongDistanceUnit);
    }

    /**
     * Reads the first row of the statistics table into a StatisticsVO. If the table is empty it
     * inserts a row whose app_version is "init" and returns an object holding only the new id and
     * that version, so this read can write and then needs a writable database.
     */
    public StatisticsVO getStatisticsVO() {
        StatisticsVO statisticsVO = new StatisticsVO();

        Cursor fetch = mDb.query("statistics", new String[]{
            "_id",
            "app_version",
            "about_version",
            "last_date",
            "start_date",
            "count",
            "countNotification"}, null, null, null, null, null);
        try {
            if (fetch != null) {
                if (fetch.moveToNext()) {
                    statisticsVO.setId(fetch.getLong(0));
                    statisticsVO.setAppVersion(fetch.getString(1));
                    statisticsVO.setAboutVersion(fetch.getString(2));
                    statisticsVO.setLastDate(fetch.getString(3));
                    statisticsVO.setStartDate(fetch.getString(4));
                    statisticsVO.setVisitCount(fetch.getInt(5));
                    statisticsVO.setNextVisitNotif(fetch.getInt(6));

                }
                else {
                    ContentValues statisticValues = new ContentValues();
                    statisticValues.put("app_version", "init");
                    statisticsVO.setId(mDb.insert("statistics", null, statisticValues));
                    statisticsVO.setAppVersion("init");
                }
            }

            return statisticsVO;

        } finally {
            if (fetch != null) {
                fetch.close();
            }
        }
    }

    /**
     * Convenience overload that excludes no refuel (exclusion id 0).
     */
    public double getTotalMileageDbUntilDate(String carName, Date date) {
        return getTotalMileageDbUntilDate(carName, date, 0);
    }

    /**
     * Adds the car's initial mileage to the sum of its distinct refuel distances dated on or
     * before date, optionally skipping one refuel id. Example: initial 10000 with refuels of 300
     * and 450 up to the date gives 10750. A null car name returns 0 without querying.
     */
    double getTotalMileageDbUntilDate(String carName, Date date, long exclItemsId) {
        if (carName == null) {
            return 0;
        }
        double temp = 0d;

        List<String> args = new ArrayList<String>();
        StringBuilder query = new StringBuilder();
        query.append(TOTAL_MILEAGE_UNTIL_DATE_PREFIX);
        args.add(carName);
        // A null date means no upper bound, so every refuel of the car is counted.
        if (date != null) {
            query.append("AND items.refuelDate<=?");
            args.add(DateUtils.formatDBDate(date));
        }

        // Only positive ids trigger the exclusion, so 0 turns it off.
        if (exclItemsId > 0) {
            query.append(AND)
                    .append(" items._id<>?");
            args.add(Long.toString(exclItemsId));
        }
        query.append(")");

        final String [] qryArgs = args.toArray(new String[args.size()]);

        Cursor cursor = mDb.rawQuery(query.toString(), qryArgs);

        try {
            if (cursor.moveToFirst()) {
                temp = cursor.getDouble(0);
                temp += cursor.getDouble(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A total of exactly zero triggers a separate lookup of the car's stored initial mileage;
        // getCarByName must then find a car with that name.
        if (0d == temp) {
            // attempt to retrieve initial car's mileage
            temp = CarDao.getCarByName(this, carName).getInitMileageDb();
        }

        return temp;
    }

    /**
     * Converts the database total to the car's unit; a zero total returns 0 without looking up the
     * unit.
     */
    public double getTotalMileageUserNumberUntilDate(String carName, Date date, long exceptItemId) {
        double temp = getTotalMileageDbUntilDate(carName, date, exceptItemId);

        if (0 != temp) {
            return ConverterUtils.getUserDistance(temp, CarDao.getCarDistanceUnit(this, carName));
        }
        return 0;
    }

    /**
     * Retrieve formatted total mileage until specific date.
     *
     * @param carName car name
     * @param date    last date of counting or null for all dates
     */
    public String getTotalMileageUserUntilDate(String carName, Date date, boolean allowedLongDistanceUnit) {
        // Unlike getRefuelsTotalMileage, a zero total, including the one a null car name produces,
        // returns null rather than "0".
        double temp = getTotalMileageDbUntilDate(carName, date);

        if (0 != temp) {
            return ConverterUtils.getFormattedDistance(temp, CarDao.getCarDistanceUnit(this, carName), allowedLongDistanceUnit);
        }
        return null;
    }

    /**
     * Adds the row counts of refuels, services and bills with UNION ALL, so equal counts are not
     * merged; false comes only when all three tables are empty. Trips, notes and other tables are
     * not counted.
     */
    public boolean isDataReadyForBackup() {
        StringBuilder qry = new StringBuilder()
                .append("select sum(idx) from (")
                .append("select count(*) as idx").append(" from ").append("items").append(" union all ")
                .append("select count(*) as idx").append(" from ").append(" ").append("services_records").append(" r").append(" union all ")
                .append("select count(*) as idx").append(" from ").append("bills")
                .append(");");

        Cursor query = null;
        try {
            query = mDb.rawQuery(qry.toString(), new String[]{});

            if (query.moveToFirst()) {
                return 0 != query.getLong(0);
            }
            return true;

        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Delegates to mDb, so an adapter must have been opened or given a database first.
     */
    public boolean isOpen() {
        return mDb.isOpen();
    }

    /**
     * Open the vehicle records database for writing.
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could not be opened
     */
    public MyCarDbAdapter open() throws SQLException
    {
        // The no-argument form opens for writing and therefore takes LOCK until close.
        return openWriteable();
    }

    /**
     * Creates a fresh helper, then opens. On an SQLException it deletes a database file that
     * exists but cannot be written, waits two seconds and retries once; a failure of the retry
     * propagates, since sibling catch clauses do not catch exceptions thrown inside another catch.
     */
    public MyCarDbAdapter open(final boolean writeable) throws SQLException {

        mDbHelper = new MyCarDatabaseHelper(mCtx);

        String errMsg = null;

        try {
            try {
                openDatabase(writeable);
            }
            catch (SQLException e) {
                if (mDbHelper.checkDatabaseExists() && !mDbHelper.checkDatabaseWriteAccess()) {
                    // delete existing database file
                    mDbHelper.deleteDatabaseFile();
                }

                errMsg = e.getMessage();

                // wait small time and try again
                try {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e1) {
                    // An interrupted wait is only logged, and the retry still follows straight
                    // away.
                    Log.e(MyCarDbAdapter.TAG, "Try again!");
                }

                openDatabase(writeable);
            }
            catch (RuntimeException e) {
                errMsg = e.getMessage();
                Log.e(MyCarDbAdapter.TAG, "Cannot open db: " + errMsg, e);
                throw e;

            }
            catch (Error e) {
                errMsg = e.getMessage();
                Log.e(MyCarDbAdapter.TAG, "Cannot open db: " + errMsg, e);
                throw e;
            }
        }
        finally {
            if (errMsg != null) {
                // Reports the first failure message even when the retry succeeded, because errMsg
                // is set before retrying.
                MyCarTracker.getInstance().trackError("MyCarDbAdapter.open", errMsg, 1L);
            }
        }

        return this;
    }

    /**
     * Read mode opens without the lock unless the helper fails and openDatabase falls back to
     * taking it.
     */
    public MyCarDbAdapter openReadable() throws SQLException
    {
        return open(false);
    }

    /**
     * Writable mode holds LOCK from here until close is called on the same thread.
     */
    public MyCarDbAdapter openWriteable() throws SQLException
    {
        return open(true);
    }

    /**
     * Deletes every row of the core tables and lets each DAO clear its own tables. For a non-clone
     * reset, events are silenced during the work, default data is recreated, and the finally block
     * re-enables events and broadcasts every change kind even if a delete failed. A clone reset
     * leaves the tables empty and does not touch the event switch.
     */
    public void resetAll(boolean isClone) {
        if (!isClone) {
            setDataChangeListenerEnabled(false);
        }
        try {
            mDb.delete("items", null, null);
            mDb.delete("cars", null, null);
            mDb.delete("services_links", null, null);
            mDb.delete("services_records", null, null);
            mDb.delete("services", null, null);
            mDb.delete("reminders", null, null);
            mDb.delete("reminder_event", null, null);
            mDb.delete("enums", null, null);
            mDb.delete("bills", null, null);
            mDb.delete("bills_type", null, null);
            
            NoteDao.resetAll(mDb);
            TripDao.resetAll(mDb);
            LocationDao.resetAll(mDb);
            PictureDao.resetAll(mDb);
            RecurrentBillDao.resetAll(mDb);

            if (!isClone) {
                MyCarDatabaseHelper.createDefaultData(mDb, mCtx);
            }
        } finally {
            if (!isClone) {
                setDataChangeListenerEnabled(true);
                notifyDataChangeAll();
            }
        }
    }

    /**
     * Writes every field back to the row chosen by id, mirroring the columns getStatisticsVO
     * reads; visit count goes to "count" and the next visit notification to "countNotification".
     */
    public void updateStatisticsVO(StatisticsVO statisticsVO) {
        ContentValues vals = new ContentValues();
        vals.put("app_version", statisticsVO.getAppVersion());
        vals.put("about_version", statisticsVO.getAboutVersion());
        vals.put("last_date", statisticsVO.getLastDate());
        vals.put("start_date", statisticsVO.getStartDate());
        vals.put("count", statisticsVO.getVisitCount());
        vals.put("countNotification", statisticsVO.getNextVisitNotif());

        // The numeric id is appended straight into the where clause, so the call passes no where
        // arguments.
        mDb.update("statistics", vals, "_id=" + statisticsVO.getId(), null);
    }
}
