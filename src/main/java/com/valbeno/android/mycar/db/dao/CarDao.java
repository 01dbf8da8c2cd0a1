/*
 * Maps rows of the SQLite "cars" table to CarVO objects and back, and keeps dependent data
 * consistent when a car changes. voToArgs turns a CarVO into ContentValues for insert and update,
 * and parseCursorToVO rebuilds a CarVO by column index, so it depends on the exact order of
 * CAR_SELECT_COLUMNS. Create, update and delete each notify data-change listeners through
 * MyCarDbAdapter and, unless told not to, mirror the change through RemoteDbHelper. Deleting a car
 * first removes its reminders, refuels, services, bills, trips, notes, pictures and recurrent
 * bills, then creates a default car if none are left. Updating a car rewrites its refuels when the
 * initial mileage or the fuel type changes. The static methods use an adapter the caller has
 * already opened, while the two instance methods, reached through getInstance, open and close
 * their own adapter.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.InitMileageLowerThanFirstRefuelException;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.AbstractRemoteVO;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarStatsVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.RefuelDistanceVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CarDao implements DatabaseModel {

    private static final String TAG = "CarDao";
    /**
     * Used in two ways: as a bound selection with selectionArgs, and in deleteCar and updateCar
     * with the "?" replaced by the numeric id through String.replace.
     */
    private static final String KEY_ID_SELECTION = "_id=?";
    private static final String KEY_NAME_SELECTION = "name=?";
    private static final String[] CAR_PRIMARY_TANK_SIZE_SELECTION = new String[]{"tank_size"};
    private static final String[] CAR_TANK_INIT_FULL_SELECTION = new String[]{"tank_init_full"};
    /**
     * Order matters: getCarInitMileageUserNumber reads the mileage at index 0 and the
     * distance-unit code at index 1.
     */
    private static final String[] CAR_INIT_MILEAGE_SELECTION = {"init_mileage", "distance_unit"};
    /**
     * Created on the first getInstance call and reused afterwards; only the instance methods at
     * the end of the class need it.
     */
    private static CarDao instance;
    /**
     * parseCursorToVO reads this projection by position, so adding or reordering a column means
     * shifting every index there. For example, "distance_unit" is index 13, "sellPrice" is 31 and
     * "payment_method" is the last, at 42, out of 43 columns.
     */
    private static final String[] CAR_SELECT_COLUMNS = new String[]{
            "_id", "_rkey", "last_modified",
            "price", "initial_cost", "buyDate",
            "name", "init_mileage", "octane_id", "purchase_init_mileage",
            "car_fuel_type", "tank_size", "tank_size_2", "distance_unit", "tank_init_full",
            "sellDate", "note", "plateNumber", "vin", "year",
            "insurance_policy", "tire_rear_size", "tire_rear_pressure",
            "tire_front_size", "tire_front_pressure", "made", "model",
            "drive_type", "road_type", "use_ac", "use_trailer",
            "sellPrice", "display_rank",
            "price_pos_curr", "price_pos_curr_rate", "price_cost_def_curr",
            "sell_price_pos_curr", "sell_price_pos_curr_rate", "sell_price_cost_def_curr",
            "init_cost_pos_curr", "init_cost_pos_curr_rate", "init_cost_cost_def_curr",
            "payment_method"};
    /**
     * parseCarStats reads these 16 columns by index, from _id at 0 to distance_unit at 15. The
     * trailing space lets getAllCarStats append a WHERE clause directly.
     */
    private static final String DEFAULT_CAR_STATS_SELECT = "SELECT _id, name, price, sellPrice, initial_cost, car_fuel_type,price_pos_curr,price_pos_curr_rate,price_cost_def_curr,sell_price_pos_curr,sell_price_pos_curr_rate,sell_price_cost_def_curr,init_cost_pos_curr,init_cost_pos_curr_rate,init_cost_cost_def_curr, distance_unit FROM cars ";

    /**
     * Same as the three-argument overload with remote=true, so the new car is also inserted in the
     * remote store.
     */
    public static long createCar(MyCarDbAdapter carDbAdapter, CarVO carVO) {
        return createCar(carDbAdapter, carVO, true);
    }

    /**
     * Inserts the row, then stores the generated id on the VO before creating its pictures, so the
     * VO passed to PictureHelper already carries the new id. SQLiteDatabase.insert returns -1 on
     * failure, and that value is set on the VO and returned unchanged.
     */
    public static long createCar(MyCarDbAdapter carDbAdapter, CarVO carVO, boolean remote) {
        ContentValues args = voToArgs(carDbAdapter, carVO);
        long carId = carDbAdapter.getMDb().insert("cars", null, args);
        carVO.setId(carId);
        PictureHelper.createPictures(carVO, carDbAdapter);
        // Listeners are told about the car only after the row exists.
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(carId));


        // Passing remote=false keeps the change local.
        if (remote) {
            RemoteDbHelper.getInstance().insert(EntityType.CAR, carVO);
        }

        return carId;
    }

    /**
     * Builds a car with the localized default name, petrol-only fuel and the default distance
     * unit, then inserts it and mirrors it remotely through createCar. The finally block closes
     * the adapter passed in, so it is closed on return even when the caller, such as deleteCar,
     * opened it.
     */
    public static CarVO createDefaultCar(MyCarDbAdapter carDbAdapter) {
        CarVO car = null;
        try {
            carDbAdapter.openReadable();
            car = new CarVO();
            car.setName(carDbAdapter.getContext().getString(R.string.default_name));
            car.setFuelType(CarFuelTypeE.PETROL_ONLY);
            car.setDistanceUnit(DistanceUnitE.DEFAULT);
            createCar(carDbAdapter, car);
        } finally {
            carDbAdapter.close();
        }
        return car;
    }

    /**
     * Dependent rows are removed before the car row, in a fixed order: reminders, refuels in
     * "items", service records, bills, trips, notes, vehicle pictures and recurrent bills.
     */
    public static boolean deleteCar(MyCarDbAdapter carDbAdapter, long carId) {
        //first all other objects that depend on this one will be removed
        ReminderDao.deleteRemindersByCarId(carDbAdapter, carId);
        // Refuels are deleted directly with an inlined car_id condition instead of going through
        // RefuelDao; the count is only logged.
        int rows = carDbAdapter.getMDb().delete("items", "car_id=" + carId, null);
        Log.d(TAG, "Number of refuels deleted: " + rows);
        ServicesDao.deleteServiceRecordsByCarId(carDbAdapter, carId);
        BillsDao.deleteBillsByCar(carDbAdapter, carId);
        TripDao.deleteTripsByCar(carDbAdapter, carId);
        NoteDao.deleteNotesByCar(carDbAdapter, carId);
        PictureDao.deletePicturesByTarget(carDbAdapter, PictureTypeE.VEHICLE, carId);
        RecurrentBillDao.deleteRecurrentBillsByCar(carDbAdapter, carId);

        // The remote key is read while the car row still exists. When remote sync is inactive it
        // stays null, and that null is what is passed to RemoteDbHelper.delete below.
        String remoteKey = RemoteDbHelper.getInstance().isActive() ? RemoteDbHelper.getRemoteKeyById(EntityType.CAR, carId) : null;

        // Returns true only if at least one car row was removed.
        boolean deleted = carDbAdapter.getMDb().delete("cars", KEY_ID_SELECTION.replace("?", carId + ""), null) > 0;
        //if we have 0 cars we create a default one
        if (getCarsCount(carDbAdapter) == 0) {
            createDefaultCar(carDbAdapter);
        }
        // The notification carries the deleted car's id, even when a default car was just created
        // with a different id.
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(carId));
        RemoteDbHelper.getInstance().delete(EntityType.CAR, remoteKey);
        return deleted;
    }

    /**
     * Opens its own adapter from the context, sets a fuel-type code and a distance-unit code of 0
     * on every car where they are null, and closes the adapter even if an update fails.
     */
    public static void forceDefaults(Context context) {
        MyCarDbAdapter ad = new MyCarDbAdapter(context);
        try {
            ad.open();
            SQLiteDatabase db = ad.getMDb();
            db.execSQL("update cars set car_fuel_type=0 where car_fuel_type is null");
            db.execSQL("update cars set distance_unit=0 where distance_unit is null");
        } finally {
            ad.close();
        }
    }

    /**
     * Walks every car, fully parses each row and keeps the names whose CarFuelTypeE reports
     * bi-fuel. It returns an empty list when there are none, and null only when getAllCars returns
     * no cursor.
     */
    public static List<String> getAllBiFuelCarsList(MyCarDbAdapter carDbAdapter) {
        List<String> carNames = null;
        Cursor c = getAllCars(carDbAdapter);
        try {
            if (c != null) {
                carNames = new ArrayList<String>();
                while (c.moveToNext()) {
                    CarVO car = parseCursorToVO(carDbAdapter, c);
                    if (car != null && car.getFuelType().isBiFuel()) {
                        carNames.add(car.getName());
                    }
                }
            }
            return carNames;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Names are sorted by display_rank, then by sell date newest first, where a null sell date is
     * replaced by a far-future value so unsold cars come first within a rank, then alphabetically.
     */
    public static List<String> getAllCarNames(MyCarDbAdapter carDbAdapter) {
        Cursor cursor = null;
        try {
            cursor = carDbAdapter.getMDb().query("cars", new String[]{"name"}, null, null, null, null, "display_rank, ifnull(sellDate,'9999-12-31') desc, name");
            List<String> names = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            return names;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the SQL step by step. "WHERE 1=1" lets every optional filter start with " AND ", and
     * params must be added in the same order as the "?" markers they bind. A null itemsQuery
     * returns stats for all cars.
     */
    public static List<CarStatsVO> getAllCarStats(MyCarDbAdapter carDbAdapter, ItemsQuery itemsQuery) {
        List<CarStatsVO> carStats = new ArrayList<CarStatsVO>();
        Cursor cursor = null;
        List<String> params = new ArrayList<String>();

        StringBuilder sql = new StringBuilder();
        sql.append(DEFAULT_CAR_STATS_SELECT);
        sql.append(" WHERE 1=1 ");
        if (itemsQuery != null) {
            // The filter is added only when the query names a car, but the bound value is the id
            // that itemsQuery resolves through the adapter, matched against KEY_ID_SELECTION.
            if (itemsQuery.getCarName() != null) {
                sql.append(" AND ").append(KEY_ID_SELECTION);
                params.add(Long.toString(itemsQuery.getCarId(carDbAdapter)));
            }
            String fromDateDB = null;
            String tillDateDB = null;
            // With both dates, a car matches when its ownership overlaps the range: sold on or
            // after the start and bought on or before the end, or with a missing buy or sell date
            // handled by the other three branches. The four values are bound as from, till, from,
            // till, in the order the markers appear.
            if (itemsQuery.getFromDate() != null && itemsQuery.getTillDate() != null) {
                sql.append(" AND (");
                sql.append("(sellDate>=? AND buyDate<=?) ");
                sql.append("OR (buyDate is null AND sellDate is null) ");
                sql.append("OR (buyDate is null AND sellDate>=?)");
                sql.append("OR (sellDate is null AND buyDate<=?))");

                fromDateDB = itemsQuery.getDBFromDate();
                tillDateDB = itemsQuery.getDBTillDate();
                params.add(fromDateDB);
                params.add(tillDateDB);
                params.add(fromDateDB);
                params.add(tillDateDB);
            } else if (itemsQuery.getFromDate() != null || itemsQuery.getTillDate() != null) {
                sql.append(" AND ");
                sql.append("( (buyDate is null AND sellDate is null) ");
                // For a start date only, a car matches if it was sold on or after that date or was
                // never sold. Both markers take the DB-formatted start date.
                if (itemsQuery.getFromDate() != null) {
                    sql.append("OR (sellDate>=?) ");
                    sql.append("OR (buyDate is null AND sellDate>=?) ");
                    sql.append("OR (sellDate is null) ");
                    fromDateDB = itemsQuery.getDBFromDate();
                    params.add(fromDateDB);
                    params.add(fromDateDB);
                } else {
                    sql.append("OR (buyDate<=?) ");
                    sql.append("OR (buyDate is null) ");
                    sql.append("OR (sellDate is null AND buyDate<=?) ");
                    tillDateDB = itemsQuery.getDBTillDate();
                    params.add(tillDateDB);
                    params.add(tillDateDB);
                }
                sql.append(")");

            }
        }
        try {

            cursor = carDbAdapter.getMDb().rawQuery(sql.toString(), params.toArray(new String[params.size()]));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // parseCarStats returns a CarVO, which this list of CarStatsVO accepts, so
                    // CarVO is a CarStatsVO type.
                    carStats.add(parseCarStats(cursor));
                }
            }
            return carStats;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every car with the full CAR_SELECT_COLUMNS projection and no ordering. The caller
     * owns the cursor and must close it.
     */
    public static Cursor getAllCars(MyCarDbAdapter carDbAdapter) {
        return carDbAdapter.getMDb().query("cars", CAR_SELECT_COLUMNS,
                null, null, null, null, null);
    }

    /**
     * Each row is fully parsed, including enum lookups and picture loading, so the cost grows with
     * the number of cars. It returns null only when no cursor was returned.
     */
    public static List<CarVO> getAllCarsList(MyCarDbAdapter carDbAdapter) {
        List<CarVO> cars = null;
        Cursor c = getAllCars(carDbAdapter);
        try {
            if (c != null) {
                cars = new ArrayList<CarVO>(c.getCount());
                while (c.moveToNext()) {
                    cars.add(parseCursorToVO(carDbAdapter, c));
                }
            }
            return cars;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns null when no car has this id. getCarFromQuery closes the cursor in every case.
     */
    public static CarVO getCar(MyCarDbAdapter carDbAdapter, long carId) throws SQLException {
        Cursor mCursor =
                carDbAdapter.getMDb().query("cars", CAR_SELECT_COLUMNS,
                        KEY_ID_SELECTION, new String[]{Long.toString(carId)}, null, null, null);
        return getCarFromQuery(carDbAdapter, mCursor);
    }

    /**
     * A null name returns null without querying. If several cars share the name, only the first
     * row returned is parsed.
     */
    public static CarVO getCarByName(MyCarDbAdapter carDbAdapter, String name) throws SQLException {
        if (name == null) {
            return null;
        } else {
            Cursor mCursor =
                    carDbAdapter.getMDb().query("cars", CAR_SELECT_COLUMNS,
                            KEY_NAME_SELECTION,
                            new String[]{name}, null, null, null);
            return getCarFromQuery(carDbAdapter, mCursor);
        }
    }

    /**
     * Returns null for a null name or an unknown car. Otherwise the stored integer code is mapped
     * by DistanceUnitE.valueOf.
     */
    public static DistanceUnitE getCarDistanceUnit(MyCarDbAdapter carDbAdapter, String name) throws SQLException {
        if (name == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = carDbAdapter.getMDb().query("cars",
                    new String[]{"distance_unit"},
                    KEY_NAME_SELECTION,
                    new String[]{name}, null, null, null);
            DistanceUnitE dunit = null;
            if (cursor.moveToNext()) {
                dunit = DistanceUnitE.valueOf(cursor.getInt(0));
            }
            return dunit;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Parses only the first row and closes the cursor even if parsing throws. It returns null for
     * a null or empty cursor.
     */
    private static CarVO getCarFromQuery(MyCarDbAdapter carDbAdapter,
                                         Cursor mCursor) {
        CarVO car = null;
        try {
            if (mCursor != null && mCursor.moveToFirst()) {
                car = parseCursorToVO(carDbAdapter, mCursor);
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return car;
    }

    /**
     * Returns 0 both for a null name and for a name with no match. 0 is also the id that updateCar
     * treats as a car not yet stored.
     */
    public static long getCarIdByName(MyCarDbAdapter carDbAdapter, String name) {
        if (name == null) {
            return 0;
        }
        long carId = 0;
        Cursor cursor = carDbAdapter.getMDb().query("cars", new String[]{"_id"},
                KEY_NAME_SELECTION, new String[]{name}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                carId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return carId;
    }

    /**
     * Converts the stored mileage into the user's units with the car's own distance unit. An
     * unknown name gives getUserDistance(0, DEFAULT), and a null name returns 0 without querying.
     */
    public static double getCarInitMileageUserNumber(MyCarDbAdapter carDbAdapter, String name) {
        if (name == null) {
            return 0;
        }
        Cursor cursor = null;
        double initMileageDb = 0;
        DistanceUnitE distanceUnitE = DistanceUnitE.DEFAULT;
        try {
            cursor = carDbAdapter.getMDb().query("cars", CAR_INIT_MILEAGE_SELECTION,
                    KEY_NAME_SELECTION, new String[]{name}, null, null, null);
            if (cursor.moveToNext()) {
                initMileageDb = cursor.getDouble(0);
                distanceUnitE = DistanceUnitE.valueOf(cursor.getInt(1));
            }
            return ConverterUtils.getUserDistance(initMileageDb, distanceUnitE);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns null when no car has this id.
     */
    public static String getCarName(MyCarDbAdapter carDbAdapter, long carId)
            throws SQLException {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = carDbAdapter.getMDb().query("cars",
                    new String[]{"name"}, KEY_ID_SELECTION,
                    new String[]{Long.toString(carId)}, null, null, null);
            if (cursor.moveToNext()) {
                name = cursor.getString(0);
            }
            return name;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The column holds an enum id, which EnumDao resolves to its code. The result is null for a
     * null name, an unknown car or an id with no matching enum.
     */
    public static String getCarPaymentMethod(MyCarDbAdapter carDbAdapter, String name) throws SQLException {
        if (name == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = carDbAdapter.getMDb().query("cars",
                    new String[]{"payment_method"}, KEY_NAME_SELECTION,
                    new String[]{name}, null, null, null);
            String paymentMethod = null;
            if (cursor.moveToNext()) {
                EnumVO paymentMethodEnum = EnumDao.getEnum(carDbAdapter, cursor.getInt(0));
                if (paymentMethodEnum != null) {
                    paymentMethod = paymentMethodEnum.getCode();
                }
            }
            return paymentMethod;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the raw stored tank size, with no unit conversion, or 0 for a null or unknown name.
     */
    public static double getCarPrimaryTankSize(MyCarDbAdapter carDbAdapter, String name) throws SQLException {
        if (name == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = carDbAdapter.getMDb().query("cars",
                    CAR_PRIMARY_TANK_SIZE_SELECTION, KEY_NAME_SELECTION,
                    new String[]{name}, null, null, null);
            double primaryTankSize = 0;
            if (cursor.moveToNext()) {
                primaryTankSize = cursor.getDouble(0);
            }
            return primaryTankSize;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Used by deleteCar to detect that the last car was removed; a cursor with no row is read as
     * 0.
     */
    public static int getCarsCount(MyCarDbAdapter carDbAdapter) {
        int count;
        Cursor cursor = carDbAdapter.getMDb().rawQuery("SELECT count(*) FROM cars", null);
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            } else {
                count = 0;
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * No selection and no ORDER BY are applied, so the result is whichever car row SQLite returns
     * first, or null if the table is empty.
     */
    public static CarVO getDefaultCar(MyCarDbAdapter carDbAdapter) throws SQLException {
        Cursor mCursor = carDbAdapter.getMDb().query("cars", CAR_SELECT_COLUMNS, null, null,
                null, null, null);
        return getCarFromQuery(carDbAdapter, mCursor);
    }

    public static CarDao getInstance() {
        if (instance == null) {
            instance = new CarDao();
        }
        return instance;
    }

    /**
     * Counts cars per distance_unit code and sorts each group into duration (time-based units) or
     * distance. When GlobalFilter names a car, only that car is counted.
     */
    public static VehicilesDistanceUnits getVehiculesDistanceUnits(MyCarDbAdapter carDbAdapter) {
        Cursor cursor = null;
        VehicilesDistanceUnits exist = new VehicilesDistanceUnits();
        StringBuilder sql = new StringBuilder();
        List<String> params = new ArrayList<String>();
        GlobalFilter globalFilter = GlobalFilter.getInstance();
        sql.append("SELECT distance_unit, count(*) FROM cars");
        if (StringUtils.isNotEmpty(globalFilter.getCarName())) {
            sql.append(" where name=?");
            params.add(globalFilter.getCarName());
        }
        sql.append(" group by distance_unit");
        try {
            cursor = carDbAdapter.getMDb().rawQuery(sql.toString(), params.toArray(new String[params.size()]));
            while (cursor.moveToNext()) {
                DistanceUnitE dunit = DistanceUnitE.valueOf(cursor.getInt(0));
                if (dunit.isTimeUnit()) {
                    exist.durationCount = cursor.getInt(1);
                } else {
                    exist.distanceCount = cursor.getInt(1);
                }
            }
            return exist;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts cars whose purchase mileage is above 0. An idVehicle of 0 or less checks every car,
     * and a positive id limits the count to that car and is appended directly as a number.
     */
    public static boolean isPurchaseMileageSet(MyCarDbAdapter carDbAdapter, long idVehicle) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) FROM ").append("cars").append(" WHERE ")
                .append("purchase_init_mileage").append(">0");
        if (idVehicle > 0) {
            query.append(" AND ").append("_id").append("=").append(idVehicle);
        }
        Cursor cursor = null;
        try {
            cursor = carDbAdapter.getMDb().rawQuery(query.toString(), null);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0) > 0;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The flag is stored as an integer, and any nonzero value is read as true. A null name or an
     * unknown car gives false.
     */
    public static boolean isTankInitFull(MyCarDbAdapter carDbAdapter, String name) throws SQLException {
        if (name == null) {
            return false;
        }
        boolean res = false;
        Cursor cursor = null;
        try {
            cursor = carDbAdapter.getMDb().query("cars", CAR_TANK_INIT_FULL_SELECTION,
                    KEY_NAME_SELECTION, new String[]{name}, null, null, null);
            if (cursor.moveToNext()) {
                res = cursor.getInt(0) != 0;
            }
            return res;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Indexes follow DEFAULT_CAR_STATS_SELECT. It fills only the id, name, fuel type, distance
     * unit and the three money amounts, each with its currency, rate and default-currency value.
     */
    private static CarVO parseCarStats(Cursor cursor) {
        CarVO carStats = new CarVO();
        carStats.setId(cursor.getLong(0));
        carStats.setName(cursor.getString(1));
        carStats.getPriceAmount().setValuePosCurrency(cursor.getDouble(2));
        carStats.getSellPriceAmount().setValuePosCurrency(cursor.getDouble(3));
        carStats.getInitCostAmount().setValuePosCurrency(cursor.getDouble(4));
        carStats.setFuelType(CarFuelTypeE.valueOf(cursor.getInt(5)));
        carStats.getPriceAmount().setCurrency(cursor.getString(6));
        carStats.getPriceAmount().setRateDefault(cursor.getDouble(7));
        carStats.getPriceAmount().setValueDefCurrency(cursor.getDouble(8));
        carStats.getSellPriceAmount().setCurrency(cursor.getString(9));
        carStats.getSellPriceAmount().setRateDefault(cursor.getDouble(10));
        carStats.getSellPriceAmount().setValueDefCurrency(cursor.getDouble(11));
        carStats.getInitCostAmount().setCurrency(cursor.getString(12));
        carStats.getInitCostAmount().setRateDefault(cursor.getDouble(13));
        carStats.getInitCostAmount().setValueDefCurrency(cursor.getDouble(14));
        carStats.setDistanceUnit(DistanceUnitE.valueOf(cursor.getInt(15)));
        return carStats;
    }

    /**
     * Expects a cursor positioned on a row projected with CAR_SELECT_COLUMNS. Octane, drive type,
     * road type and payment method are stored as enum ids, and each nonzero id costs one EnumDao
     * lookup. Vehicle pictures are loaded last.
     */
    public static CarVO parseCursorToVO(MyCarDbAdapter carDbAdapter, Cursor c) {
        CarVO car = new CarVO();
        car.setId(c.getInt(0));
        car.setRemoteKey(c.getString(1));
        car.setLastModified(c.getLong(2));

        car.getPriceAmount().setValuePosCurrency(c.getDouble(3));
        car.getInitCostAmount().setValuePosCurrency(c.getDouble(4));
        car.setPurchaseDateDb(c.getString(5));
        car.setName(c.getString(6));
        car.setInitMileageDb(c.getDouble(7));

        final long octaneId = c.getLong(8);
        // An octane id of 0 means none is set, so the fuel subtype stays unset. An id with no
        // matching enum also leaves it unset.
        if (0 != octaneId) {
            EnumVO octane = EnumDao.getEnum(carDbAdapter, octaneId);
            if (octane != null) {
                car.setFuelSubtype(octane.getCode());
            }
        }
        car.setPurchaseInitMileageDb(c.getDouble(9));
        car.setFuelType(CarFuelTypeE.valueOf(c.getInt(10)));
        car.setTankSizeDb(c.getDouble(11));
        car.setSecondaryTankSizeDb(c.getDouble(12));
        car.setDistanceUnit(DistanceUnitE.valueOf(c.getInt(13)));
        car.setTankInitFull(c.getInt(14) != 0);
        car.setSellDateDb(c.getString(15));
        car.setNote(c.getString(16));
        car.setLicensePlateNumber(c.getString(17));
        car.setVin(c.getString(18));
        car.setYear(c.getString(19));
        car.setInsurancePolicy(c.getString(20));
        car.setTireRearSize(c.getString(21));
        car.setTireRearPressure(c.getString(22));
        car.setTireFrontSize(c.getString(23));
        car.setTireFrontPressure(c.getString(24));
        car.setMake(c.getString(25));
        car.setModel(c.getString(26));
        // Drive type, road type and payment method use the same rule: 0 means not set, otherwise
        // the enum code is copied onto the VO.
        if (c.getInt(27) != 0) {
            EnumVO enumVO = EnumDao.getEnum(carDbAdapter, c.getInt(27));
            if (enumVO != null) {
                car.setDrivingStyle(enumVO.getCode());
            }
        }
        if (c.getInt(28) != 0) {
            EnumVO enumVO = EnumDao.getEnum(carDbAdapter, c.getInt(28));
            if (enumVO != null) {
                car.setRoadType(enumVO.getCode());
            }
        }
        car.setUseAC(c.getInt(29) != 0);
        car.setUseTrailer(c.getInt(30) != 0);
        car.getSellPriceAmount().setValuePosCurrency(c.getDouble(31));
        car.setDisplayRank(c.getInt(32));

        car.getPriceAmount().setCurrency(c.getString(33));
        car.getPriceAmount().setRateDefault(c.getDouble(34));
        car.getPriceAmount().setValueDefCurrency(c.getDouble(35));
        car.getSellPriceAmount().setCurrency(c.getString(36));
        car.getSellPriceAmount().setRateDefault(c.getDouble(37));
        car.getSellPriceAmount().setValueDefCurrency(c.getDouble(38));
        car.getInitCostAmount().setCurrency(c.getString(39));
        car.getInitCostAmount().setRateDefault(c.getDouble(40));
        car.getInitCostAmount().setValueDefCurrency(c.getDouble(41));
        if (c.getInt(42) != 0) {
            EnumVO paymentMethodEnum = EnumDao.getEnum(carDbAdapter, c.getInt(42));
            if (paymentMethodEnum != null) {
                car.setPaymentMethod(paymentMethodEnum.getCode());
            }
        }
        // Pictures are loaded for every parsed car, including inside the list methods above.
        PictureHelper.loadPictures(car, carDbAdapter, PictureTypeE.VEHICLE);
        return car;
    }

    /**
     * Same as the three-argument overload with remote=true.
     */
    public static boolean updateCar(MyCarDbAdapter carDbAdapter, CarVO carVO) throws InitMileageLowerThanFirstRefuelException {
        return updateCar(carDbAdapter, carVO, true);
    }

    /**
     * An unsaved VO (id 0) is inserted instead of updated. Otherwise the stored version is loaded
     * first and compared with the new one to migrate refuels, then the row, its pictures and the
     * remote copy are written.
     */
    public static boolean updateCar(MyCarDbAdapter carDbAdapter, CarVO carVO, boolean remote) throws InitMileageLowerThanFirstRefuelException {
        if (0 == carVO.getId()) {
            createCar(carDbAdapter, carVO, remote);
            return true;
        }
        CarVO currentVehicle = CarDao.getCar(carDbAdapter, carVO.getId());
        // Refuel distances appear to be kept relative to the initial mileage: each refuel gets
        // distance + (old init - new init), which keeps its absolute odometer reading. For
        // example, with an old init of 1000 and a first refuel distance of 500 (odometer 1500), a
        // new init of 1200 stores 300. A new init of 1500 or more throws with 1500, while a new
        // init of 0 skips that check.
        if (PreferencesHelper.getInstance().getHolder().isOdometerDistance()) {
            double newInitMileage = carVO.getInitMileageUserNumber();
            if (currentVehicle.getInitMileageUserNumber() != newInitMileage) {
                List<RefuelDistanceVO> refuels = carDbAdapter.getRefuelFirstDistanceByCar(carVO.getName());
                if (refuels != null && !refuels.isEmpty()) {
                    // The previous init mileage is converted with the distance unit of the
                    // incoming VO, not the stored one.
                    double previousInitialMileage = ConverterUtils.getUserDistance(currentVehicle.getInitMileageDb(), carVO.getDistanceUnit());
                    for (RefuelDistanceVO regF : refuels) {
                        if (0.0d != newInitMileage && newInitMileage >= regF.getDistance() + previousInitialMileage) {
                            throw new InitMileageLowerThanFirstRefuelException(previousInitialMileage + regF.getDistance());
                        }
                        double newRefMileage = regF.getDistance() + (previousInitialMileage - newInitMileage);
                        RefuelItemVO ref = RefuelDao.getRefuel(carDbAdapter, regF.getId());
                        ref.setDistanceUser(newRefMileage);
                        RefuelDao.updateRefuelBasicDistance(carDbAdapter, ref);
                        // A failure while recomputing the derived refuel fields is logged and
                        // reported to the tracker, and the loop carries on with the next refuel.
                        try {
                            RefuelDao.manageComputedFieldsRefuel(carDbAdapter, ref, false);
                        } catch (MyCarsException e) {
                            Log.e(TAG, "Exception that should not happen:" + e.getMessage());
                            MyCarTracker.getInstance().trackError("Update car:manageComputedFieldsRefuel", e.getMessage(), 1L);
                        }
                    }
                }
            }
        }
        Cursor cursor = null;
        // Runs only when the fuel type changed. Simple to simple retypes every refuel to the new
        // primary fuel, simple to bi-fuel retypes them to the new secondary fuel, and bi-fuel to
        // bi-fuel maps old primary to new primary and old secondary to new secondary. Bi-fuel to
        // FLEXIBLE_MANUAL merges gas refuels as shown below, and bi-fuel to any other simple type
        // leaves the refuels as they are.
        if (currentVehicle != null && !currentVehicle.getFuelType().equals(carVO.getFuelType())) {
            if (currentVehicle.getFuelType().isSimpleFuel() && carVO.getFuelType().isSimpleFuel()) {
                // just change refuels fuel type
                RefuelDao.updateAllRefuelsFuelType(carDbAdapter, carVO.getId(), carVO.getFuelType().getPrimaryFuelTypeE());
            } else if (currentVehicle.getFuelType().isSimpleFuel() && carVO.getFuelType().isBiFuel()) {
                // initially was configured as simple but later it was changed to biFuel
                RefuelDao.updateAllRefuelsFuelType(carDbAdapter, carVO.getId(), carVO.getFuelType().getSecondaryFuelTypeE());
            } else if (currentVehicle.getFuelType().isBiFuel() && carVO.getFuelType().isBiFuel()) {
                // both types changed (primary and secondary)
                RefuelDao.updateAllRefuelsFuelType(carDbAdapter, carVO.getId(),
                        currentVehicle.getFuelType().getPrimaryFuelTypeE(), carVO.getFuelType().getPrimaryFuelTypeE());
                RefuelDao.updateAllRefuelsFuelType(carDbAdapter, carVO.getId(),
                        currentVehicle.getFuelType().getSecondaryFuelTypeE(), carVO.getFuelType().getSecondaryFuelTypeE());
            } else if (currentVehicle.getFuelType().isBiFuel()) {
                // Old secondary-fuel refuels are first retyped to the flexible primary fuel. Then
                // every remaining CNG, GPL or ETHANOL refuel is folded into a petrol refuel as its
                // second quantity and price.
                final CarFuelTypeE flexibleManual = CarFuelTypeE.FLEXIBLE_MANUAL;
                if (flexibleManual.equals(carVO.getFuelType())) {
                    RefuelDao.updateAllRefuelsFuelType(carDbAdapter, carVO.getId(),
                            currentVehicle.getFuelType().getSecondaryFuelTypeE(), flexibleManual.getPrimaryFuelTypeE());
                    // The matching refuels are collected and the cursor is closed before any
                    // delete or insert, so the table is not changed while it is being read.
                    List<RefuelItemVO> toFix = new ArrayList<RefuelItemVO>();
                    try {
                        cursor = RefuelDao.getAllRefuels(carDbAdapter, true);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                RefuelItemVO ref = RefuelDao.parseCursor(carDbAdapter, cursor);
                                if (ref.getFuelType().equals(FuelTypeE.CNG)
                                        || ref.getFuelType().equals(FuelTypeE.GPL)
                                        || ref.getFuelType().equals(FuelTypeE.ETHANOL)) {
                                    toFix.add(ref);
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Each gas refuel is deleted first. If the same car has a refuel on the same
                    // date, the gas price, quantity and note are merged into it as secondary
                    // values. Otherwise a new refuel is created.
                    for (RefuelItemVO ref : toFix) {
                        RefuelDao.deleteRefuel(carDbAdapter, ref.getId());
                        RefuelItemVO dayRef = RefuelDao.getRefuelByDate(carDbAdapter, ref.getRefuelDateDB(), ref.getCarName());
                        if (dayRef != null) {
                            dayRef.setPrice2(ref.getPrice());
                            dayRef.setQuantity2Db(ref.getQuantityDb());
                            dayRef.setNote(
                                    StringUtils.isEmpty(dayRef.getNote()) ? ref.getNote() : dayRef.getNote() + " / " + ref.getNote());
                            try {
                                RefuelDao.updateRefuel(carDbAdapter, dayRef, false);
                            } catch (MyCarsException e) {
                                Log.e(TAG, "Cannot update refuel for gas migration", e);
                            }
                        } else {
                            // The replacement is a partial PETROL refuel that carries the gas
                            // quantity and price as its secondary values, together with the
                            // original date, distance, station, style, road, note, speed and
                            // payment method.
                            dayRef = new RefuelItemVO();
                            dayRef.setRefuelType(RefuelTypeE.PARTIAL);
                            dayRef.setRefuelDate(ref.getRefuelDate());
                            dayRef.setFuelType(FuelTypeE.PETROL);
                            dayRef.setCarName(ref.getCarName());
                            dayRef.setQuantity2Db(ref.getQuantityDb());
                            dayRef.setPrice2(ref.getPrice());
                            dayRef.setDistanceDb(ref.getDistanceDb());
                            dayRef.setFuelStation(ref.getFuelStation());
                            dayRef.setDrivingStyle(ref.getDrivingStyle());
                            dayRef.setRoadType(ref.getRoadType());
                            dayRef.setNote(ref.getNote());
                            dayRef.setAvgSpeedDb(ref.getAvgSpeedDb());
                            dayRef.setPaymentMethod(ref.getPaymentMethod());
                            try {
                                RefuelDao.createRefuel(carDbAdapter, dayRef, false);
                            } catch (MyCarsException e) {
                                Log.e(TAG, "Cannot create refuel for gas migration", e);
                            }
                        }

                    }
                }
            }
        }
        // The car row is written only after the refuel migration, and _id is never in the
        // ContentValues, so the key itself never changes.
        ContentValues args = voToArgs(carDbAdapter, carVO);
        long car = carDbAdapter.getMDb().update("cars",
                args,
                KEY_ID_SELECTION.replace("?", carVO.getId() + ""),
                null);
        boolean updated = car > 0;
        // The picture list on the VO is persisted for this vehicle id after the row update,
        // whether or not a row was matched.
        PictureDao.persistPictures(carDbAdapter, PictureTypeE.VEHICLE, carVO.getId(), carVO.getPictures());
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(carVO.getId()));
        // currentVehicle holds the values read before the update, so a change to the
        // tank-init-full flag triggers a recompute of that car's first full-refuel fields.
        if (currentVehicle.isTankInitFull() != carVO.isTankInitFull()) {
            RefuelDao.computeFirstFullRefuelComputedFields(carDbAdapter, carVO.getName());
        }
        if (remote) {
            RemoteDbHelper.getInstance().update(EntityType.CAR, carVO);
        }
        return updated;
    }

    /**
     * Every writable column except _id is filled. distance_unit is left out when the VO has none,
     * so an update keeps the stored value. A null fuel type is saved as PETROL_ONLY.
     */
    private static ContentValues voToArgs(MyCarDbAdapter carDbAdapter, CarVO carVO) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_rkey", carVO.getRemoteKey());
        initialValues.put("last_modified", carVO.getLastModified());
        initialValues.put("buyDate", carVO.getPurchaseDateDb());
        initialValues.put("sellDate", carVO.getSellDateDb());
        initialValues.put("name", carVO.getName());
        initialValues.put("note", carVO.getNote());
        initialValues.put("vin", carVO.getVin());
        initialValues.put("plateNumber", carVO.getLicensePlateNumber());
        initialValues.put("init_mileage", carVO.getInitMileageDb());
        initialValues.put("purchase_init_mileage", carVO.getPurchaseInitMileageDb());
        initialValues.put("tank_size", carVO.getTankSizeDb());
        initialValues.put("tank_size_2", carVO.getSecondaryTankSizeDb());
        if (carVO.getDistanceUnit() != null) {
            initialValues.put("distance_unit", carVO.getDistanceUnit().getValue());
        }
        long octaneCode = 0;
        // The subtype code is looked up as a FuelSubtype enum first and as a FuelOctane enum
        // second. octane_id is 0 when neither matches or no subtype is set.
        if (carVO.getFuelSubtype() != null) {
            AbstractRemoteVO octane = EnumDao.getEnum(carDbAdapter, "FuelSubtype", carVO.getFuelSubtype());
            if (octane == null) {
                octane = EnumDao.getEnum(carDbAdapter, "FuelOctane", carVO.getFuelSubtype());
            }
            if (octane != null) {
                octaneCode = octane.getId();
            }
        }
        initialValues.put("octane_id", octaneCode);
        initialValues.put("car_fuel_type", carVO.getFuelType() != null ? carVO.getFuelType().getValue() : CarFuelTypeE.PETROL_ONLY.getValue());
        // Boolean values are stored by SQLite as 1 or 0, which parseCursorToVO reads back with
        // getInt(...) != 0.
        initialValues.put("tank_init_full", carVO.isTankInitFull());
        initialValues.put("year", carVO.getYear());
        initialValues.put("display_rank", carVO.getDisplayRank());
        initialValues.put("insurance_policy", carVO.getInsurancePolicy());
        initialValues.put("tire_rear_size", carVO.getTireRearSize());
        initialValues.put("tire_front_size", carVO.getTireFrontSize());
        initialValues.put("tire_rear_pressure", carVO.getTireRearPressure());
        initialValues.put("tire_front_pressure", carVO.getTireFrontPressure());
        initialValues.put("made", carVO.getMake());
        initialValues.put("model", carVO.getModel());
        initialValues.put("use_ac", carVO.isUseAC());
        initialValues.put("use_trailer", carVO.isUseTrailer());
        // image_name is written but is not part of CAR_SELECT_COLUMNS, so parseCursorToVO never
        // reads it back.
        initialValues.put("image_name", carVO.getImageName());

        initialValues.put("price", carVO.getPriceAmount().getValuePosCurrencyNumber());
        initialValues.put("price_pos_curr", carVO.getPriceAmount().getCurrency());
        initialValues.put("price_pos_curr_rate", carVO.getPriceAmount().getRateDefault());
        initialValues.put("price_cost_def_curr", carVO.getPriceAmount().getValueDefCurrencyNumber());
        initialValues.put("sellPrice", carVO.getSellPriceAmount().getValuePosCurrencyNumber());
        initialValues.put("sell_price_pos_curr", carVO.getSellPriceAmount().getCurrency());
        initialValues.put("sell_price_pos_curr_rate", carVO.getSellPriceAmount().getRateDefault());
        initialValues.put("sell_price_cost_def_curr", carVO.getSellPriceAmount().getValueDefCurrencyNumber());
        initialValues.put("initial_cost", carVO.getInitCostAmount().getValuePosCurrencyNumber());
        initialValues.put("init_cost_pos_curr", carVO.getInitCostAmount().getCurrency());
        initialValues.put("init_cost_pos_curr_rate", carVO.getInitCostAmount().getRateDefault());
        initialValues.put("init_cost_cost_def_curr", carVO.getInitCostAmount().getValueDefCurrencyNumber());


        // Payment method, driving style and road type codes are saved as enum ids through EnumDao,
        // and parseCursorToVO turns them back into codes.
        initialValues.put("payment_method", EnumDao.getEnumId(carDbAdapter, "PaymentMethod", carVO.getPaymentMethod()));
        initialValues.put("drive_type", EnumDao.getEnumId(carDbAdapter, "DrivingStyle", carVO.getDrivingStyle()));
        initialValues.put("road_type", EnumDao.getEnumId(carDbAdapter, "RoadType", carVO.getRoadType()));
        return initialValues;
    }


    /**
     * Opens a fresh adapter from MyCarsApplication, delegates to the static lookup, and closes the
     * adapter even if the query throws. It returns 0 for a null or unknown name.
     */
    public long getCarIdByName(String name) throws SQLException {
        MyCarDbAdapter carDbAdapter = MyCarsApplication.getNewCarDbAdapter();
        try {
            carDbAdapter.open();
            return getCarIdByName(carDbAdapter, name);
        } finally {
            carDbAdapter.close();
        }
    }

    /**
     * Like the method above, but by id. It returns null when no car has this id.
     */
    public String getCarName(long id) throws SQLException {
        MyCarDbAdapter carDbAdapter = MyCarsApplication.getNewCarDbAdapter();
        try {
            carDbAdapter.open();
            return getCarName(carDbAdapter, id);
        } finally {
            carDbAdapter.close();
        }
    }


    /**
     * Result holder for getVehiculesDistanceUnits. Both counts stay 0 when no car has a unit in
     * that category.
     */
    public static class VehicilesDistanceUnits {
        public int durationCount = 0;
        public int distanceCount = 0;
    }
}
