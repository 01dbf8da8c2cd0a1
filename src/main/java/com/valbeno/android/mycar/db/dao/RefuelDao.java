/*
 * Reads and writes refuel rows of the items table, joined to cars by car_id, and keeps their
 * computed efficiency columns (efficiency, efficiency_dist, efficiency_quantity, parent_id)
 * consistent with the neighbouring refuels of the same car. createRefuel checks for a duplicate,
 * turns an odometer reading into trip distance, shortens the next refuel in odometer mode, inserts
 * the row, and then calls manageComputedFieldsRefuel. That call computes the refuel from its
 * previous ones and recomputes the following ones. deleteRefuel reverses the distance change and
 * recomputes; updateRefuel is a delete plus a create inside one transaction. PreferencesHelper
 * settings steer both the computations and the statistics.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.activity.exception.DuplicateRefuelDateException;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.exception.OdometerHigherThanLastRefuelException;
import com.valbeno.android.mycar.activity.exception.OdometerLowerThanNextRefuelException;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.application.ApplicationUtils;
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
import com.valbeno.android.mycar.model.CompoundRefuel;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.DualFuelFuelEfficiencyE;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.RefuelDistanceVO;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.StatsByVehicleVO;
import com.valbeno.android.mycar.model.bk.RefuelItemBK;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.mycar.view.StatsStatisticsVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.FieldType;
import com.valbeno.android.utils.MessageHandlerUtil;
import com.valbeno.android.utils.NumberUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefuelDao implements DatabaseModel {

    /**
     * Log tag used by the info and debug messages below.
     */
    private static final String TAG = "RefuelDao";
    

    /**
     * Filter fragment for one car's refuels strictly between two dates, skipping one refuel id;
     * its placeholders bind car name, start date, end date and excluded id, in that order.
     */
    private static final String BETWEEN_DATES = " AND c.name=? AND r.refuelDate>? AND " +
        "r.refuelDate<? AND r._id<>? ORDER BY r.refuelDate";
    
    /**
     * Short-column query for the refuels of a car that sit on the earliest refuel date strictly
     * after the given date, so several rows come back when more than one refuel shares that date.
     * It binds the car name twice (outer filter and subquery) and then the DB date, which is the
     * order getNextRefuel passes.
     */
    private static final String REFUEL_SHORT_NEXT_REFUEL = 
    	"SELECT r._id, c.name, r.refuel_type, r.refuelDate, r.distance,r.quantity,r.quantity_2," +
        "c.distance_unit, r.fuel_type2, r.efficiency, r.parent_id,r.efficiency_dist," +
        "r.efficiency_quantity,r.quantity_extra_info,r.note FROM cars c, items r " +
        "WHERE r.car_id=c._id  AND c.name=? AND " +
        "refuelDate=(SELECT min(refuelDate) FROM cars c JOIN items r ON r.car_id=c._id " +
        "WHERE c.name=? and refuelDate>?)";
	
    /**
     * Full projection of 32 columns that parseCursor reads by position, so adding, removing or
     * moving a column here means changing parseCursor too. It already ends with the join condition
     * and a trailing space, which lets derived queries append "AND ..." directly.
     */
    private static final String DEFAULT_REFUEL_SELECT =
		"SELECT r._id, r._rkey, r.last_modified, c.name, r.refuelDate, r.note, r.price, r.quantity, " +
		"r.distance, r.refuel_type, r.octane_id, r.fuel_station, r.fuel_type2, r.efficiency, r.parent_id, r.price_2, " +
		"r.quantity_2, c.distance_unit, r.efficiency_dist,r.efficiency_quantity,r.drive_type,r.road_type,r.use_ac," +
		"r.use_trailer,r.avg_speed, r.quantity_extra_info , r.pos_curr, r.pos_curr_rate, r.cost_def_curr, " +
		"r.cost_pos_curr, r.payment_method, r.computer_fuel_efficiency " +
		"FROM items r, cars c WHERE r.car_id=c._id ";

    /**
     * Short projection of 15 columns read by position in parseShortCursor; it carries what the
     * efficiency computation and the odometer adjustments read. It ends with the join condition so
     * filters can be appended.
     */
    private static final String DEFAULT_SHORT_REFUEL_SELECT = 
    	"SELECT r._id, c.name, r.refuel_type, r.refuelDate, r.distance,r.quantity,r.quantity_2," +
		"c.distance_unit, r.fuel_type2, r.efficiency, r.parent_id,r.efficiency_dist," +
		"r.efficiency_quantity,r.quantity_extra_info,r.note FROM cars c, items r " +
		"WHERE r.car_id=c._id ";
    
    /**
     * Same short projection, limited to full refuels (refuel_type 0) that are not children of
     * another refuel and already have a computed efficiency; the monthly efficiency chart builds
     * on it.
     */
    private static final String DEFAULT_SHORT_REFUEL_SELECT_FULL_REFUEL = 
    	    	"SELECT r._id, c.name, r.refuel_type, r.refuelDate, r.distance,r.quantity,r.quantity_2," +
        		"c.distance_unit, r.fuel_type2, r.efficiency, r.parent_id,r.efficiency_dist," +
        		"r.efficiency_quantity,r.quantity_extra_info,r.note FROM cars c, items r " +
        		"WHERE r.car_id=c._id  AND r.refuel_type=0 AND r.parent_id=0 AND r.efficiency>0 ";

	/**
	 * Full rows of a car strictly before a date, excluding one refuel id; getAllRefuelsTillDate
	 * appends the sort direction and an optional LIMIT after the ORDER BY column.
	 */
	private static final String REFUEL_TILL_DATE =
		DEFAULT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate<? AND r._id<>? ORDER BY r.refuelDate";

	/**
	 * Short-column counterpart of the query above, completed the same way by
	 * getAllRefuelsShortTillDate.
	 */
	private static final String REFUEL_SHORT_TILL_DATE =
		DEFAULT_SHORT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate<? AND r._id<>? ORDER BY r.refuelDate";

	/**
	 * Short rows of a car strictly between two dates with one fuel_type2 value, excluding one id;
	 * binds car name, start date, end date, excluded id and fuel type value.
	 */
	private static final String REFUEL_SHORT_SAME_FUELTYPE_BETWEEN_DATES =
		DEFAULT_SHORT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate>? AND r.refuelDate<? AND r._id<>? " +
		"AND r.fuel_type2=? ORDER BY r.refuelDate";
    
	/**
	 * Descending form of the query above, so the efficiency computation meets the nearest previous
	 * refuel first.
	 */
	private static final String REFUEL_SHORT_SAME_FUELTYPE_BETWEEN_DATES_DESC =
		DEFAULT_SHORT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate>? AND r.refuelDate<? AND r._id<>? " +
		"AND r.fuel_type2=? ORDER BY r.refuelDate DESC";
    
	/**
	 * Used when no start date is given; it binds car name, end date, excluded id and fuel type
	 * value, an order that differs from the between-dates form.
	 */
	private static final String REFUEL_SHORT_SAME_FUELTYPE_TILL_DATE =
		DEFAULT_SHORT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate<? AND r._id<>? AND r.fuel_type2=? " +
		"ORDER BY r.refuelDate";
    
	/**
	 * Descending form of the till-date fuel-type query.
	 */
	private static final String REFUEL_SHORT_SAME_FUELTYPE_TILL_DATE_DESC =
		DEFAULT_SHORT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate<? AND r._id<>? AND r.fuel_type2=? " +
		"ORDER BY r.refuelDate DESC";
	
	/**
	 * Short rows of one car strictly between two dates, oldest first; binds car name, start date,
	 * end date and excluded id.
	 */
	private static final String REFUEL_SHORT_BETWEEN_DATE_ASC =
		DEFAULT_SHORT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate>? AND r.refuelDate<? AND r._id<>? " +
		"ORDER BY r.refuelDate ASC ";

	/**
	 * Ends with " LIMIT " so the caller appends the row count as a number.
	 */
	private static final String REFUEL_SHORT_BETWEEN_DATE_ASC_LIMIT =
		REFUEL_SHORT_BETWEEN_DATE_ASC + " LIMIT ";
	
	/**
	 * Newest-first form of the between-dates query.
	 */
	private static final String REFUEL_SHORT_BETWEEN_DATE_DESC =
		DEFAULT_SHORT_REFUEL_SELECT + 
		" AND c.name=? AND r.refuelDate>? AND r.refuelDate<? AND r._id<>? " +
		"ORDER BY r.refuelDate DESC ";

	/**
	 * Ends with " LIMIT " for the caller's row count.
	 */
	private static final String REFUEL_SHORT_BETWEEN_DATE_DESC_LIMIT =
		REFUEL_SHORT_BETWEEN_DATE_DESC + " LIMIT ";

	/**
	 * Full rows of a car strictly after a date, oldest first; binds car name and date, with no
	 * refuel excluded.
	 */
	private static final String REFUEL_FROM_DATE_ASC =
		DEFAULT_REFUEL_SELECT + " AND c.name=? AND r.refuelDate>? ORDER BY r.refuelDate ASC ";

	/**
	 * LIMIT-ready form of the oldest-first after-date query.
	 */
	private static final String REFUEL_FROM_DATE_ASC_LIMIT =
		REFUEL_FROM_DATE_ASC + " LIMIT ";

    /**
     * Newest-first form of the after-date query.
     */
    private static final String REFUEL_FROM_DATE_DESC =
        DEFAULT_REFUEL_SELECT + " AND c.name=? AND r.refuelDate>? ORDER BY r.refuelDate DESC ";
    
    /**
     * LIMIT-ready form of the newest-first after-date query.
     */
    private static final String REFUEL_FROM_DATE_DESC_LIMIT =
    	REFUEL_FROM_DATE_DESC + " LIMIT ";

	/**
	 * The base query ends in a space, so no space is needed before this AND.
	 */
	private static final String REFUEL_SHORT_BY_ID =
		DEFAULT_SHORT_REFUEL_SELECT + "AND r._id=?";

	/**
	 * Full row by id, read back through executeRefuelItemQuery.
	 */
	private static final String REFUEL_BY_ID =
		DEFAULT_REFUEL_SELECT + "AND r._id=?";

	/**
	 * Business-key lookup: car name, DB date and fuel type value.
	 */
	private static final String REFUEL_BY_BK =
        DEFAULT_REFUEL_SELECT + "AND c.name=? AND r.refuelDate=? AND r.fuel_type2=?";
    
    /**
     * Binds the date before the car name, unlike most other queries here.
     */
    private static final String REFUEL_BY_DATE_AND_CAR =
        DEFAULT_REFUEL_SELECT + "AND r.refuelDate=? AND c.name=?";

    /**
     * Binds date, car name and fuel type value, in that order.
     */
    private static final String REFUEL_BY_DATE_AND_CAR_AND_FUEL_TYPE =
        DEFAULT_REFUEL_SELECT + "AND r.refuelDate=? AND c.name=? AND r.fuel_type2=?";

    /**
     * Only the id is selected because refuelExists just checks whether any row comes back.
     */
    private static final String REFUEL_EXISTS = "SELECT r._id FROM items r, cars c "
        + "WHERE r.car_id=c._id AND c.name=? AND r.refuelDate=? AND r.fuel_type2=?";

    /**
     * Rows whose parent_id points at the given refuel, oldest first.
     */
    private static final String CHILD_REFUELS =
        DEFAULT_REFUEL_SELECT + " AND r.parent_id=? ORDER BY r.refuelDate";

    /**
     * Newest first; getCompoundRefuel walks a chain from its head backwards with it.
     */
    private static final String CHILD_REFUELS_DESC =
        DEFAULT_REFUEL_SELECT + " AND r.parent_id=? ORDER BY r.refuelDate DESC";
    
    /**
     * The %s placeholder is replaced by the global date filter (or by nothing) before the query
     * runs, and the sort direction is appended after "ORDER BY efficiency". It binds fuel type,
     * car id and then any filter dates.
     */
    private static final String COMPOUND_REFUELS = 
    	"SELECT _id FROM items WHERE efficiency>0 AND fuel_type2=? AND car_id=? %s ORDER BY efficiency";
    
    /**
     * Same as above without the car filter; it binds fuel type and then any filter dates.
     */
    private static final String COMPOUND_REFUELS_NO_CAR = 
    	"SELECT _id FROM items WHERE efficiency>0 AND fuel_type2=? %s ORDER BY efficiency";

	/**
	 * Five columns: id, date, price multiplied by the row's pos_curr_rate, fuel type and octane
	 * id. getAllFuelPriceForFuelPriceChart appends the filters and the order.
	 */
	private static final String REFUEL_PRICE_SELECT =
		"SELECT r._id, r.refuelDate, " +
		"r.price*r.pos_curr_rate, " +
		"r.fuel_type2, r.octane_id " +
        "FROM items r, cars c WHERE r.car_id=c._id ";

    /**
     * Earliest full refuel (refuel_type 0) date of a car and fuel type, as the DB date string.
     * Callers compare it with other DB date strings through compareTo, the same string ordering
     * the SQL date filters here use.
     */
    private static final String FIRST_FULL_REFUEL_DATE =
    	"SELECT r.refuelDate FROM items r, cars c WHERE r.car_id=c._id AND r.refuel_type=0 AND c.name=? AND " +
        "r.fuel_type2=? order by r.refuelDate LIMIT 1";
    
    /**
     * Latest price for a fuel type and car; binds fuel type first, then car name.
     */
    private static final String LAST_REFUEL_PRICE =
        "select r.price from items r, cars c " +
        "where r.car_id=c._id AND r.fuel_type2=? AND c.name=? order by r.refuelDate desc limit 1";

    /**
     * Where clause for single-row updates by id.
     */
    private static final String ROWID_PARAMETER = "_id=?";

    /**
     * Distinct date and distance pairs for one car; the caller appends ASC or DESC right after the
     * trailing space.
     */
    private static final String CAR_REFUELS_DATE_DISTANCE_QUERY =
    	"SELECT distinct r.refuelDate, r.distance FROM cars c, items r " +
    	"WHERE r.car_id=c._id AND c.name=? ORDER BY r.refuelDate ";
    
    /**
     * Fragments appended by the till-date builders; their surrounding spaces let them be
     * concatenated without extra separators.
     */
    private static final String LIMIT = " LIMIT ";
    private static final String ASC = " ASC ";
    private static final String DESC = " DESC ";
    
    /**
     * Appends the car and from-date filters as AND conditions, adding each bound value to values
     * in the same order as its placeholder so the two stay aligned. prefix qualifies the columns
     * with a table alias, e.g. "i" gives "i.car_id"; null leaves them bare. A null query adds
     * nothing.
     */
    private static void addBasicRefuelItemsQuery(MyCarDbAdapter mDbAdapter, ItemsQuery query, List<String> values, 
    		StringBuilder queryBuilder, String prefix) {
    	if(query == null) {
    		return;
    	}
        // The test is on the car name, but the bound value is the car id that ItemsQuery resolves
        // through the adapter, so the filter runs on car_id.
        if(StringUtils.isNotEmpty(query.getCarName())) {
            queryBuilder.append(" AND ");
            if(prefix != null) {
            	queryBuilder.append(prefix).append('.');
            }
            queryBuilder.append("car_id=?");
            values.add(Long.toString(query.getCarId(mDbAdapter)));
        }
        if(query.getFromDate() != null) {
            queryBuilder.append(" AND ");
            if(prefix != null) {
            	queryBuilder.append(prefix).append('.');
            }
            // The from date is inclusive here, unlike the strict bounds of the date-range
            // constants above.
            queryBuilder.append("refuelDate>=?");
            values.add(query.getDBFromDate());
        }
    }
    
	/**
	 * Resolves the refuel's fuel subtype code to an enum row id for the octane_id column. The
	 * FuelSubtype group is tried first, then FuelOctane. If neither matches, or no subtype is set,
	 * octane_id is stored as 0, which parseCursor reads as no subtype.
	 */
	private static void addFuelSubTypeToQueryValues(MyCarDbAdapter mDbAdapter, RefuelItemVO values, ContentValues queryValues) {
		if(values.getFuelSubtype() != null) {
			AbstractRemoteVO fuelSubtype = EnumDao.getEnum(mDbAdapter, "FuelSubtype", values.getFuelSubtype());
			if(fuelSubtype == null) {
				// Check also octane VOs
				fuelSubtype = EnumDao.getEnum(mDbAdapter, "FuelOctane", values.getFuelSubtype());
			}
			if(fuelSubtype != null) {
				queryValues.put("octane_id", Long.valueOf(fuelSubtype.getId()));
			}
		}
		
		// Default to no subtype when none was found.
		if(!queryValues.containsKey("octane_id")) {
			queryValues.put("octane_id", 0);
		}
	}

    /**
     * Overload without an alias, for queries against items alone such as getFuelQuantityStats.
     */
    private static void addRefuelItemsQuery(MyCarDbAdapter mDbAdapter, ItemsQuery query, List<String> values, StringBuilder queryBuilder) {
    	addRefuelItemsQuery(mDbAdapter, query, values, queryBuilder, null);
    }

    /**
     * Adds the inclusive till-date filter after the car and from-date ones. Unlike the basic part,
     * this dereferences query straight away, so callers pass a non-null ItemsQuery.
     */
    public static void addRefuelItemsQuery(MyCarDbAdapter mDbAdapter, ItemsQuery query, List<String> values, StringBuilder queryBuilder, String prefix) {
        addBasicRefuelItemsQuery(mDbAdapter, query, values, queryBuilder, prefix);
        if(query.getTillDate() != null) {
            queryBuilder.append(" AND ");
            if(prefix != null) {
            	queryBuilder.append(prefix).append('.');
            }
            queryBuilder.append("refuelDate<=?");
            values.add(query.getDBTillDate());
        }
	}
    
    /**
     * Clears parent_id on rows whose parent refuel no longer exists, so no row keeps pointing at a
     * removed parent.
     */
    public static void cleanRefuelParentOrphans(MyCarDbAdapter mDbAdapter) {
    	String sqlQuery = "update items set parent_id=0 where parent_id>0 AND parent_id not in (select _id from items)";
    	mDbAdapter.getMDb().execSQL(sqlQuery);
    }
    
    /**
     * Recomputes the efficiency fields of the refuels of bi-fuel cars. Their parent links are
     * cleared first and rebuilt as each refuel is recomputed in date order. Following refuels are
     * not chained (skipNextRefuels is true) because the loop reaches each of them anyway. Odometer
     * exceptions from one refuel are dropped so the pass goes on.
     */
    public static void computeAllDualFuelCarsComputedFields(MyCarDbAdapter mDbAdapter) {
    	Cursor refuelItemsCursor = null;
    	
    	try {
    		// No bi-fuel cars means nothing to do, and parent ids are left untouched.
    		List<String> carNames = CarDao.getAllBiFuelCarsList(mDbAdapter);
    		if(carNames == null || carNames.isEmpty()) {
    			return;
    		}
    		
    		resetParentIdBiFuelCars(mDbAdapter);
    		// Oldest first matters: a partial refuel's chain stops at a previous partial that
    		// already has an efficiency quantity, so earlier refuels must be done before later
    		// ones read them.
    		refuelItemsCursor = getAllRefuels(mDbAdapter, carNames, true);
    		
    		while(refuelItemsCursor.moveToNext()) {
    			RefuelItemVO refuel = RefuelDao.parseCursor(mDbAdapter, refuelItemsCursor);
    			try {
        			RefuelDao.manageComputedFieldsRefuel(mDbAdapter, refuel, true);
    			}
    			catch(OdometerHigherThanLastRefuelException e) {
    				// Swallow exception
    			}
    			catch(OdometerLowerThanNextRefuelException e) {
    				// Swallow exception
    			}
    		}
    	}
    	finally {
    		if(refuelItemsCursor != null) {
    			refuelItemsCursor.close();
    		}
    	}
    }
    
	/**
	 * Full recompute of all refuels with a writable adapter of its own. The listener is off during
	 * the run, and the finally block closes the adapter, turns the listener back on and sends one
	 * general refuel change with ids 0 and 0. It returns how many refuels were recomputed without
	 * an exception, after logging and reporting the elapsed time.
	 */
	public static int computeAllRefuelsComputedFields(Context ctx, Handler handler) {
		long startTime = System.currentTimeMillis();
		int refuelCount = 0;
		MyCarDbAdapter mDbAdapter = new MyCarDbAdapter(ctx);
		
		try {
			// Disable the change listener while computing
			MyCarDbAdapter.setDataChangeListenerEnabled(false);
			mDbAdapter.openWriteable(); 
			refuelCount = computeAllRefuelsComputedFields(mDbAdapter, null, handler);
		}
		finally {
			mDbAdapter.close();
			MyCarDbAdapter.setDataChangeListenerEnabled(true);
			MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(0, 0));
		}
		
    	long totalTime = System.currentTimeMillis() - startTime;
		Log.i(TAG, "Time to compute all fuel efficiency:" + totalTime + " ms, refuels count=" + refuelCount);
		MyCarTracker.getInstance().sendTiming("ComputeAllFuelEfficiency", totalTime, "Refuel", Long.toString(refuelCount));
    	return refuelCount;
	}

    /**
     * Recomputes the refuels of the given cars, or of all cars when carNames is null or empty, in
     * date order, one at a time with skipNextRefuels true. Each row posts message 701 with value 1
     * to the handler whether or not it succeeded. Failed rows are skipped and not counted in the
     * returned total.
     */
    public static int computeAllRefuelsComputedFields(MyCarDbAdapter mDbAdapter, List<String> carNames, Handler handler) {
    	Cursor refuelItemsCursor = null;
    	int refuelCount = 0;
    	
    	// Clears parent_id on all rows; the loop sets it again on children as each chain head is
    	// recomputed.
    	resetParentId(mDbAdapter);
    	try {
    		// Oldest first, for the same reason as in computeAllDualFuelCarsComputedFields: later
    		// partial refuels read the computed quantity of earlier ones.
    		refuelItemsCursor = getAllRefuelsShort(mDbAdapter, carNames, true);
    		
    		while(refuelItemsCursor.moveToNext()) {
    			RefuelItemShortVO refuel = RefuelDao.parseShortCursor(refuelItemsCursor);
    			try {
        			RefuelDao.manageComputedFieldsRefuel(mDbAdapter, refuel, true);
        			++refuelCount;
    			}
    			catch(MyCarsException e) {
    				// Swallow exception
    			}
    			if(handler != null) {
    				MessageHandlerUtil.pushMessage(handler, Integer.valueOf(1), 701);
    			}
    		}
    	}
    	finally {
    		if(refuelItemsCursor != null) {
    			refuelItemsCursor.close();
    		}
    	}
        
        return refuelCount;
    }
    
    /**
     * Finds the first full refuel among the refuels the adapter reports for the car and recomputes
     * it, together with the refuels after it (skipNextRefuels is false). Non-full entries before
     * it are passed over, and a null or empty list returns at once.
     */
    public static void computeFirstFullRefuelComputedFields(MyCarDbAdapter mDbAdapter, String carName) {
    	List<RefuelDistanceVO> distances = mDbAdapter.getRefuelFirstDistanceByCar(carName);
    	if(distances == null || distances.isEmpty()) {
    		return;
    	}
    	
    	for(RefuelDistanceVO vo : distances) {
    		RefuelItemVO refuel = RefuelDao.getRefuel(mDbAdapter, vo.getId());
    		
    		if(RefuelTypeE.FULL.equals(refuel.getRefuelTypeValueE())) {
    			try {
            		
            		// MyCarsException errors are dropped, so the caller gets no signal that a
            		// recompute failed.
            		RefuelDao.manageComputedFieldsRefuel(mDbAdapter, refuel, false);    				
    			}
    			catch(MyCarsException e) {
    				// Swallow exception
    			}
    			
    			// Only the first full entry is handled; the rest of the list is ignored.
    			return;
    		}
    	}
    }
    
    /**
     * Recompute the fuel efficiency of the refuels following the refuel passed.
     * @param mDbAdapter
     * @param refuel The refuel after which the next refuels are recomputed.
     * @throws OdometerLowerThanNextRefuelException id the distance is higher (trip mode) or lower than the next refuel.
     * @throws OdometerHigherThanLastRefuelException if the distance is lower (trip mode) or higher than the previous refuel.
     */
    private static void computeNextRefuelComputedFields(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel, boolean fullTank) throws OdometerLowerThanNextRefuelException, OdometerHigherThanLastRefuelException {
    	// Loads the car's refuels after the reference date, oldest first, and recomputes the first
    	// one that qualifies for efficiency. Later ones are reached only while the recomputed
    	// refuel is a partial that still could not be used, because its zero quantity lets the
    	// next partial's chain run through it.
    	Cursor nextRefuelCursor = null;
    	
    	try {
    		nextRefuelCursor = getAllRefuelsFromDate(mDbAdapter, refuel.getRefuelDate(), refuel.getCarName(), true, 0);
    		
    		// No later refuels means nothing to recompute.
    		if(nextRefuelCursor == null || nextRefuelCursor.getCount() <= 0) {
    			return;
    		}
    		
    		// Whether the reference refuel itself qualifies; with a non-full initial tank, a
    		// following refuel is recomputed only when this is true.
    		boolean prevalidRefuel = isRefuelOkForEfficiency(refuel);
    		
    		while(nextRefuelCursor.moveToNext()) {
    			RefuelItemVO nextRefuel = RefuelDao.parseCursor(mDbAdapter, nextRefuelCursor);
    			// Refuels that cannot carry efficiency, by type or for lack of quantity, are
    			// passed over and left untouched.
    			if(isRefuelOkForEfficiency(nextRefuel)) {
    				// If this is not the fist full refuel, check if tank init is full
    				// or the previous refuel was valid for efficiency
        			if(!fullTank && (!prevalidRefuel || isFirstFullRefuel(mDbAdapter, nextRefuel))) {
        				// The following refuel keeps its stored values, and the walk ends without
        				// any recompute.
        				return;
        			}
        			
        			// A null start date: on this path previous refuels are not bounded by the
        			// first full refuel date.
        			boolean missedPartialRefuel = computeRefuelFuelEfficiencyAble(mDbAdapter, nextRefuel, null);
        			boolean nextRefuelIsPartial = nextRefuel.getRefuelTypeValueE().equals(RefuelTypeE.PARTIAL);

        			// Example: partial P1 is recomputed and stays missed, storing quantity 0; the
        			// next qualifying partial P2 can now chain through P1, so the loop goes on to
        			// recompute it.
        			if(missedPartialRefuel && nextRefuelIsPartial) {
        				continue;
        			}
        			
        			// Any other outcome ends the walk after a single recomputed refuel.
        			return;
    			}
    		}
    	}
    	finally {
    		// The cursor is closed even when a recompute throws an odometer exception.
    		if(nextRefuelCursor != null) {
    			nextRefuelCursor.close();
    		}
    	}
    }
    
    /**
     * Check if a refuel is ready for compute efficiency and do the compute process
     * @return true if the refuel would have been OK for fuel efficiency except by the partial
     * refuel functionality, therefore next refuels must be recomputed.
     * @throws OdometerHigherThanLastRefuelException 
     * @throws OdometerLowerThanNextRefuelException 
     */
    private static boolean computeRefuelFuelEfficiencyAble(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel, String fullTankDate) throws OdometerLowerThanNextRefuelException, OdometerHigherThanLastRefuelException {
		// Efficiency is quantity*100/distance over this refuel plus the previous refuels that make
		// up its tank. Previous refuels are read nearest first, strictly after fullTankDate when
		// one is given, adding distance and, for the same fuel type, quantity. Refuels that join
		// the sum get this refuel as parent. Results and links are written to the database; the
		// return value is the missed-partial flag.
		double tankSize;
		double fuelEfficiency = 0;
		double computedDistance;
		double computedQuantity;
		boolean useFullTank = true;
		boolean refuelIsPartial;
		boolean missedPartialRefuel = false;
		Cursor previousRefuelsCursor = null;
		List<RefuelItemShortVO> childRefuels = new ArrayList<RefuelItemShortVO>();
		
		// A refuel that does not qualify is left as stored and reports no missed partial.
		if(!isRefuelOkForEfficiency(refuel)) {
	    	return missedPartialRefuel;
		}
		
    	// A tank size of 0 means none is recorded for the car, which rules out partial refuels
    	// below.
    	tankSize = CarDao.getCarPrimaryTankSize(mDbAdapter, refuel.getCarName());
    	computedDistance = refuel.getDistanceDb();
    	// The starting quantity comes from RefuelCompute using the tank size, not simply the
    	// refuel's own quantity.
    	computedQuantity = RefuelCompute.getTotalQuantityUsedDb(tankSize, refuel);
    	refuelIsPartial = refuel.getRefuelTypeValueE().equals(RefuelTypeE.PARTIAL);
    	
    	if(refuelIsPartial) {
    		if(tankSize == 0.0) {
    			// Without tank size a partial refuel can't be used for efficiency
    			missedPartialRefuel = true;
    			// The walk is skipped, and the result below ends up as zero distance, quantity and
    			// efficiency.
    			useFullTank = false;
    		}
    		else {
    			// If the refuel is partial then check if partial refuel can use fuel efficiency.
    			useFullTank = !isEnoughPartialQuantityOkfForFueEfficiency(refuel.getQuantityDb(), tankSize);
    		}
    	}
    	
    	// Full refuels always walk back. A partial walks back only when its quantity is below the
    	// threshold, e.g. 30 against 40 from a factor of 0.8 and a tank of 50. A partial at or
    	// above it uses only its own distance and quantity.
    	if(useFullTank) {
    		// A partial refuel stays missed until enough previous quantity is found.
    		if(refuelIsPartial) {
    			missedPartialRefuel = true;
    		}
    		
    		try {
    			// Which fuel types these previous refuels include depends on the dual-fuel
    			// preference (see getPreviousRefuels); the cursor can be null when car name or
    			// date is missing.
    			previousRefuelsCursor = getPreviousRefuels(mDbAdapter,refuel,fullTankDate);
        		if(previousRefuelsCursor != null && previousRefuelsCursor.getCount() > 0) {
        			
        			while(previousRefuelsCursor.moveToNext()) {
        				RefuelItemShortVO previousRefuel = parseShortCursor(previousRefuelsCursor);

        				// If it's a missed partial refuel do not compute distance 
        				// for gasoline because logic gasoline not filled.
        				if(RefuelTypeE.MISSED_PARTIAL.equals(previousRefuel.getRefuelTypeValueE())) {
        					// A missed-partial refuel in the way leaves the fuel in between
        					// unknown, so the result is zeroed below.
        					missedPartialRefuel = true;
            				break;
        				}
        				
            			// A partial refuel only chains with previous partial refuels
            			// not yet used for efficiency.
            			if(refuelIsPartial) {
            				// The chain ends at a previous refuel that is not partial, or at a
            				// partial whose own quantity was already computed and so belongs to
            				// its own result.
            				boolean chainEnds = !RefuelTypeE.PARTIAL.equals(previousRefuel.getRefuelTypeValueE()) 
            					|| previousRefuel.getFuelEfficiencyQuantityDb() > 0;
            				
            				if(chainEnds) {
                				break;
            				}
            			}
            			
            			// If the refuel type are different there is no incoherences 
            			// in calculations since the efficiency calculation ignore this refuels
            			if(!isSameFuelType(refuel, previousRefuel)) {
            				// A refuel of another fuel type adds its distance but not its
            				// quantity; e.g. 200 on this fuel after 300 on the other gives 500 for
            				// the same quantity.
            				computedDistance += previousRefuel.getDistanceDb();
            				continue;
            			}

            			// Check if neither quantity nor distance must be calculated for the refuel
            			if(!RefuelCompute.requirePreviousRefuel(previousRefuel)) {
            				// Stops at the first previous refuel for which
            				// RefuelCompute.requirePreviousRefuel is false; its distance is not
            				// added and it gets no parent link.
            				break;
            			}
            			
            			// The quantity is adjusted before the check below, so a previous refuel
            			// that ends the loop there still changes the total quantity.
            			computedQuantity = RefuelCompute.computeChildRefuelQuantity(tankSize, previousRefuel, refuel, computedQuantity);

            			// Stop when only the child refuel quantity is required.
            			boolean onlyQuantity = RefuelCompute.requireOnlyChildRefuelQuantity(refuel, previousRefuel);
            			if(onlyQuantity) {
            				// That previous refuel counts for quantity only: its distance and
            				// parent link are left out.
            				break;
            			}
            			
            			// Refuels reaching this point join the result: their distance is added and
            			// they are linked to this refuel after the loop.
            			computedDistance += previousRefuel.getDistanceDb();	
            			childRefuels.add(previousRefuel);

            			// A partial refuel is valid once enough quantity has been reached
            			if(refuelIsPartial && isEnoughPartialQuantityOkfForFueEfficiency(computedQuantity, tankSize)) {
            				// Enough quantity has been gathered, so the partial is usable after
            				// all and the walk stops.
            				missedPartialRefuel = false;
            				break;
            			}
            		}
        		}
    		}
    		finally {
    			if(previousRefuelsCursor != null) {
    				previousRefuelsCursor.close();
    			}
    		}
    	}
    	
    	// A missed partial also stores zero distance and quantity; its efficiency_quantity of 0
    	// lets the next partial's chain pass through it.
    	if(missedPartialRefuel) {
    		computedDistance = 0.0;
    		computedQuantity = 0.0;
    	}
    	else if(computedDistance > 0) {
    		fuelEfficiency = computedQuantity*100/computedDistance;
    	}
    	
    	// Update refuel instance data for computed fields
    	refuel.setFuelEfficiencyDb(fuelEfficiency);
    	refuel.setFuelEfficiencyDistDb(computedDistance);
    	refuel.setFuelEfficiencyQuantityDb(computedQuantity);
    	// Parent id 0 marks this refuel as a chain head; any earlier link to another parent is
    	// cleared.
    	refuel.setParentId(0);
        // Writes the four computed columns of this row and sends a refuel change.
        updateRefuelBasicComputedFields(mDbAdapter, refuel);
        
        // Update affected refuels with parent ID pointing to the current refuel
        for(RefuelItemShortVO childRefuel : childRefuels) {
        	// Each refuel that joined the chain now points at this one; getCompoundRefuel and the
        	// chain-head filters of the charts read these links.
        	updateRefuelBasicParentId(mDbAdapter, childRefuel.getId(), refuel.getId());
        }

        // True tells computeNextRefuelComputedFields that a partial could not be used, so the next
        // refuel may need recomputing.
        return missedPartialRefuel;
    }

    /**
     *
     * @param mDbAdapter
     * @param refuel
     * @param maxRefuelData
     * @throws OdometerHigherThanLastRefuelException if the distance is greater than the new refuel.
     */
	public static void convertOdometerToTrip(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel, RefuelItemShortVO maxRefuelData) throws OdometerHigherThanLastRefuelException {
        // Turns the refuel's odometer reading into the distance since the previous refuel and
        // stores it back in the VO. The start point is the accumulated mileage up to the previous
        // refuel's date, or the car's initial mileage when there is none. Example: start 12,000
        // and reading 12,450 give 450. A null refuel does nothing.
        if(refuel == null) {
        	return;
        }
        
        // Id of the refuel being edited, left out of the mileage sum; 0 leaves none out.
        long maxRefuelId = maxRefuelData!=null?maxRefuelData.getId():0;

        // Latest refuel of the car strictly before this one's date.
        RefuelItemShortVO previousRefuel = getPreviousRefuelShort(mDbAdapter, refuel.getCarName(), refuel.getRefuelDate());
        double previousDistance;
        if(previousRefuel == null) {
            // If it's the first refuel we retrieve the car init mileage.
            previousDistance = CarDao.getCarInitMileageUserNumber(mDbAdapter, refuel.getCarName());
        }
        else {
            previousDistance = getCarMileageUserUntilDate(mDbAdapter, refuel.getCarName(), previousRefuel.getRefuelDate(), maxRefuelId);
        }

        double currentDistance = refuel.getDistanceUserNumber();
        double newDistance = currentDistance - previousDistance;
        
        // compareDouble returning -1 means the reading is below the start point, which cannot
        // yield a positive trip.
        if(NumberUtils.compareDouble(currentDistance, previousDistance) == -1) {
        	throw new OdometerHigherThanLastRefuelException(refuel, previousRefuel, previousDistance);
        }
        
        refuel.setDistanceUser(newDistance);
	}

	/**
	 * Inverse of convertOdometerToTrip: adds the accumulated mileage up to this refuel's date to
	 * its trip distance, e.g. 12,000 + 450 = 12,450. With maxRefuelData, the sum leaves out that
	 * refuel's id.
	 */
	public static void convertTripToOdometer(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel, RefuelItemShortVO maxRefuelData) {
		double previousDistance;
        if(maxRefuelData != null) {
        	previousDistance = getCarMileageUserUntilDate(mDbAdapter, refuel.getCarName(), refuel.getRefuelDate(), maxRefuelData.getId());
        }
        else {
        	previousDistance = getCarMileageUserUntilDate(mDbAdapter, refuel.getCarName(), refuel.getRefuelDate());
        }
        
        refuel.setDistanceUser(previousDistance + refuel.getDistanceUserNumber());
	}

	/**
     * Insert a new refuel in the DB without a parent ID.
     * @param mDbAdapter
     * @param refuel
     * @param convertOdometerValues A boolean that indicates if the distance must be converted from other odometer distance or distance is the same
     * @return
     * @throws OdometerHigherThanLastRefuelException if the new ododometer is lower than the previous refuel odometer
     * @throws OdometerLowerThanNextRefuelException if the new odomter is in fact distance and is lowert than the next refuel
     * @throws DuplicateRefuelDateException if the car and date is duplicate
     */
    public static long createRefuel(MyCarDbAdapter mDbAdapter, RefuelItemVO refuel, boolean convertOdometerValues) throws OdometerHigherThanLastRefuelException, OdometerLowerThanNextRefuelException, DuplicateRefuelDateException {
		// Syncs the new refuel to the remote store by default.
		return createRefuel(mDbAdapter, refuel, convertOdometerValues, true);
	}

	/**
	 * Steps run in order: duplicate check on car, date and fuel type; optional odometer-to-trip
	 * conversion; in odometer mode, shortening the next refuel's distance; insert; computing this
	 * and the following refuels; notification; remote insert. The conversion comes first because
	 * the next-refuel adjustment subtracts the trip distance.
	 */
	public static long createRefuel(MyCarDbAdapter mDbAdapter, RefuelItemVO refuel, boolean convertOdometerValues, boolean syncRemote) 
			throws OdometerHigherThanLastRefuelException, OdometerLowerThanNextRefuelException, DuplicateRefuelDateException {
		if(refuelExists(mDbAdapter, refuel)) {
			// A second refuel with the same car, date and fuel type is rejected before anything is
			// written.
			throw new DuplicateRefuelDateException(refuel.getRefuelDateUser(), refuel.getCarName());
		}
		
		if(convertOdometerValues) {
	    	// From here on the VO holds a trip distance, and that is what the insert stores.
	    	convertOdometerToTrip(mDbAdapter, refuel, null);
		}
		
		// For odometer we must update next refuel odometer to keep the new distance.
    	if(PreferencesHelper.getInstance().getHolder().isOdometerDistance()) {
    		// Example: previous at 10,000, next stored as 600 (reaching 10,600), new refuel with
    		// trip 250 in between; the next becomes 600 - 250 = 350. Throws when the trip exceeds
    		// the next stored distance.
    		updateNextRefuelForOdometerMode(mDbAdapter, refuel, null);
    	}
		
        // Sets the new id on the VO, which the computation needs for its updates and parent links.
        long rowId = insertRefuelBasic(mDbAdapter, refuel);
        
        // Following refuels are not skipped, since the new row can change their chains.
        manageComputedFieldsRefuel(mDbAdapter, refuel, false);
        
        Log.i(TAG, "Refuel saved, id=" + rowId);
    	MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(refuel.getId(),0));

    	if(syncRemote) {
    		// Reached only when the local insert and computation did not throw.
    		RemoteDbHelper.getInstance().insert(EntityType.REFUEL, refuel);
    	}
    	
    	return rowId;
    }
    
    public static boolean deleteRefuel(MyCarDbAdapter mDbAdapter, long rowId) {
    	// Deletes with remote sync.
    	return deleteRefuel(mDbAdapter, rowId, true);
    }
    
	/**
	 * Deletes the refuel with the ID passed.
	 * 
     * @param mDbAdapter
	 * @return true if deleted, false otherwise 
	 */
	public static boolean deleteRefuel(MyCarDbAdapter mDbAdapter, long rowId, boolean syncRemote) {
    	// Loads the full row first; an unknown id gives null, and the delete below then returns
    	// false.
    	RefuelItemShortVO maxRefuel = getRefuel(mDbAdapter, rowId);
		return deleteRefuel(mDbAdapter, maxRefuel, syncRemote);
	}
    
	public static boolean deleteRefuel(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
		return deleteRefuel(mDbAdapter, refuel, true);
	}

	/**
	 * Deletes the refuel instance passed and recalculate the fuel efficiency data.
	 * @param refuel The instance to delete.
	 * @return true if deleted, false otherwise 
	 */
    public static boolean deleteRefuel(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel, boolean syncRemote) {
    	// Null means there is nothing to delete.
    	if(refuel == null) {
    		return false;
    	}
    	
    	String remoteKey = null;
    	
    	if(syncRemote && RemoteDbHelper.getInstance().isActive()) {
    		// Looked up only when syncing to an active remote store; the key is read before the
    		// local row is removed and is all the remote delete receives.
    		remoteKey = RemoteDbHelper.getRemoteKeyById(EntityType.REFUEL, refuel.getId());
    	}
    	
    	// Removes the row and its pictures; nothing else happens if no row matched.
    	boolean deleted = deleteRefuelBasic(mDbAdapter, refuel.getId());

    	if(deleted) {
    		// For odometer we must update next refuel odometer to compensate the deleted one.
        	if(PreferencesHelper.getInstance().getHolder().isOdometerDistance()) {
        		// Example: deleted trip 250 and next stored 350 give a next of 600, so the next
        		// refuel's odometer stays where it was.
        		updateNextRefuelForOdometerModeForDelete(mDbAdapter, refuel);
        	}
    		
    		// Must recompute next refuel
    		try {
    			// The deleted VO serves as the reference point; the refuels after its date are
    			// recomputed without it, since its row is gone.
    			computeNextRefuelComputedFields(mDbAdapter, refuel, CarDao.isTankInitFull(mDbAdapter, refuel.getCarName()));
    		}
    		catch(MyCarsException e) {
    			// Ignore exceptions since they can't occur on remove actions
    		}

    		// Refuels pointing to the deleted one as parent get no parent.
    		updateParentId(mDbAdapter, refuel.getId(), 0);
    		
    		if(syncRemote) {
        		// remoteKey is null here when the remote store was inactive at the lookup.
        		RemoteDbHelper.getInstance().delete(EntityType.REFUEL, remoteKey);
    		}
    		
    		Log.d(TAG, "Delete refuel with distance: "  + refuel.getDistanceUser());
    	}
    	
    	return deleted;
    }
    
	/**
	 * Deletes the DB for the refuel passed. It does not recalculate any computed fields. 
	 * @param rowId
	 * @return true if deleted, false otherwise 
	 */
	private static boolean deleteRefuelBasic(MyCarDbAdapter mDbAdapter, long rowId) {
		// The id goes into the where clause as text. Pictures are removed and a change is sent
		// only when a row was deleted; other rows' computed fields and parent links are left as
		// they are.
		boolean deleted = mDbAdapter.getMDb().delete("items", "_id=" + rowId, null) > 0;
		if(deleted) {
			PictureDao.deletePicturesByTarget(mDbAdapter, PictureTypeE.REFUEL, rowId);
			MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(rowId,0));
		}
		
		return deleted;
	}


	/**
	 * Runs a full-row query and parses only the first row; null when no row matches. The cursor is
	 * closed in all cases.
	 */
	private static RefuelItemVO executeRefuelItemQuery(MyCarDbAdapter mDbAdapter, String query, String[] parameters) {
		Cursor c = null;
		RefuelItemVO values = null;

		try {
			c = mDbAdapter.getMDb().rawQuery(query, parameters);
			if (c != null && c.moveToFirst()) {
				values = RefuelDao.parseCursor(mDbAdapter, c);
			}
		}
		finally {
			if (c != null)
				c.close();
		}

		return values;
	}
	
	/**
	 * Same as executeRefuelItemQuery, for short-column queries parsed by parseShortCursor.
	 */
	private static RefuelItemShortVO executeRefuelShortItemQuery(MyCarDbAdapter mDbAdapter, String query, String[] parameters) {
		Cursor c = null;
		RefuelItemShortVO values = null;

		try {
			c = mDbAdapter.getMDb().rawQuery(query, parameters);
			if (c != null && c.moveToFirst()) {
				values = RefuelDao.parseShortCursor(c);
			}
		}
		finally {
			if (c != null)
				c.close();
		}

		return values;
	}

    /**
     * Returns an open cursor of distinct date and distance pairs, in the shape
     * parseCarRefuelDistance reads; the caller must close it.
     */
    public static Cursor getAllCarRefuelsDistances(MyCarDbAdapter mDbAdapter, String carName, boolean ascending) {
		StringBuilder query = new StringBuilder(CAR_REFUELS_DATE_DISTANCE_QUERY);
		query.append(ascending?"ASC":"DESC");

		List<String> queryValues = new ArrayList<String>();

		queryValues.add(carName);
        return mDbAdapter.getMDb().rawQuery(query.toString(), queryValues.toArray(new String[queryValues.size()]));
    }
    
    /**
     * Rows whose parent_id is parentId, as an open cursor the caller closes.
     */
    private static Cursor getAllChildRefuels(MyCarDbAdapter mDbAdapter, long parentId, boolean descending) {
        String query = descending?CHILD_REFUELS_DESC:CHILD_REFUELS;
        return mDbAdapter.getMDb().rawQuery(query, new String[] { Long.toString(parentId) });
    }
    
    /**
     * Price rows for the price chart, skipping zero prices, filtered by car name and inclusive
     * dates from the query. Ordering by fuel type, octane id and date makes each fuel type and
     * subtype one date-ordered run. The caller closes the cursor.
     */
    public static Cursor getAllFuelPriceForFuelPriceChart(MyCarDbAdapter mDbAdapter, ItemsQuery query) {
		List<String> queryValues = new ArrayList<String>();
    	StringBuilder sqlQuery = new StringBuilder(REFUEL_PRICE_SELECT);
    	
        sqlQuery.append(" AND r.price>0");
        
        if(query.hasWhereClause()) {
            if(query.getCarName() != null) {
                sqlQuery.append(" AND ");
                sqlQuery.append(" c.name=?");
        		queryValues.add(query.getCarName());
            }
            if(query.getFromDate() != null) {
                sqlQuery.append(" AND ");
                sqlQuery.append(" r.refuelDate>=?");
        		queryValues.add(query.getDBFromDate());
            }
            if(query.getTillDate() != null) {
                sqlQuery.append(" AND ");
                sqlQuery.append(" r.refuelDate<=?");
        		queryValues.add(query.getDBTillDate());
            }
        }
        
        sqlQuery.append(" ORDER BY r.fuel_type2, r.octane_id,r.refuelDate");

        return mDbAdapter.getMDb().rawQuery(sqlQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
    }
    
    /**
     * Get all full refuels with valid distance and quantity for cars with tank size.
     * Order by car name, fuel type and refuel date.
     * @param mDbAdapter
     * @param query A query containing car name, from and till date parameters.
     * @return
     */
    public static Cursor getAllFullRefuelsForCarAutonomy(MyCarDbAdapter mDbAdapter, ItemsQuery query) {
    	StringBuilder sb = new StringBuilder();
    	
        sb.append(" AND r.refuel_type=0");
        sb.append(" AND r.distance>0");
        sb.append(" AND r.quantity>0");
        // Cars without a tank size in either tank are left out.
        sb.append(" AND (c.tank_size>0 OR c.tank_size_2>0)");
        
        // Short columns; refuels that head a chain of children are left out.
        return getAllRefuelsForCharts(mDbAdapter, query, sb.toString(), " ORDER BY c.name, r.fuel_type2, r.refuelDate", true, true, null);
    }

    /**
     * Get all full refuels with valid distance, quantity and efficiency.
     * Order by car name, fuel type and refuel date.
     * @param mDbAdapter
     * @param query A query containing car name, from and till date parameters.
     * @return
     */
    public static Cursor getAllFullRefuelsForFuelEfficiencyChart(MyCarDbAdapter mDbAdapter, ItemsQuery query) {
    	StringBuilder sb = new StringBuilder();
    	
        sb.append("AND r.refuel_type=0");
        sb.append(" AND r.distance>0");
        sb.append(" AND r.quantity>0");
        sb.append(" AND r.efficiency>0");
        // Chain heads stay in; their stored efficiency already covers the distance of their
        // children.
        return getAllRefuelsForCharts(mDbAdapter, query, sb.toString(), " ORDER BY c.name, r.fuel_type2, r.refuelDate", false, true, null);
    }
    
    /**
     * Distance chart rows with distance and quantity; partial refuels are kept unless the
     * discard-partial preference is on.
     */
    public static Cursor getAllFullRefuelsForRefuelDistanceChart(MyCarDbAdapter mDbAdapter, ItemsQuery query) {
    	StringBuilder sb = new StringBuilder();
    	boolean excludeChildren = false;
    	
		sb.append(" AND r.distance>0");
		sb.append(" AND r.quantity>0");

		boolean discardPartialRefuels = PreferencesHelper.getInstance().getHolder().isDiscardPartialRefuels();

		if(discardPartialRefuels) {
			// With that preference, only full refuels remain, and chain heads are left out too.
			sb.append(" AND r.refuel_type=").append(0);
			excludeChildren = true;
		}

    	return RefuelDao.getAllRefuelsForCharts(mDbAdapter, query, sb.toString(), " ORDER BY c.name, r.fuel_type2, r.refuelDate", excludeChildren, true, null);
    }

    /**
     * Get all refuels ordered by refuel date.
     * @return
     */
    public static Cursor getAllRefuels(MyCarDbAdapter mDbAdapter, boolean ascending) {
        // No car filter: refuels of all cars.
        return getAllRefuels(mDbAdapter, null, ascending);
    }
    
    /**
     * Full rows of the listed cars ordered by date, with one placeholder per name; e.g. ["A", "B"]
     * gives " AND c.name IN(?,?)" bound to A and B. A null or empty list means all cars. The
     * caller closes the cursor.
     */
    public static Cursor getAllRefuels(MyCarDbAdapter mDbAdapter, List<String> carNames, boolean ascending) {
    	StringBuilder sqlQuery = new StringBuilder();
    	List<String> queryValues = new ArrayList<String>();
    	
    	sqlQuery.append(RefuelDao.DEFAULT_REFUEL_SELECT);

    	if(carNames != null && !carNames.isEmpty()) {
    		sqlQuery.append(" AND c.name IN(");
    		boolean first = true;
    		
    		for(String carName: carNames) {
    			if(!first) {
    				sqlQuery.append(',');
    			}
    			// Use parameterized queries against SQL injection
    			sqlQuery.append("?");
    			queryValues.add(carName);
    			first = false;
    		}
    		
    		sqlQuery.append(")");
    	}
    	
    	sqlQuery.append(" ORDER BY r.refuelDate ").append(ascending?"ASC":"DESC");
    	
        return mDbAdapter.getMDb().rawQuery(sqlQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
    }    
    
    /**
     * Full columns and rows with a distance, ordered by car and date; a null hoursDistanceUnit
     * keeps every distance unit.
     */
    public static Cursor getAllRefuelsForCarOdometerChart(MyCarDbAdapter mDbAdapter, ItemsQuery query, Boolean hoursDistanceUnit) {
    	return getAllRefuelsForCharts(mDbAdapter, query, " AND r.distance>0", " ORDER BY c.name, r.refuelDate", false, 
    			DEFAULT_REFUEL_SELECT, hoursDistanceUnit);
    }
    
    /**
     * Builds chart queries in a fixed order: start projection, extra conditions, chain-head
     * exclusion, distance-unit filter, query filters with their bound values, then ORDER BY. query
     * must be non-null, and the bound values follow the placeholder order.
     */
    private static Cursor getAllRefuelsForCharts(MyCarDbAdapter mDbAdapter, ItemsQuery query, String baseQuery, String orderBy, 
    		boolean excludeParentRefuels, String startQuery, Boolean hoursDistanceUnit) {
		List<String> queryValues = new ArrayList<String>();
    	StringBuilder sqlQuery = new StringBuilder();
    	
    	sqlQuery.append(startQuery);
        
    	if(baseQuery != null) {
    		sqlQuery.append(baseQuery);
    	}
    	
    	if(excludeParentRefuels) {
    		// Leaves out any row whose id is the parent_id of some other refuel.
    		sqlQuery.append(" AND r._id NOT IN(select distinct parent_id from items where parent_id>0)");    		
    	}
    	
    	// True keeps cars whose distance_unit is not 3 or is null; false keeps only distance_unit
    	// 3.
    	if(hoursDistanceUnit != null) {
    		if(hoursDistanceUnit) {
    			sqlQuery.append(" AND exists(select 1 from cars where (c.distance_unit<>3 or c.distance_unit is null) AND _id=r.car_id)");
    		}
    		else { 
    			sqlQuery.append(" AND exists(select 1 from cars where distance_unit=3 AND _id=r.car_id)");
    		}
    	}
    	
        if(query.hasWhereClause()) {
            // The car filter here is by name, and both dates are inclusive.
            if(query.getCarName() != null) {
                sqlQuery.append(" AND ");
                sqlQuery.append(" c.name=?");
        		queryValues.add(query.getCarName());
            }
            if(query.getFromDate() != null) {
                sqlQuery.append(" AND ");
                sqlQuery.append(" r.refuelDate>=?");
        		queryValues.add(query.getDBFromDate());
            }
            if(query.getTillDate() != null) {
                sqlQuery.append(" AND ");
                sqlQuery.append(" r.refuelDate<=?");
        		queryValues.add(query.getDBTillDate());
            }
        }
        
        if(orderBy != null) {
        	sqlQuery.append(orderBy);
        }
        
        return mDbAdapter.getMDb().rawQuery(sqlQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
    }

	/**
	 * Chooses the short or full projection and delegates.
	 */
	private static Cursor getAllRefuelsForCharts(MyCarDbAdapter mDbAdapter, ItemsQuery query, String baseQuery, String orderBy, 
    		boolean excludeParentRefuels, boolean shortRefuels, Boolean hoursDistanceUnit) {
    	return getAllRefuelsForCharts(mDbAdapter, query, baseQuery, orderBy, excludeParentRefuels, 
    			shortRefuels?DEFAULT_SHORT_REFUEL_SELECT:DEFAULT_REFUEL_SELECT, hoursDistanceUnit);
    }
	
    /**
     * Cost per distance: full refuels with distance, quantity and price, full columns, chain heads
     * left out.
     */
    public static Cursor getAllRefuelsForCostPerDistanceOverTimeChart(MyCarDbAdapter mDbAdapter, ItemsQuery query, Boolean hoursDistanceUnit) {
    	StringBuilder sb = new StringBuilder();
    	
        sb.append("AND r.refuel_type=0"); // Only full for cost calculations
        sb.append(" AND r.distance>0");
        sb.append(" AND r.quantity>0");
        sb.append(" AND r.price>0");
        return getAllRefuelsForCharts(mDbAdapter, query, sb.toString(), " ORDER BY c.name, r.fuel_type2, r.refuelDate", true, false, hoursDistanceUnit);
    }
    
    /**
     * Monthly efficiency rows: full, non-child refuels with efficiency, filtered through
     * addRefuelItemsQuery with alias "r" (car by id, inclusive dates) and by unit. km mode keeps
     * units other than 3 or none; otherwise only unit 3 is kept.
     */
    public static Cursor getAllRefuelsForMonthlyFuelEfficiencyChart(MyCarDbAdapter mDbAdapter, ItemsQuery query, 
    		boolean useKmDistanceUnit) {
    	StringBuilder sqlQuery = new StringBuilder();
    	List<String> values = new ArrayList<String>();
    	
    	sqlQuery.append(DEFAULT_SHORT_REFUEL_SELECT_FULL_REFUEL);
    	addRefuelItemsQuery(mDbAdapter, query, values, sqlQuery, "r");
    	
    	sqlQuery.append(useKmDistanceUnit?" AND (c.distance_unit<>3 or c.distance_unit is null)":
    		" AND c.distance_unit=3");
    	sqlQuery.append(" GROUP BY r._id ");    	
    	sqlQuery.append(" ORDER BY c.name, r.fuel_type2, r.refuelDate");

    	return mDbAdapter.getMDb().rawQuery(sqlQuery.toString(), values.toArray(new String[values.size()]));
    }
    
    /**
     * Get all refuels of the car after the date passed, ordered by refuel date.
     * @param limit Limit the max results if greater than 0.
     */
    private static Cursor getAllRefuelsFromDate(MyCarDbAdapter mDbAdapter, Date fromDate, String carName, boolean ascending, int limit) {
    	String query = null;
    	
    	if(!ascending) {
    		if(limit > 0) {
            	query = REFUEL_FROM_DATE_DESC_LIMIT;
    		}
    		else {
            	query = REFUEL_FROM_DATE_DESC;
    		}
    	}
    	else {
    		if(limit > 0) {
        		query = REFUEL_FROM_DATE_ASC_LIMIT;
    		}
    		else {
    			query = REFUEL_FROM_DATE_ASC;
    		}
    	}

    	if(limit > 0) {
        	// e.g. a limit of 5 gives "... ORDER BY r.refuelDate ASC  LIMIT 5".
        	query += limit;
    	}
    	
		String formattedFromDate = DateUtils.formatDBDate(fromDate);
		
        return mDbAdapter.getMDb().rawQuery(query, new String [] { carName, formattedFromDate});
    }

    /**
     * Short-column version of getAllRefuels, with the same IN-list building.
     */
    private static Cursor getAllRefuelsShort(MyCarDbAdapter mDbAdapter, List<String> carNames, boolean ascending) {
    	StringBuilder sqlQuery = new StringBuilder();
    	List<String> queryValues = new ArrayList<String>();
    	
    	sqlQuery.append(RefuelDao.DEFAULT_SHORT_REFUEL_SELECT);

    	if(carNames != null && !carNames.isEmpty()) {
    		sqlQuery.append(" AND c.name IN(");
    		boolean first = true;
    		
    		for(String carName: carNames) {
    			if(!first) {
    				sqlQuery.append(',');
    			}
    			// Use parameterized queries against SQL injection
    			sqlQuery.append("?");
    			queryValues.add(carName);
    			first = false;
    		}
    		
    		sqlQuery.append(")");
    	}
    	
    	sqlQuery.append(" ORDER BY r.refuelDate ").append(ascending?"ASC":"DESC");
    	
        return mDbAdapter.getMDb().rawQuery(sqlQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
    }
    
    /**
     * Get all refuels between the specified dates, ordered by refuel_date and filtered by the car name.
     *
     * @param startDate Could be null. Getting the most recent data after a date.
     * @param excludeRefuelId A refuel id to exclude. This is used to exclude the currently edited refuel.
     * @param limit Limit the max results.
     */
    private static Cursor getAllRefuelsShortBetweenDate(MyCarDbAdapter mDbAdapter, String startDate, String endDate, 
    		String carName, boolean descending, long excludeRefuelId, int limit) {
    	// Without a start date this falls back to the till-date query, passing on the excluded id
    	// and limit.
    	if(startDate == null) {
    		return getAllRefuelsShortTillDate(mDbAdapter, endDate, carName, descending, excludeRefuelId, limit);
    	}
    	
    	String query = null;
    	
		if(descending) {
    		if(limit > 0) {
            	query = REFUEL_SHORT_BETWEEN_DATE_DESC_LIMIT;
    		}
    		else {
            	query = REFUEL_SHORT_BETWEEN_DATE_DESC;
    		}
    	}
    	else {
    		if(limit > 0) {
        		query = REFUEL_SHORT_BETWEEN_DATE_ASC_LIMIT;
    		}
    		else {
    			query = REFUEL_SHORT_BETWEEN_DATE_ASC;
    		}
    	}

    	if(limit > 0) {
        	// A limit of 0 or less, including the -1 from getPreviousRefuels, adds no LIMIT.
        	query += limit;
    	}
    	
        return mDbAdapter.getMDb().rawQuery(query, 
        		new String [] { carName, startDate, endDate, Long.toString(excludeRefuelId) });
    }

    private static Cursor getAllRefuelsShortSameFuelTypeBetweenDates(MyCarDbAdapter mDbAdapter, String startDate,
    		String endDate, FuelTypeE fuelType, String carName, boolean descending, long excludeRefuelId) {
    	String query = null;
    	// A null fuel type falls back to the petrol value.
    	int fuelTypeInt = FuelTypeE.PETROL.getValue();
    	
    	if(fuelType != null) {
    		fuelTypeInt = fuelType.getValue();
    	}
    	
    	// Till-date form, bound in its own parameter order.
    	if(startDate == null) {
    		if(descending) {
    			query = REFUEL_SHORT_SAME_FUELTYPE_TILL_DATE_DESC;
    		}
    		else {
    			query = REFUEL_SHORT_SAME_FUELTYPE_TILL_DATE;
    		}
    		
            return mDbAdapter.getMDb().rawQuery(query, 
                    new String [] { carName, endDate, Long.toString(excludeRefuelId), Integer.toString(fuelTypeInt) });
    	}
    	
    	if(descending) {
    		query = REFUEL_SHORT_SAME_FUELTYPE_BETWEEN_DATES_DESC;
    	}
    	else {
    		query = REFUEL_SHORT_SAME_FUELTYPE_BETWEEN_DATES;
    	}
    	
        return mDbAdapter.getMDb().rawQuery(query, 
    		new String [] { carName, startDate, endDate, Long.toString(excludeRefuelId), Integer.toString(fuelTypeInt) });
    }
    
    /**
     * Get all refuels until a certain date, ordered by refuel_date and filtered by the car name.
     * @param maxRefuelId If this refuel id is passed (it's the current record being edited at the editor for example) then this
     * refuel id is excluded from the refuels.
     * @param limit Limit the max results.
     */
    private static Cursor getAllRefuelsShortTillDate(MyCarDbAdapter mDbAdapter, String endDate, String carName, boolean descending, long maxRefuelId, int limit) {
    	// Returns null when the car name or end date is missing; callers check for it.
    	if(carName != null && endDate != null) {
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append(REFUEL_SHORT_TILL_DATE);
    		// Direction first, then the optional LIMIT, after the ORDER BY column that ends the
    		// constant.
    		sb.append(descending?DESC:ASC);

    		if(limit > 0) {
    			sb.append(LIMIT);
    			sb.append(limit);
    		}
    		
            return mDbAdapter.getMDb().rawQuery(sb.toString(), 
            		new String[] {carName, endDate, Long.toString(maxRefuelId)});
    	} 
    	
    	return null;
    }

    /**
     * Get all refuels until a certain date, ordered by refuel_date and filtered by the car name.
     * @param maxRefuelId If this refuel id is passed (it's the current record being edited at the editor for example) then this
     * refuel id is excluded from the refuels.
     */
    private static Cursor getAllRefuelsTillDate(MyCarDbAdapter mDbAdapter, String endDate, String carName, boolean descending, long maxRefuelId, int limit) {
    	// Same as getAllRefuelsShortTillDate, with full columns for parseCursor.
    	if(carName != null && endDate != null) {
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append(REFUEL_TILL_DATE);
    		sb.append(descending?DESC:ASC);
    		
    		if(limit > 0) {
    			sb.append(LIMIT);
    			sb.append(limit);
    		}
    		
            return mDbAdapter.getMDb().rawQuery(sb.toString(), 
            		new String[] {carName, endDate, Long.toString(maxRefuelId)});
    	} 
    	
    	return null;
    }
    
    /**
     * Weighted average: total efficiency_quantity*100 / total efficiency_dist over the matching
     * rows. Example: 40 over 500 and 30 over 250 give 70*100/750 = 9.33, not the mean 10 of 8 and
     * 12. It returns 0 when the distance total is 0. Rows count when they have an efficiency or a
     * parent.
     */
    private static double getAvgFuelEfficiency(MyCarDbAdapter mDbAdapter, ItemsQuery query, FuelTypeE[] fuelTypes, boolean useHours) {
    	double totalQuantity = 0;
    	double totalDistance = 0;
    	double returnValue = 0;
    	Cursor c = null;
    	StringBuilder sqlQuery = new StringBuilder();
    	List<String> queryValues = new ArrayList<String>();
    	
        sqlQuery.append("SELECT SUM(i.efficiency_quantity),SUM(i.efficiency_dist)");
        sqlQuery.append("FROM items i join cars c on c._id=i.car_id ");
    	sqlQuery.append("WHERE (efficiency>0 OR parent_id>0) AND fuel_type2 IN(");
    	for(int ix=0; ix<fuelTypes.length;++ix) {
    		if(ix > 0) {
    			sqlQuery.append(',');
    		}
    		// Fuel type values are written into the SQL as integers, not bound.
    		sqlQuery.append(fuelTypes[ix].getValue());
    	}
    	sqlQuery.append(')');
    	
        addRefuelItemsQuery(mDbAdapter, query, queryValues, sqlQuery, "i");

        // True keeps unit 3 only; false keeps other units or none.
        sqlQuery.append(useHours?" AND c.distance_unit=3":
    		" AND (c.distance_unit<>3 or c.distance_unit is null)");
        
        try {
            c = mDbAdapter.getMDb().rawQuery(sqlQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
            if(c != null && c.moveToNext()) {
            	totalQuantity = c.getDouble(0);
            	totalDistance = c.getDouble(1);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        
        if(totalDistance>0) {
        	returnValue = totalQuantity*100/totalDistance;
        }
        return returnValue;
    }

    /**
     * @param carId Car ID. If 0 or lower then the option is ignored.
     * @param count Number of best refuels.
     */
    public static List<CompoundRefuel> getBestCompoundRefuels(MyCarDbAdapter mDbAdapter, long carId, int count, FuelTypeE fuelType) {
        // Best means lowest stored efficiency first, as getCompoundRefuels sorts ascending.
        return getCompoundRefuels(mDbAdapter, carId, count, true, fuelType);
    }
    
	/**
	 * Average fuel efficiency for the car passed.
	 */
	public static double getCarFuelEfficiency(MyCarDbAdapter mDbAdapter, CarStatsVO car, FuelTypeE[] fuelTypes) {
		// Returns the weighted average from getFuelEfficiencyStats.
		StatsStatisticsVO statsVOs = getFuelEfficiencyStats(mDbAdapter, car, fuelTypes);
		
		return statsVOs.avg;
	}

    /**
     * Return the total distance from the begin to the maxDate. 
     * @return The distance in DB format.
     */
    public static double getCarMileageDbUntilDate(MyCarDbAdapter mDbAdapter, String carName, Date maxDate) {
    	// The result is in DB units, and no refuel is excluded.
    	return mDbAdapter.getTotalMileageDbUntilDate(carName, maxDate);
    }
    
    /**
     * @param maxDate The maximum date, in DB format, to search for the accumulated mileage.
     */
    public static double getCarMileageUserUntilDate(MyCarDbAdapter mDbAdapter, String carName, String maxDate) {
    	// Parses the DB date string; no refuel is excluded.
    	return getCarMileageUserUntilDate(mDbAdapter, carName, DateUtils.parseDBDate(maxDate), 0);
    }

    public static double getCarMileageUserUntilDate(MyCarDbAdapter mDbAdapter, String carName, Date maxDate) {
        return getCarMileageUserUntilDate(mDbAdapter, carName, maxDate, 0);
    }
    
	private static double getCarMileageUserUntilDate(MyCarDbAdapter mDbAdapter, String carName, Date maxDate, long maxRefuelId) {
    	// maxRefuelId is left out of the sum, 0 for none.
    	return mDbAdapter.getTotalMileageUserNumberUntilDate(carName, maxDate, maxRefuelId);
	}
	
	private static CompoundRefuel getCompoundRefuel(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
		Cursor c = null;
		CompoundRefuel compound = null;
		
		// A null refuel gives no compound.
		if(refuel == null) {
			return null;
		}
		
		compound = new CompoundRefuel(refuel, mDbAdapter);
		
		try {
			// Newest first, so each child read is the refuel just before the previous step.
			c = getAllChildRefuels(mDbAdapter, refuel.getId(), true);
			if(c != null) {
				CompoundRefuel currentCompound = compound;
				
				while(c.moveToNext()) {
					RefuelItemVO partial = RefuelDao.parseCursor(mDbAdapter, c);
					// Links the current compound to the refuel before it, then continues from that
					// refuel.
					currentCompound.setPreviousRefuel(partial, mDbAdapter);
					currentCompound = new CompoundRefuel(partial, mDbAdapter);
					compound.addChildRefuel(currentCompound);
					// Stops at a child that has its own efficiency or refuel type value 2; that
					// child is still added to the compound.
					if(partial.getFuelEfficiencyDb()>0 || 2==partial.getRefuelTypeValue()) {
						break;
					}
					// Tracks the last child seen; its car name is used below when no previous
					// refuel exists.
					refuel = partial;
				}
			}
		}
		finally {
			if(c!=null) {
				c.close();
			}
		}
		
		// Set the previous refuel to the oldest compound refuel
		CompoundRefuel oldestPartial = compound.getOldestCompound();
		// The oldest compound gets its start from the refuel right before its date; with none, the
		// car's initial mileage is its start odometer.
		RefuelItemVO prev = getPreviousRefuel(mDbAdapter, oldestPartial.getCarName(), oldestPartial.getTillDate());
		if(prev == null) {
			double columnFromOdomoter = CarDao.getCarInitMileageUserNumber(mDbAdapter, refuel.getCarName());
			oldestPartial.setFromOdomoterDistanceUser(columnFromOdomoter);
		}
		else {
			oldestPartial.setPreviousRefuel(prev, mDbAdapter);
		}
		
		return compound;
	}
    
    /**
     * @param count Number of best or worst refuels.
     * @param carId Car ID. If 0 or lower then the option is ignored.
     * @param bestConsumption Indicates if there are best (true) or worst (false) consumption refuels.
     * @return
     */
    private static List<CompoundRefuel> getCompoundRefuels(MyCarDbAdapter mDbAdapter, long carId, int count, boolean bestConsumption, FuelTypeE fuelType) {
    	// Best picks ascend by efficiency, worst descend; count limits how many chains are built.
    	long startMs = System.currentTimeMillis();
        Cursor c = null;
        int counter = 0;
		List<CompoundRefuel> refuels = new ArrayList<CompoundRefuel>();
		
		try {
			StringBuilder query = new StringBuilder();
			List<String> queryValues = new ArrayList<String>();
			// Bound values follow placeholder order: fuel type, then car id when carId > 0, then
			// the global filter dates.
			queryValues.add(Integer.toString(fuelType.getValue()));
			if(carId>0) {
				query.append(COMPOUND_REFUELS);
				queryValues.add(Long.toString(carId));
			}
			else {
				query.append(COMPOUND_REFUELS_NO_CAR);
			}
			
			// Adding global filter
			StringBuilder globalWhereClause = new StringBuilder();
			// Global filter dates are inclusive, and each is added only when set.
			if(GlobalFilter.getInstance().getFromDate() != null) {
				globalWhereClause.append(" AND refuelDate>=?");
				queryValues.add(GlobalFilter.getInstance().getFromDateDB());
			}
			if(GlobalFilter.getInstance().getTillDate() != null) {
				globalWhereClause.append(" AND refuelDate<=?");
				queryValues.add(GlobalFilter.getInstance().getTillDateDB());
			}

			query.append(bestConsumption?" ASC ":" DESC ");
			
			// The %s slot gets the filter clause, or an empty string when no filter date is set.
			String queryStr = query.toString().replace("%s", globalWhereClause.toString());
			
			c = mDbAdapter.getMDb().rawQuery(queryStr, queryValues.toArray(new String[queryValues.size()]));
			if(c != null) {
				// counter is checked before reading, so at most count rows are used and count 0
				// reads none; each row costs further queries for its chain.
				while(counter++<count && c.moveToNext()) {
					refuels.add(getCompoundRefuel(mDbAdapter, getRefuelShort(mDbAdapter, c.getLong(0))));
				}
			}
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		
		long endTime = System.currentTimeMillis();
    	
    	// The load time is logged only in debug builds.
    	if(ApplicationUtils.isDebug()) {
        	Log.d(TAG, "Time to load compound refuels: " + (endTime - startMs) + " ms");
    	}
		
		return refuels;
    }
    
    /**
     * Get the date of the first full refuel for the car and fuel type of the refuel passed.
     * @return The date in DB format, or null if not found.
     */
    private static String getFirstFullRefuelDate(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
    	// Null when the car name is missing or the car has no full refuel of that fuel type.
    	if(refuel == null || StringUtils.isEmpty(refuel.getCarName())) {
    		return null;
    	}
    	
    	Cursor dateCursor = null;
    	
    	try {
    		dateCursor = mDbAdapter.getMDb().rawQuery(FIRST_FULL_REFUEL_DATE, 
    				new String[] { refuel.getCarName(), Integer.toString(refuel.getFuelType().getValue())});
    		
    		if(dateCursor != null && dateCursor.moveToNext()) {
    			return dateCursor.getString(0);
    		}
    	}
    	finally {
    		if(dateCursor != null) {
    			dateCursor.close();
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Efficiency per car and fuel type; AVG here is the plain mean of the stored efficiencies,
     * unlike the weighted average of getAvgFuelEfficiency. Each row is converted with its car's
     * own distance unit.
     */
    public static List<StatsByVehicleVO> getFuelEfficiencyByVehicle(MyCarDbAdapter mDbAdapter, ItemsQuery query) {
    	List<StatsByVehicleVO> result = new ArrayList<StatsByVehicleVO>();
    	List<String> queryValues = new ArrayList<String>();
    	StringBuilder searchQuery = new StringBuilder();
    	Cursor c = null;
    	
        searchQuery.append("SELECT c.name, c.distance_unit, AVG(i.efficiency), MIN(i.efficiency),MAX(i.efficiency), count(*), i.fuel_type2 ");
        searchQuery.append("FROM items i join cars c on c._id=i.car_id ");
        searchQuery.append("WHERE i.efficiency>0 ");
        
        addRefuelItemsQuery(mDbAdapter, query, queryValues, searchQuery, "i");
        
        searchQuery.append(" GROUP BY c.name, i.fuel_type2 ");
        
        try {
            c = mDbAdapter.getMDb().rawQuery(searchQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
            if(c != null) {
            	while(c.moveToNext()) {
            		StatsStatisticsVO stats = new StatsStatisticsVO(FieldType.FUEL_EFFICIENCY);
            		DistanceUnitE carDistanceUnit = DistanceUnitE.valueOf(c.getInt(1));
            		
            		stats.avg = ConverterUtils.getUserFuelEfficiency(c.getDouble(2), carDistanceUnit);
            		// When reversed, stored min and max are reported as min and max; otherwise the
            		// stored min is reported as max and the stored max as min.
            		if(PreferencesHelper.getInstance().getHolder().isFuelEfficiencyUnitReversed()) {
            			stats.min = ConverterUtils.getUserFuelEfficiency(c.getDouble(3), carDistanceUnit);
            			stats.max = ConverterUtils.getUserFuelEfficiency(c.getDouble(4), carDistanceUnit);
            		}
            		else {
            			stats.max = ConverterUtils.getUserFuelEfficiency(c.getDouble(3), carDistanceUnit);
            			stats.min = ConverterUtils.getUserFuelEfficiency(c.getDouble(4), carDistanceUnit);
            		}
            		stats.count = c.getInt(5);
            		
            		FuelTypeE fuelType = FuelTypeE.valueOf(c.getInt(6));
            		result.add(new StatsByVehicleVO(c.getString(0), carDistanceUnit, fuelType, stats));
            	}
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        
        return result;
    }
    
    public static Map<String, StatsStatisticsVO> getFuelEfficiencyStatsByDrivingStyle(MyCarDbAdapter mDbAdapter, 
    		ItemsQuery query, boolean useHourDistanceUnit, FuelTypeE fuelType) {
    	// Groups by the driving style enum joined through drive_type.
    	return getFuelEfficiencyStatsByQuery(mDbAdapter, query, useHourDistanceUnit, fuelType, "join enums e on e._id=i.drive_type ");
    }
    
    public static Map<String, StatsStatisticsVO> getFuelEfficiencyStatsByFuelSubType(MyCarDbAdapter mDbAdapter, 
    		ItemsQuery query, boolean useHourDistanceUnit, FuelTypeE fuelType) {
    	// Groups by the subtype enum joined through octane_id.
    	return getFuelEfficiencyStatsByQuery(mDbAdapter, query, useHourDistanceUnit, fuelType, "join enums e on e._id=i.octane_id ");
    }    
    
	/**
	 * Map keyed by enum code. The inner join drops refuels with no matching enum row, and GROUP BY
	 * gives each code a single entry.
	 */
	private static Map<String, StatsStatisticsVO> getFuelEfficiencyStatsByQuery(MyCarDbAdapter mDbAdapter, 
    		ItemsQuery query, boolean useHourDistanceUnit, FuelTypeE fuelType, String additionalJoin) {
    	Cursor c = null;
    	StringBuilder searchQuery = new StringBuilder();
    	List<String> queryValues = new ArrayList<String>();
    	Map<String, StatsStatisticsVO> result = new HashMap<String, StatsStatisticsVO>();
    	
        searchQuery.append("SELECT e.code, MIN(i.efficiency),MAX(i.efficiency),AVG(i.efficiency), count(*) ");
        searchQuery.append("FROM items i join cars c on c._id=i.car_id ");
        searchQuery.append(additionalJoin);
        searchQuery.append("WHERE i.efficiency>0 ");
        
        addRefuelItemsQuery(mDbAdapter, query, queryValues, searchQuery, "i");
        
        // The car's car_fuel_type is compared with the fuel type value as an integer.
        searchQuery.append(" AND c.car_fuel_type=").append(fuelType.getValue());
        
        searchQuery.append(useHourDistanceUnit?" AND c.distance_unit=3":
    		" AND (c.distance_unit<>3 or c.distance_unit is null)");

        searchQuery.append(" group by e.code");
        
        try {
            c = mDbAdapter.getMDb().rawQuery(searchQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
            while(c.moveToNext()) {
            	StatsStatisticsVO stats = new StatsStatisticsVO(FieldType.FUEL_EFFICIENCY);
            	result.put(c.getString(0), stats);
            	
            	stats.min = c.getDouble(1);
            	stats.max = c.getDouble(2);
            	stats.avg = c.getDouble(3);
            	stats.count = c.getInt(4);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        
		// Queries without hours are converted with DistanceUnitE.KMS.
		DistanceUnitE carDistanceUnit = useHourDistanceUnit?DistanceUnitE.HOURS:DistanceUnitE.KMS;

		for(StatsStatisticsVO value: result.values()) {
			value.avg = ConverterUtils.getUserFuelEfficiency(value.avg, carDistanceUnit);
			double min = value.min;
			double max = value.max;
			boolean isFuelEfficiencyUnitReversed = PreferencesHelper.getInstance().getHolder().isFuelEfficiencyUnitReversed();
			
			min = ConverterUtils.getUserFuelEfficiency(min, carDistanceUnit);
			
			if(isFuelEfficiencyUnitReversed) {
				value.min = min;
				value.max = ConverterUtils.getUserFuelEfficiency(max, carDistanceUnit);
			}
			else {
				// Not reversed: the stored min is reported as max and the stored max as min.
				value.max = min;
				value.min = ConverterUtils.getUserFuelEfficiency(max, carDistanceUnit);
			}
		}        
        
        return result;
    }
    
    public static Map<String, StatsStatisticsVO> getFuelEfficiencyStatsByRoadType(MyCarDbAdapter mDbAdapter, 
    		ItemsQuery query, boolean useHourDistanceUnit, FuelTypeE fuelType) {
    	// Groups by the road type enum joined through road_type.
    	return getFuelEfficiencyStatsByQuery(mDbAdapter, query, useHourDistanceUnit, fuelType, "join enums e on e._id=i.road_type ");
    }

    /**
     * Fuel efficiency statistics for the car and fuel types passed.
     */
    public static StatsStatisticsVO getFuelEfficiencyStats(MyCarDbAdapter mDbAdapter, CarStatsVO car, FuelTypeE[] fuelTypes) {
		// Only the car name filter; no dates.
		ItemsQuery query = new ItemsQuery(false);

		query.setCarName(car.getName());
        return getFuelEfficiencyStats(mDbAdapter, query, car.isHoursDistanceUnit(), fuelTypes);
    }
    
    public static StatsStatisticsVO getFuelEfficiencyStats(MyCarDbAdapter mDbAdapter, RefuelItemVO refuel) {
		ItemsQuery query = new ItemsQuery(false);

        query.setCarName(refuel.getCarName());

        // Looks up the car to choose the unit; the car must exist.
        return getFuelEfficiencyStats(mDbAdapter, query, 
        		CarDao.getCarByName(mDbAdapter, refuel.getCarName()).isHoursDistanceUnit(), refuel.getFuelType());
    }
    
    /**
     * Empty stats when no fuel type is given. Otherwise it runs min, max and count, then the
     * latest efficiency, then the weighted averages for the whole range and the last three months,
     * all with the same filters, and converts to user units.
     */
    public static StatsStatisticsVO getFuelEfficiencyStats(MyCarDbAdapter mDbAdapter, ItemsQuery query, boolean useHourDistanceUnit, FuelTypeE...fuelTypes) {
    	StatsStatisticsVO stats = new StatsStatisticsVO(FieldType.FUEL_EFFICIENCY); 
		
    	if(fuelTypes == null || fuelTypes.length == 0) {
    		return stats;
    	}
    	
		List<String> queryValues = new ArrayList<String>();
        Cursor statsCursor = null;
        StringBuilder searchQuery = new StringBuilder();
        double minValue = 0;
        double maxValue = 0;
        double lastValue = 0;
        double avgLast3MonthsValue = 0;
        int count = 0;
        double sumEfficiency = 0;
        
        searchQuery.append("SELECT MIN(i.efficiency),MAX(i.efficiency), count(*) ");
        searchQuery.append("FROM items i join cars c on c._id=i.car_id ");
    	searchQuery.append("WHERE i.efficiency>0 AND i.fuel_type2 IN(");
    	for(int ix=0; ix<fuelTypes.length;++ix) {
    		if(ix > 0) {
    			searchQuery.append(',');
    		}
    		searchQuery.append(fuelTypes[ix].getValue());
    	}
    	searchQuery.append(')');

    	addRefuelItemsQuery(mDbAdapter, query, queryValues, searchQuery, "i");
        
		if(useHourDistanceUnit) {
			searchQuery.append(" AND c.distance_unit=3");
		}
		else {
			searchQuery.append(" AND (c.distance_unit<>3 or c.distance_unit is null)");
		}

        try {
        	statsCursor = mDbAdapter.getMDb().rawQuery(searchQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
            if(statsCursor != null && statsCursor.moveToNext()) {
                minValue = statsCursor.getDouble(0);
            	maxValue = statsCursor.getDouble(1);
            	count = statsCursor.getInt(2);
            } else {
                // Sentinels for no row, reset to 0 further down.
                minValue = Double.MAX_VALUE;
                maxValue = Double.MIN_VALUE;
            }
        }
        finally {
            if (statsCursor != null) {
            	statsCursor.close();
            }
        }
        
        // The follow-up queries run only when the minimum is non-zero.
        if(0.0 != minValue) {
        	queryValues = new ArrayList<String>();
            statsCursor = null;
            searchQuery = new StringBuilder();

            searchQuery.append("SELECT i.efficiency ");
            searchQuery.append("FROM items i join cars c on c._id=i.car_id ");
        	searchQuery.append("WHERE i.efficiency>0 AND i.fuel_type2 IN(");
        	for(int ix=0; ix<fuelTypes.length;++ix) {
        		if(ix > 0) {
        			searchQuery.append(',');
        		}
        		searchQuery.append(fuelTypes[ix].getValue());
        	}
        	searchQuery.append(')');
        	
        	addRefuelItemsQuery(mDbAdapter, query, queryValues, searchQuery, "i");

        	searchQuery.append(useHourDistanceUnit?" AND c.distance_unit=3":
        		" AND (c.distance_unit<>3 or c.distance_unit is null)");
            // Latest refuel by date gives the last value.
            searchQuery.append(" ORDER BY refuelDate DESC LIMIT 1");
            
            try {
            	statsCursor = mDbAdapter.getMDb().rawQuery(searchQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
                if(statsCursor != null && statsCursor.moveToNext()) {
                	lastValue = statsCursor.getDouble(0);
                }
            }
            finally {
                if (statsCursor != null) {
                	statsCursor.close();
                }
            }
            
            // Holds the weighted average from getAvgFuelEfficiency.
            sumEfficiency = getAvgFuelEfficiency(mDbAdapter, query, fuelTypes, useHourDistanceUnit);
            avgLast3MonthsValue = getLast3MonthsFuelEfficiency(mDbAdapter, query, fuelTypes, useHourDistanceUnit);
        }

        // Sentinels left from a missing row become 0.
        if(minValue == Double.MAX_VALUE) {
        	minValue = 0;
        }
        if(Math.abs(maxValue - Double.MIN_VALUE) < 0.0000001) {
        	maxValue = 0;
        }
        
		DistanceUnitE carDistanceUnit = useHourDistanceUnit?DistanceUnitE.HOURS:DistanceUnitE.KMS;
		// Average, last-three-months and last values are converted to user units with the same
		// unit choice.
		stats.avg = ConverterUtils.getUserFuelEfficiency(sumEfficiency, carDistanceUnit);
		stats.avgLast3Months = ConverterUtils.getUserFuelEfficiency(avgLast3MonthsValue, carDistanceUnit);
		stats.last = ConverterUtils.getUserFuelEfficiency(lastValue, carDistanceUnit);
		stats.count = count;

		boolean isFuelEfficiencyUnitReversed = PreferencesHelper.getInstance().getHolder().isFuelEfficiencyUnitReversed();
		
		minValue = ConverterUtils.getUserFuelEfficiency(minValue, carDistanceUnit);
		
		// Same min/max swap as the other statistics when the unit is not reversed.
		if(isFuelEfficiencyUnitReversed) {
			stats.min = minValue;
			stats.max = ConverterUtils.getUserFuelEfficiency(maxValue, carDistanceUnit);			
		}
		else {
			stats.max = minValue;
			stats.min = ConverterUtils.getUserFuelEfficiency(maxValue, carDistanceUnit);			
		}        
    	
        return stats;
    }
    
    /**
     * @return Refuel quantity statistics in user units.
     */
    public static StatsStatisticsVO getFuelQuantityStats(MyCarDbAdapter mDbAdapter, ItemsQuery query, FuelTypeE[] fuelTypes) {
    	// Quantity statistics over items alone; the car filter runs on car_id and the results are
    	// converted to user quantity units.
    	StatsStatisticsVO stats = new StatsStatisticsVO(FieldType.QUANTITY); 
		
    	if(fuelTypes == null || fuelTypes.length == 0) {
    		return stats;
    	}
    	
		List<String> queryValues = new ArrayList<String>();
        Cursor c = null;
        StringBuilder searchQuery = new StringBuilder();
        
        // TOTAL returns 0.0 instead of NULL when no row matches.
        searchQuery.append("SELECT MIN(quantity),MAX(quantity),AVG(quantity),TOTAL(quantity),COUNT(*) ");
        searchQuery.append("FROM items ");
    	searchQuery.append("WHERE quantity>0 AND fuel_type2 IN(");
    	for(int ix=0; ix<fuelTypes.length;++ix) {
    		if(ix > 0) {
    			searchQuery.append(',');
    		}
    		searchQuery.append(fuelTypes[ix].getValue());
    	}
    	searchQuery.append(')');
    	
    	addRefuelItemsQuery(mDbAdapter, query, queryValues, searchQuery);
        
        try {
            c = mDbAdapter.getMDb().rawQuery(searchQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
            if(c != null && c.moveToNext()) {
                stats.min = ConverterUtils.getUserFuelQuantity(c.getDouble(0));
                stats.max = ConverterUtils.getUserFuelQuantity(c.getDouble(1));
                stats.avg = ConverterUtils.getUserFuelQuantity(c.getDouble(2));
                stats.total = ConverterUtils.getUserFuelQuantity(c.getDouble(3));
                stats.count = c.getInt(4);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        
        // The latest quantity is read only when the minimum is non-zero.
        if(0.0 != stats.min) {
        	queryValues = new ArrayList<String>();
            c = null;
            searchQuery = new StringBuilder();

            searchQuery.append("SELECT quantity ");
            searchQuery.append("FROM items ");
        	searchQuery.append("WHERE quantity>0 AND fuel_type2 IN(");
        	for(int ix=0; ix<fuelTypes.length;++ix) {
        		if(ix > 0) {
        			searchQuery.append(',');
        		}
        		searchQuery.append(fuelTypes[ix].getValue());
        	}
        	searchQuery.append(')');
        	
        	addRefuelItemsQuery(mDbAdapter, query, queryValues, searchQuery);

            searchQuery.append(" ORDER BY refuelDate DESC LIMIT 1");
            
            try {
                c = mDbAdapter.getMDb().rawQuery(searchQuery.toString(), queryValues.toArray(new String[queryValues.size()]));
                if(c != null && c.moveToNext()) {
                	stats.last = ConverterUtils.getUserFuelQuantity(c.getDouble(0));
                }
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Resets min or max to 0 when they still hold Double.MAX_VALUE or Double.MIN_VALUE.
        if(stats.min == Double.MAX_VALUE) {
        	stats.min = 0;
        }
        if(Math.abs(stats.max - Double.MIN_VALUE) < 0.0000001) {
        	stats.max = 0;
        }
        
        return stats;
    }
    
    private static double getLast3MonthsFuelEfficiency(MyCarDbAdapter mDbAdapter, ItemsQuery query, FuelTypeE[] fuelTypes, boolean useHourDistanceUnit) {
    	// Built from the caller's query and then narrowed with setLast3Months.
    	ItemsQuery q3Months = new ItemsQuery(query);
    	q3Months.setLast3Months();
    	
    	return getAvgFuelEfficiency(mDbAdapter, q3Months, fuelTypes, useHourDistanceUnit);
    }
    
    /**
     * Returns the latest user fuel price for the car and fuel types passed. The result is ready
     * to be displayed (it's already formatted).
     */
    public static String getLastRefuelUserPrice(MyCarDbAdapter mDbAdapter, String carName, FuelTypeE fuelType) throws SQLException {
        Cursor c = null;
        String value = null;
        
        try {
            // Binds the fuel type before the car name, matching LAST_REFUEL_PRICE.
            c = mDbAdapter.getMDb().rawQuery(LAST_REFUEL_PRICE, new String[] { fuelType.getValueAsString(), carName });
            if(c != null && c.moveToFirst()) {
                // Formatted for display; stays null when the car has no refuel of that fuel type.
                value = ConverterUtils.formatUserFuelPrice(ConverterUtils.getUserFuelPrice(c.getDouble(0)), false);
            }
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        
        return value;
    }
    
    /**
     * Get the refuels of the car at the first date after the refuel passed.
     * @param mDbAdapter
     * @param refuel
     * @return
     */
    private static List<RefuelItemShortVO> getNextRefuel(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
        // All refuels at the next date after the refuel; an empty list when there is none.
        Cursor c = null;
        List<RefuelItemShortVO> partials = new ArrayList<RefuelItemShortVO>();
        
        try {
        	c = mDbAdapter.getMDb().rawQuery(REFUEL_SHORT_NEXT_REFUEL, 
        		new String[] { refuel.getCarName(), refuel.getCarName(), refuel.getRefuelDateDB() });
        	
        	if(c != null) {
        		while(c.moveToNext()) {
        			RefuelItemShortVO partial = RefuelDao.parseShortCursor(c);
        			partials.add(partial);
        		}
        	}
        }
        finally {
            if (c != null) 
            {
                c.close();
            }
        }

        return partials;
    }

    /**
     * Get the refuel previous to the car and refuel date passed.
     * @param carName
     * @param refuelDate
     * @return The refuel if found, null in other case.
     */
    private static RefuelItemVO getPreviousRefuel(MyCarDbAdapter mDbAdapter, String carName, Date refuelDate) {
    	Cursor c = null;
    	
    	try {
    		// Descending with limit 1 gives the latest refuel strictly before the date; no id is
    		// excluded.
    		c = getAllRefuelsTillDate(mDbAdapter, DateUtils.formatDBDate(refuelDate), carName, true, 0, 1);
    		if(c!=null && c.moveToNext()) {
    			return RefuelDao.parseCursor(mDbAdapter, c);
    		}
    	}
    	finally {
    		if(c != null) {
    			c.close();
    		}
    	}
    	
    	
    	return null;
    }
    
    /**
     * Get the refuel previous to the car and refuel date passed.
     * @param carName
     * @param refuelDate
     * @return The refuel if found, null in other case.
     */
    private static RefuelItemShortVO getPreviousRefuelShort(MyCarDbAdapter mDbAdapter, String carName, Date refuelDate) {
    	Cursor c = null;
    	
    	try {
    		// Short-column form of getPreviousRefuel.
    		c = getAllRefuelsShortTillDate(mDbAdapter, DateUtils.formatDBDate(refuelDate), carName, true, 0, 1);
    		if(c!=null && c.moveToNext()) {
    			return RefuelDao.parseShortCursor(c);
    		}
    	}
    	finally {
    		if(c != null) {
    			c.close();
    		}
    	}
    	
    	
    	return null;
    }
    
	private static Cursor getPreviousRefuels(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuelShort, String startDate) {
		        	
        // Dual-fuel preference: separate usage looks only at the same fuel type, otherwise every
        // fuel type is a previous refuel.
        DualFuelFuelEfficiencyE dualFuelFuelEfficiencyOptions = PreferencesHelper.getInstance().
        	getHolder().getDualFuelFuelEfficiencyE();
        if(DualFuelFuelEfficiencyE.SEPARATE_FUEL_USAGE.equals(dualFuelFuelEfficiencyOptions)) {
    		// Newest first; a null startDate leaves the range unbounded below, and id 0 excludes
    		// nothing.
    		return getAllRefuelsShortSameFuelTypeBetweenDates(mDbAdapter, startDate, refuelShort.getRefuelDateDB(), 
    				refuelShort.getFuelType(), refuelShort.getCarName(), true, 0);
    	}
    	else {
    		// We consider both fuel types as similar ones
    		return getAllRefuelsShortBetweenDate(mDbAdapter, startDate, refuelShort.getRefuelDateDB(), 
    				refuelShort.getCarName(), true, 0, -1);
    	}
	}
    
    /**
     * @return RefuelItem instance, or null if not found.
     */
    public static RefuelItemVO getRefuel(MyCarDbAdapter mDbAdapter, long id) throws SQLException {
		// Null when no row has the id.
		return executeRefuelItemQuery(mDbAdapter, REFUEL_BY_ID, new String[] { Long.toString(id)});
    }
    
    /**
     * Gives the matching refuel with the BusinessKey
     * @param bk The refuel business key.
     * @return RefuelItem instance, or null if not found.
     */
    public static RefuelItemVO getRefuelByBK(MyCarDbAdapter mDbAdapter, RefuelItemBK bk) throws SQLException {
		// Null when no row matches car, date and fuel type.
		RefuelItemVO item = executeRefuelItemQuery(mDbAdapter, REFUEL_BY_BK, new String[] { bk.getCarName(), bk.getRefuelDateDB(), 
				bk.getFuelType().getValueAsString()});
        return item;
    }
    
    /**
     * @return The refuel if found, null otherwise.
     */
    public static RefuelItemVO getRefuelByDate(MyCarDbAdapter mDbAdapter, String date, String carName) throws SQLException {
        return executeRefuelItemQuery(mDbAdapter, REFUEL_BY_DATE_AND_CAR, new String[] { date, carName});
    }
    
	public static RefuelItemVO getRefuelByDate(MyCarDbAdapter mDbAdapter, String date, String carName, FuelTypeE fuelType) throws SQLException {
		return executeRefuelItemQuery(mDbAdapter, REFUEL_BY_DATE_AND_CAR_AND_FUEL_TYPE, new String[] { date, carName, fuelType.getValueAsString()});
    }

    /**
	 * Retrieves the number of Refuel records that match the optional fuel type and car name.
	 * 
	 * @param fuelType If null no filtering will be done in this field.
	 * @param carName If null no filtering will be done in this field.
	 */
    public static int getRefuelCount(MyCarDbAdapter mDbAdapter, FuelTypeE fuelType, String carName) throws SQLException {
        // A null fuel type or empty car name skips that filter, so passing both counts every
        // refuel.
        Cursor c = null;
        int returnValue = 0;
        StringBuilder query = new StringBuilder();
        List<String> queryValues = new ArrayList<String>();
    	
    	query.append("SELECT count(*) FROM items r, cars c");
        query.append(" WHERE r.car_id=c._id ");
        
        if(fuelType != null) {
        	query.append(" AND r.fuel_type2=?");
        	queryValues.add(Integer.toString(fuelType.getValue()));
        }
        
        if(!StringUtils.isEmpty(carName)) {
        	query.append(" AND c.name=?");
        	queryValues.add(carName);
        }
        
        try {
            c = mDbAdapter.getMDb().rawQuery(query.toString(), queryValues.toArray(new String[queryValues.size()]));
            if(c != null && c.moveToFirst()) {
                returnValue = c.getInt(0);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        
        return returnValue;
    }
    
    public static RefuelItemShortVO getRefuelShort(MyCarDbAdapter mDbAdapter, long id) throws SQLException {
    	// Short-column row by id, or null.
    	return executeRefuelShortItemQuery(mDbAdapter, REFUEL_SHORT_BY_ID, new String[] { Long.toString(id)});
    }
    
    /**
     * @param carId Car ID. If 0 or lower then the option is ignored.
     * @param count Number of worst refuels.
     * @return
     */
    public static List<CompoundRefuel> getWorstCompoundRefuels(MyCarDbAdapter mDbAdapter, long carId, int count, FuelTypeE fuelType) {
        // Worst means highest stored efficiency first.
        return getCompoundRefuels(mDbAdapter, carId, count, false, fuelType);
    }

    /**
     * Insert a new refuel DB row using the RefuelItemVO data.<br>
     * It does not compute any FuelEfficiency field. 
     * ID is filled
     * @return The new row ID.
     */
    private static long insertRefuelBasic(MyCarDbAdapter mDbAdapter, RefuelItemVO refuelItem) {
    	// Builds the row from the VO and inserts it without computing anything.
    	ContentValues values = new ContentValues();
    	
		values.put("_rkey",refuelItem.getRemoteKey());
		values.put("last_modified",refuelItem.getLastModified());
        if(refuelItem.getCarName() != null) {
        	// car_id is written only when a car name is set.
        	values.put("car_id", Long.valueOf(CarDao.getCarIdByName(mDbAdapter, refuelItem.getCarName())));
        }
    	values.put("refuelDate", refuelItem.getRefuelDateDB());
    	
        values.put("price", ConverterUtils.storePrice(refuelItem.getPriceUserNumber()));
        values.put("quantity", refuelItem.getQuantityDb());
        values.put("quantity_extra_info", refuelItem.getPartialQuantityExtraInfoDb());
        values.put("distance", refuelItem.getDistanceDb());
        
        values.put("quantity_2", refuelItem.getQuantity2Db());
        values.put("price_2", ConverterUtils.storePrice(refuelItem.getPrice2UserNumber()));
        
        values.put("note", refuelItem.getNote());
        values.put("refuel_type", Integer.valueOf(refuelItem.getRefuelTypeValue()));

        values.put("fuel_station", refuelItem.getFuelStation());
        // Always sets octane_id, with 0 when no subtype matches.
        addFuelSubTypeToQueryValues(mDbAdapter, refuelItem, values);
        
        // Computed fields start at zero; manageComputedFieldsRefuel fills them afterwards.
        values.put("efficiency", 0);
        values.put("efficiency_dist", 0);
        values.put("efficiency_quantity", 0);
        values.put("parent_id", 0);
        
        if(refuelItem.getFuelType() != null) {
        	values.put("fuel_type2", Integer.valueOf(refuelItem.getFuelType().getValue()));
        }
        
        // Enum codes are stored as enum row ids.
        values.put("drive_type", EnumDao.getEnumId(mDbAdapter, "DrivingStyle", 
        		refuelItem.getDrivingStyle()));

        values.put("road_type", EnumDao.getEnumId(mDbAdapter, "RoadType", 
        		refuelItem.getRoadType()));
        
        values.put("payment_method", EnumDao.getEnumId(mDbAdapter, "PaymentMethod", 
        		refuelItem.getPaymentMethod()));
        values.put("use_ac", refuelItem.isUseAC());
        values.put("use_trailer", refuelItem.isUseTrailer());
        values.put("avg_speed", refuelItem.getAvgSpeedDb());
        values.put("computer_fuel_efficiency", refuelItem.getComputerFuelEfficiencyDb());

        values.put("pos_curr", refuelItem.getCostAmount().getCurrency());
        values.put("pos_curr_rate", refuelItem.getCostAmount().getRateDefault());
        values.put("cost_pos_curr", refuelItem.getCostAmount().getValuePosCurrencyNumber());
        values.put("cost_def_curr", refuelItem.getCostAmount().getValueDefCurrencyNumber());

        // SQLiteDatabase.insert returns -1 on failure, and that value is set on the VO as well.
        long id = mDbAdapter.getMDb().insert("items", null, values);
        
        refuelItem.setId(id);
        
    	// Pictures are created after the id is known.
    	PictureHelper.createPictures(refuelItem, mDbAdapter);
        
        return id;
    }
	
	private static boolean isEnoughPartialQuantityOkfForFueEfficiency(double partialComputedQuantity, double tankSize) {
		// Threshold is factor times tank size, e.g. 0.8*50 = 40, so a partial of 40 or more is
		// enough.
		return partialComputedQuantity >= PreferencesHelper.getInstance().getHolder().getPartialEfficiencyTankSizeFactor()*tankSize;
	}

	/**
	 * Check if the refuel is on or before the first full refuel of its car and fuel type.
	 * 
	 * @param refuel The refuel to check.
	 * @return
	 */
	private static boolean isFirstFullRefuel(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
		// Compares DB date strings; false when the car has no full refuel of that fuel type.
		Cursor dateCursor = null;
		
		try {
			dateCursor = mDbAdapter.getMDb().rawQuery(FIRST_FULL_REFUEL_DATE, 
					new String[] { refuel.getCarName(),Integer.toString(refuel.getFuelType().getValue())});
			
			if(dateCursor != null && dateCursor.moveToNext()) {
				String fullDate = dateCursor.getString(0);
				
				// Is it the first full refuel?
				if(refuel.getRefuelDateDB().compareTo(fullDate) <= 0) {
					return true;
				}
			}
		}
		finally {
			if(dateCursor != null) {
				dateCursor.close();
			}
		}
		
		return false;
	}
	
	private static boolean isRefuelOkForEfficiency(RefuelItemShortVO refuel) {
    	// Qualifies when the refuel type allows efficiency and either quantity is positive.
    	return refuel.getRefuelTypeValueE().isFuelEfficiencyAble()
    			&& (refuel.getQuantityDb() > 0 || refuel.getQuantity2Db()>0);
	}

	private static boolean isSameFuelType(RefuelItemShortVO maxRefuel, RefuelItemShortVO comparedRefuel) {
		// A refuel without a fuel type matches any other.
		return maxRefuel.getFuelType() == null || maxRefuel.getFuelType().equals(comparedRefuel.getFuelType());
	}
	
	/**
	 * Method that handles all the computed fields for this refuel. It computes the refuel fuel
	 * efficiency (if required by computing or not the previous refuels of this one) and, unless
	 * skipped, recomputes the next refuels of the car.
	 * @param mDbAdapter
	 * @param refuel A refuel with, at least, all the data fields id, car name, quantity, refuel date and parent id.
	 * @param skipNextRefuels Set it to true if you only require to update computed fields
	 * for this refuel.
     * @throws OdometerLowerThanNextRefuelException 
     * @throws OdometerHigherThanLastRefuelException 
	 */
	static void manageComputedFieldsRefuel(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel, boolean skipNextRefuels) throws OdometerHigherThanLastRefuelException, OdometerLowerThanNextRefuelException {
		// No quantity in either tank: nothing is computed, not even the following refuels.
		if(refuel.getQuantityDb() <= 0 && refuel.getQuantity2Db() <= 0) {
    		return;
    	}
		
		// Whether the car's initial tank was full decides if the first full refuel bounds the
		// computation.
		boolean fullTank = CarDao.isTankInitFull(mDbAdapter, refuel.getCarName());
		
		if(isRefuelOkForEfficiency(refuel)) {
			String fullDate = null;
			
			if(!fullTank) {
				// Get the first full refuel for the car and fuel type to determine the
				// fuel efficiency. Do not calculate the efficiency if it's the first full refuel
				// or the only prior ones.
				fullDate = getFirstFullRefuelDate(mDbAdapter, refuel);
	
				// Skip efficiency calculation if this refuel occurs before the first full one.
				// We reset the efficiency to be updated later.
				if(fullDate != null && refuel.getRefuelDateDB().compareTo(fullDate) > 0) {
					// Bounded by the first full date, so refuels on or before it are not summed.
					computeRefuelFuelEfficiencyAble(mDbAdapter, refuel, fullDate);
				}
				else {
					refuel.setFuelEfficiencyDb(0.0);
					refuel.setFuelEfficiencyDistDb(0.0);
					refuel.setFuelEfficiencyQuantityDb(0.0);
					updateRefuelBasicComputedFields(mDbAdapter, refuel);				
				}
			}
			else {
				// fullDate is null here, so previous refuels are unbounded.
				computeRefuelFuelEfficiencyAble(mDbAdapter, refuel, fullDate);
			}
		}

		if(!skipNextRefuels) {
			// Following refuels use the same fullTank value.
			computeNextRefuelComputedFields(mDbAdapter, refuel, fullTank);
		}
	}
	
	/**
	 * Holder filled by parseCarRefuelDistance; its fields are package-private.
	 */
	public static class CarRefuelDistance {
		Date refuelDate;
		double distanceDb;
		
		public double getDistanceDb() {
			return distanceDb;
		}

		public Date getRefuelDate() {
			return refuelDate;
		}

		public void setDistanceDb(double distanceDb) {
			this.distanceDb = distanceDb;
		}

		public void setRefuelDate(Date refuelDate) {
			this.refuelDate = refuelDate;
		}
	}
	
	/**
	 * @param c Cursor with the refuel date and distance columns.
	 * @return
	 */
	public static CarRefuelDistance parseCarRefuelDistance(Cursor c, CarRefuelDistance d) {
		// Fills the instance passed in, so one holder can be reused across rows.
		d.refuelDate = DateUtils.parseDBDate(c.getString(0));
		d.distanceDb = c.getDouble(1);
		return d;
	}
	
	/**
	 * The cursor instance must implement the DEFAULT_REFUEL_SELECT field set.
	 * @return
	 */
	public static RefuelItemVO parseCursor(MyCarDbAdapter mDbAdapter, Cursor c) {
		// Reads columns by position in DEFAULT_REFUEL_SELECT order.
		RefuelItemVO refuel = new RefuelItemVO();
		refuel.setId(c.getLong(0));
		refuel.setRemoteKey(c.getString(1));
		refuel.setLastModified(c.getLong(2));
		refuel.setCarName(c.getString(3));
		refuel.setRefuelDateDB(c.getString(4));
		refuel.setNote(c.getString(5));
		// Prices are converted to user units here, unlike quantities and distances.
		refuel.setPrice(ConverterUtils.getUserFuelPrice(c.getDouble(6)));
		refuel.setQuantityDb(c.getDouble(7));
		refuel.setDistanceDb(c.getDouble(8));
		refuel.setRefuelType(c.getInt(9));
		
		// An octane_id of 0 means no subtype.
		if(0 != c.getLong(10)) {
			EnumVO enumValue = EnumDao.getEnum(mDbAdapter, c.getLong(10));
			
			if(enumValue != null) {
				refuel.setFuelSubtype(enumValue.getCode());
			}
		}
		
		refuel.setFuelStation(c.getString(11));

		refuel.setFuelType(FuelTypeE.valueOf(c.getInt(12)));
		
		refuel.setFuelEfficiencyDb(c.getDouble(13));
		
		refuel.setParentId(c.getLong(14));

		refuel.setPrice2(ConverterUtils.getUserFuelPrice(c.getDouble(15)));
		refuel.setQuantity2Db(c.getDouble(16));
		refuel.setCarDistanceUnit(DistanceUnitE.valueOf(c.getInt(17)));
		refuel.setFuelEfficiencyDistDb(c.getDouble(18));
		refuel.setFuelEfficiencyQuantityDb(c.getDouble(19));
		
		// Driving style, road type and payment method ids become codes; 0 or an unknown id leaves
		// them unset.
		if(c.getInt(20) != 0) {
			EnumVO enumValue = EnumDao.getEnum(mDbAdapter, c.getInt(20));
			
			if(enumValue != null) {
				refuel.setDrivingStyle(enumValue.getCode());
			}
		}
		
		if(c.getInt(21) != 0) {
			EnumVO enumValue = EnumDao.getEnum(mDbAdapter, c.getInt(21));
			
			if(enumValue != null) {
				refuel.setRoadType(enumValue.getCode());
			}
		}

		refuel.setUseAC(c.getInt(22) != 0);
		refuel.setUseTrailer(c.getInt(23) != 0);
		refuel.setAvgSpeedDb(c.getDouble(24));
		refuel.setPartialQuantityExtraInfoDb(c.getDouble(25));

		// Cost amount fields filled from four columns.
		refuel.getCostAmount().setCurrency(c.getString(26));
		refuel.getCostAmount().setRateDefault(c.getDouble(27));
		refuel.getCostAmount().setValueDefCurrency(c.getDouble(28));
		refuel.getCostAmount().setValuePosCurrency(c.getDouble(29));
		
		if(c.getInt(30) != 0) {
			EnumVO enumValue = EnumDao.getEnum(mDbAdapter, c.getInt(30));
			if(enumValue != null) {
				refuel.setPaymentMethod(enumValue.getCode());
			}
		}
		refuel.setComputerFuelEfficiencyDb(c.getDouble(31));
		
		// Loads pictures, one more query per row.
		PictureHelper.loadPictures(refuel, mDbAdapter, PictureTypeE.REFUEL);
		
		return refuel;
	}
	
	/**
	 * In odometer mode, distance becomes the mileage accumulated up to the refuel's date.
	 */
	public static RefuelItemVO parseCursorWithPrefDistance(MyCarDbAdapter mDbAdapter, Cursor c) {
		RefuelItemVO refuel = RefuelDao.parseCursor(mDbAdapter, c);
		if(refuel != null) {
			if(PreferencesHelper.getInstance().getHolder().isOdometerDistance()) {
				double odometer = getCarMileageUserUntilDate(mDbAdapter, refuel.getCarName(), refuel.getRefuelDate());
				refuel.setDistanceUser(odometer);
			}
		}
		
		return refuel;
	}
	
	public static RefuelItemShortVO parseShortCursor(Cursor cursor) {
    	// Creates a RefuelItemVO but fills only the 15 short columns; other fields keep their
    	// defaults.
    	RefuelItemShortVO refuel = new RefuelItemVO();
        refuel.setId(cursor.getLong(0));
        refuel.setCarName(cursor.getString(1));
        refuel.setRefuelType(cursor.getInt(2));
        refuel.setRefuelDateDB(cursor.getString(3));
        refuel.setDistanceDb(cursor.getDouble(4));
        refuel.setQuantityDb(cursor.getDouble(5));
        refuel.setQuantity2Db(cursor.getDouble(6));
        refuel.setCarDistanceUnit(DistanceUnitE.valueOf(cursor.getInt(7)));
        refuel.setFuelType(FuelTypeE.valueOf(cursor.getInt(8)));
        refuel.setFuelEfficiencyDb(cursor.getDouble(9));
        refuel.setParentId(cursor.getLong(10));
        refuel.setFuelEfficiencyDistDb(cursor.getDouble(11));
        refuel.setFuelEfficiencyQuantityDb(cursor.getDouble(12));
        refuel.setPartialQuantityExtraInfoDb(cursor.getDouble(13));
        refuel.setNote(cursor.getString(14));
        return refuel;
    }
	
    public static boolean refuelExists(MyCarDbAdapter mDbAdapter, RefuelItemVO item) throws SQLException {
    	// Checks by car name, DB date and fuel type.
    	return refuelExists(mDbAdapter, item.getCarName(), item.getRefuelDateDB(), item.getFuelType());
    }
    
	/**
	 * Check if there is any refuel row matching car name, date and fuel type passed.
	 * @param carName
	 * @param refuelDate
	 * @return
	 */
	public static boolean refuelExists(MyCarDbAdapter mDbAdapter, String carName, String refuelDate, FuelTypeE fuelType) throws SQLException {
		Cursor c = null;
		boolean returnValue = false;
		
		// False when the car name or date is null; fuelType must be non-null.
		if(carName != null && refuelDate != null) {
			try {
				c = mDbAdapter.getMDb().rawQuery(REFUEL_EXISTS, 
        			new String[] { carName, refuelDate, fuelType.getValueAsString() });
				
				if(c != null && c.moveToFirst()) {
					returnValue = true;
				}
			}
			finally {
				if(c != null) {
					c.close();
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Reset (0) the parent ID for all refuels existing in the application.
	 */
	public static void resetParentId(MyCarDbAdapter mDbAdapter) {
    	ContentValues newValue = new ContentValues();
    	
    	newValue.put("parent_id", 0);
        // A null where clause updates every row.
        mDbAdapter.getMDb().update("items", newValue, null, null);
	}

	private static void resetParentIdBiFuelCars(MyCarDbAdapter mDbAdapter) {
		// Clears parent_id only for cars whose fuel type is in the bi-fuel id list.
		String query = "UPDATE items SET parent_id=0 WHERE car_id IN(SELECT _id FROM cars WHERE car_fuel_type IN " +
			CarFuelTypeE.getAllBiFuelIdsForQuery() + ")";
    	mDbAdapter.getMDb().execSQL(query);
	}

	/**
     * Update of all the refuels assigned to a car its fuel type.
     */
    public static boolean updateAllRefuelsFuelType(MyCarDbAdapter mDbAdapter, long carId, FuelTypeE fuelType) {
    	ContentValues newValue = new ContentValues();
    	
    	newValue.put("fuel_type2", Integer.valueOf(fuelType.getValue()));
        // The notification is sent before the update, whatever its result.
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(0,0));
    	return mDbAdapter.getMDb().update("items", newValue, "car_id="+carId, null) > 0;
    }

    /**
     * Update of all the refuels for a car and an old fuel type, setting the new one
     */
    public static boolean updateAllRefuelsFuelType(MyCarDbAdapter mDbAdapter, long carId, FuelTypeE oldFuelType, FuelTypeE newFuelType) {
    	ContentValues newValue = new ContentValues();
    	
    	newValue.put("fuel_type2", Integer.valueOf(newFuelType.getValue()));
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(0,0));
    	// Only rows with the old fuel type change.
    	return mDbAdapter.getMDb().update("items", newValue, "car_id="+carId + " AND fuel_type2=" + oldFuelType.getValue(), null) > 0;
    }
    
	
	/**
	 * Shortens the next refuel by this refuel's trip, or by the change from updatedRefuel; throws
	 * when the next is shorter.
	 */
	private static void updateNextRefuelForOdometerMode(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel, RefuelItemShortVO updatedRefuel) throws OdometerLowerThanNextRefuelException {
		List<RefuelItemShortVO> partials = getNextRefuel(mDbAdapter, refuel);
    	
		if(partials != null) {
			for(RefuelItemShortVO partial: partials) {
				// Re-read for each next refuel, so refuels sharing the next date get the same
				// subtraction.
				double currentDistance = refuel.getDistanceUserNumber();
				double nextDistance = partial.getDistanceUserNumber();
				
    			// If we are updating a refuel, get the previous distance 
    			// from the refuel data. This is always the actual distance until the current refuel.
    			if(updatedRefuel != null) {
    				// Subtracts updatedRefuel's distance from this refuel's distance before
    				// comparing with the next.
    				currentDistance -= updatedRefuel.getDistanceUserNumber();
    			}
				
				// A trip longer than the next stored distance would leave a negative distance, so
				// it throws.
				if(NumberUtils.compareDouble(currentDistance, nextDistance)>0) {
					double previousRefuelOdometer = RefuelDao.getCarMileageUserUntilDate(mDbAdapter, partial.getCarName(), partial.getRefuelDate());
					throw new OdometerLowerThanNextRefuelException(refuel, partial, previousRefuelOdometer);
				}
				// e.g. 600 - 250 = 350, stored as the next refuel's distance.
				currentDistance = nextDistance - currentDistance;
				partial.setDistanceUser(currentDistance);
				updateRefuelBasicDistance(mDbAdapter, partial);
			}
		}
	}
	
	private static void updateNextRefuelForOdometerModeForDelete(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
		List<RefuelItemShortVO> partials = getNextRefuel(mDbAdapter, refuel);
    	
		if(partials != null) {
			for(RefuelItemShortVO partial: partials) {
				// Adds the deleted refuel's distance back to the next refuels, e.g. 350 + 250 =
				// 600.
				partial.setDistanceUser(partial.getDistanceUserNumber() + refuel.getDistanceUserNumber());
				updateRefuelBasicDistance(mDbAdapter, partial);
			}
		}
	}
	
    private static void updateParentId(MyCarDbAdapter mDbAdapter, long currentParentId, long newParentId) {
    	ContentValues newValue = new ContentValues();
    	
    	newValue.put("parent_id", Long.valueOf(newParentId));
    	// Moves every child of currentParentId to newParentId; 0 leaves them without a parent.
    	mDbAdapter.getMDb().update("items", newValue, "parent_id=?", new String[] { Long.toString(currentParentId) });
    }
    
	public static boolean updateRefuel(MyCarDbAdapter mDbAdapter, RefuelItemVO refuel, boolean convertOdometerValues) throws MyCarsException {
		// Syncs the update to the remote store.
		return updateRefuel(mDbAdapter, refuel, convertOdometerValues, true);
	}
	
	/**
	 * Update the Refuel in the DB with the data sent.
	 * @return If true record has been properly updated.
	 */
	public static boolean updateRefuel(MyCarDbAdapter mDbAdapter, RefuelItemVO refuel, boolean convertOdometerValues, boolean syncRemoteDb) throws MyCarsException {
		// The old row is loaded before the transaction starts.
		RefuelItemVO oldRefuel = getRefuel(mDbAdapter, refuel.getId());
    	// Remembers the listener state so it is turned back on only if it was on.
    	boolean enabledlistener = MyCarDbAdapter.isDataChangeListenerEnabled();
    	
    	SQLiteDatabase db = mDbAdapter.getMDb();
        // Everything up to setTransactionSuccessful is undone on failure.
        db.beginTransaction();
        
        try {
        	// Disable the change listener during the update
        	if(enabledlistener) {
        		MyCarDbAdapter.setDataChangeListenerEnabled(false);
        	}
	        if(oldRefuel != null) {
	        	// syncRemote false so the remote store sees an update, not a delete.
	        	RefuelDao.deleteRefuel(mDbAdapter, oldRefuel, false);
	        }
	        
	        // Insert all refuel data in a new refuel and recalculate its efficiency.
	        refuel.setId(0);
	        try {
	        	createRefuel(mDbAdapter, refuel, convertOdometerValues, false);
	        }
	        catch(MyCarsException e) {
	        	// Restore the previous refuel ID
	        	if(oldRefuel != null) {
	        		// Gives the VO back its old id before rethrowing; the transaction is not
	        		// marked successful.
	        		refuel.setId(oldRefuel.getId());
	        	}
	        	throw e;
	        }
	        db.setTransactionSuccessful();
        }
        finally {
        	// Without setTransactionSuccessful, endTransaction rolls back the delete and insert.
        	db.endTransaction();
        	if(enabledlistener) {
        		MyCarDbAdapter.setDataChangeListenerEnabled(true);
        		// Notifies with the new id.
        		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(refuel.getId(),0));
        	}
        }
        
        if(syncRemoteDb) {
    		// Runs after the transaction ends and only when no exception was thrown.
    		RemoteDbHelper.getInstance().update(EntityType.REFUEL, refuel);
        }
    	
    	return true;
	}
	
	/**
	 * Update just the efficiency and parent ID columns.
	 * @param refuel
	 * @return
	 */
	private static boolean updateRefuelBasicComputedFields(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
    	ContentValues newValues = new ContentValues();

    	// Writes efficiency, quantity, distance and parent id.
    	newValues.put("efficiency", Double.valueOf(refuel.getFuelEfficiencyDb()));
    	newValues.put("efficiency_quantity", Double.valueOf(refuel.getFuelEfficiencyQuantityDb()));
    	newValues.put("efficiency_dist", Double.valueOf(refuel.getFuelEfficiencyDistDb()));
    	newValues.put("parent_id", Long.valueOf(refuel.getParentId()));

        // Notification before the update.
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(refuel.getId(),0));
    	return mDbAdapter.getMDb().update("items", newValues, ROWID_PARAMETER, new String[] { Long.toString(refuel.getId()) }) > 0;
    }
    
	/**
	 * Update the refuel distance with the distance passed.
	 * The odometer calculation is not done considering also the distance stored in previous refuels.<br>
	 * @param refuel
	 * @return
	 */
	public static boolean updateRefuelBasicDistance(MyCarDbAdapter mDbAdapter, RefuelItemShortVO refuel) {
    	ContentValues newValues = new ContentValues();

    	// Only the distance column is written.
    	newValues.put("distance", Double.valueOf(refuel.getDistanceDb()));
    	
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(refuel.getId(),0));
    	return mDbAdapter.getMDb().update("items", newValues, ROWID_PARAMETER, new String[] { Long.toString(refuel.getId()) }) > 0;
	}
	
    private static boolean updateRefuelBasicParentId(MyCarDbAdapter mDbAdapter, long rowId, long parentId) {
    	ContentValues newValues = new ContentValues();

    	newValues.put("parent_id", Long.valueOf(parentId));

        // Notification with ids 0,0 before the update.
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRefuelDataChange(0,0));
    	return mDbAdapter.getMDb().update("items", newValues, ROWID_PARAMETER, new String[] { Long.toString(rowId) }) > 0;
    }
}
