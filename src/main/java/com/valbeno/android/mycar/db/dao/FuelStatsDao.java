/*
 * Builds fuel statistics for the vehicles in a list of CarStatsVO rows, filtered by the conditions
 * of an ItemsQuery. The fuel types of every car are first split into a distance-based set and an
 * hours-based set. Each fuel type that is not NONE is then processed once: efficiency, price and
 * quantity stats are gathered into a MyCarStatsFuelVO, which is added to the shared FuelStatsVO
 * only when it holds some data. In detailed mode, breakdowns by road type, driving style and fuel
 * subtype, plus per-vehicle efficiency, are appended to the same FuelStatsVO. Price figures come
 * from direct SQL on the items table, and the rest from RefuelDao.
 */
package com.valbeno.android.mycar.db.dao;

import android.database.Cursor;

import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.CarStatsVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelStatsVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.MyCarStatsFuelVO;
import com.valbeno.android.mycar.model.StatsByTypeFuelVO;
import com.valbeno.android.mycar.view.StatsStatisticsVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Has only static helpers and keeps no state between calls; every result is written into the
 * FuelStatsVO passed down the call chain.
 */
public class FuelStatsDao implements DatabaseModel {

	/**
	 * Add the stats by driving style to FuelStatsVO
	 */
	private static void addFuelStatsByDrivingStyle(FuelTypeE fuelType, Map<String, StatsStatisticsVO> fuelStats, FuelStatsVO fuelStatsVO) {
		// Each map entry becomes one StatsByTypeFuelVO, keyed by the map key and tagged with
		// fuelType; a null map adds nothing. A fuel type in both the distance and the hours sets
		// passes through here twice, once for each map.
		if (fuelStats != null) {
			for (Map.Entry<String, StatsStatisticsVO> entryStats : fuelStats.entrySet()) {
				fuelStatsVO.addFuelStatsByDrivingStyle(new StatsByTypeFuelVO(entryStats.getKey(), fuelType, entryStats.getValue()));
			}
		}
	}


	/**
	 * Add the stats by fuel subtype to FuelStatsVO
	 */
	private static void addFuelStatsByFuelSubTypeStyle(FuelTypeE fuelType, Map<String, StatsStatisticsVO> fuelStats, FuelStatsVO fuelStatsVO) {
		// Same pattern as the driving-style helper, but the entries go into the fuel subtype list.
		if (fuelStats != null) {
			for (Map.Entry<String, StatsStatisticsVO> entryStats : fuelStats.entrySet()) {
				fuelStatsVO.addFuelStatsByFuelSubType(new StatsByTypeFuelVO(entryStats.getKey(), fuelType, entryStats.getValue()));
			}
		}
	}


	/**
	 * Add the stats by road type to FuelStatsVO
	 */
	private static void addFuelStatsByRoadType(FuelTypeE fuelType, Map<String, StatsStatisticsVO> fuelStats, FuelStatsVO fuelStatsVO) {
		// Same pattern again, with the entries going into the road type list.
		if (fuelStats != null) {
			for (Map.Entry<String, StatsStatisticsVO> entryStats : fuelStats.entrySet()) {
				fuelStatsVO.addFuelStatsByRoadType(new StatsByTypeFuelVO(entryStats.getKey(), fuelType, entryStats.getValue()));
			}
		}
	}


	/**
	 * Fills the min, max and average price from one aggregate query and the most recent price from
	 * a second query. Both are limited to the fuel type and the item conditions, and each value is
	 * converted with ConverterUtils.getUserFuelPrice.
	 */
	private static void completeFuelPriceStats(MyCarDbAdapter dbAdapter, ItemsQuery itemsQuery, MyCarStatsFuelVO myCarStatsFuelVO) {
		Cursor cursor = null;

		StringBuilder sqlQuery = getFuelPriceQuery(myCarStatsFuelVO.getFuelType());
		List<String> tempArgs = new ArrayList<String>();

		// add the items query conditions
		RefuelDao.addRefuelItemsQuery(dbAdapter, itemsQuery, tempArgs, sqlQuery, null);

		StatsStatisticsVO fuelPriceStats = new StatsStatisticsVO(FieldType.FUEL_PRICE);
		// The stats object is attached before any query runs, so getFuelPrice() is non-null
		// afterwards even when no priced item matches; processFuelEfficiencyByFuelTypes depends on
		// this for its inclusion test.
		myCarStatsFuelVO.setFuelPrice(fuelPriceStats);

		try {
			cursor = dbAdapter.getMDb().rawQuery(sqlQuery.toString(), tempArgs.toArray(new String[tempArgs.size()]));

			if (cursor != null) {
				// An aggregate query returns one row even with no matching items; the columns are
				// then NULL, and cursor.getDouble reads them as 0.
				if (cursor.moveToFirst()) {
					// Columns 0, 1 and 2 follow the MIN, MAX and weighted average order of
					// getFuelPriceQuery.
					fuelPriceStats.min = ConverterUtils.getUserFuelPrice(cursor.getDouble(0));
					fuelPriceStats.max = ConverterUtils.getUserFuelPrice(cursor.getDouble(1));
					fuelPriceStats.avg = ConverterUtils.getUserFuelPrice(cursor.getDouble(2));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reuses the cursor variable; the first cursor was already closed in the finally block
		// above.
		try {
			Query queryRefuel = getLastFuelPriceQuery(myCarStatsFuelVO.getFuelType());

			// add the items query conditions
			RefuelDao.addRefuelItemsQuery(dbAdapter, itemsQuery, queryRefuel.args, queryRefuel.value, null);

			cursor = dbAdapter.getMDb().rawQuery(queryRefuel.getQuery(), queryRefuel.argsArray());

			// Rows are sorted by descending refuelDate with LIMIT 1, so the only row is the latest
			// priced refuel of this fuel type.
			if (cursor != null && cursor.moveToFirst()) {
				myCarStatsFuelVO.getFuelPrice().last = ConverterUtils.getUserFuelPrice(cursor.getDouble(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	/**
	 * Collects the fuel types, runs the per-type processing and, when isDetailed is set, adds
	 * per-vehicle efficiency.
	 */
	private static void computeFuelStats(MyCarDbAdapter dbAdapter, ItemsQuery itemsQuery, FuelStatsVO fuelStatsVO, List<CarStatsVO> carStatsVOs, boolean isDetailed) {
		TreeSet<FuelTypeE> fuelTypesHours = new TreeSet<FuelTypeE>();
		TreeSet<FuelTypeE> fuelTypesDistance = new TreeSet<FuelTypeE>();

		if (carStatsVOs != null) {
			for (CarStatsVO carStats : carStatsVOs) {
				// Both the primary and the secondary fuel of a car go into the hours set when the
				// car's distance unit is HOURS, and into the distance set otherwise. TreeSet
				// removes duplicates, so two cars with the same fuel give one entry.
				if (carStats.getFuelType().getPrimaryFuelTypeE() != null) {
					if (DistanceUnitE.HOURS.equals(carStats.getDistanceUnit())) {
						fuelTypesHours.add(carStats.getFuelType().getPrimaryFuelTypeE());
					} else {
						fuelTypesDistance.add(carStats.getFuelType().getPrimaryFuelTypeE());
					}
				}

				if (carStats.getFuelType().getSecondaryFuelTypeE() != null) {
					if (DistanceUnitE.HOURS.equals(carStats.getDistanceUnit())) {
						fuelTypesHours.add(carStats.getFuelType().getSecondaryFuelTypeE());
					} else {
						fuelTypesDistance.add(carStats.getFuelType().getSecondaryFuelTypeE());
					}
				}
			}
		}

		// The distance set is passed first and the hours set second; this order decides which
		// efficiency mode each type gets in processFuelEfficiencyByFuelTypes.
		processFuelEfficiencyByFuelTypes(dbAdapter, itemsQuery, fuelStatsVO, fuelTypesDistance, fuelTypesHours, isDetailed);

		if (isDetailed) {
			fuelStatsVO.addFuelStatsByVehicle(RefuelDao.getFuelEfficiencyByVehicle(dbAdapter, itemsQuery));
		}
	}


	private static StringBuilder getFuelPriceQuery(FuelTypeE fuelTypeE) {
		// ifnull uses price alone when pos_curr_rate is NULL. The average is weighted by quantity:
		// 10 at 1.50 and 30 at 1.70 give (15 + 51) / 40 = 1.65. Rows with a zero, null or empty
		// price are skipped. The fuel value is placed into the SQL text, and the item conditions
		// are appended after it by the caller.
		StringBuilder sbQuery = new StringBuilder()
			.append("SELECT MIN(ifnull(pos_curr_rate*price,price)), MAX(ifnull(pos_curr_rate*price,price)), SUM(ifnull(pos_curr_rate*price,price)*quantity)/SUM(quantity)")
			.append(" FROM ")
			.append("items")
			.append(" WHERE price!=0 AND price not null AND price!=\"\"")
			.append(" AND fuel_type2=").append(fuelTypeE.getValue());
		return sbQuery;
	}


	/**
	 * Get fuel stats with basic info by the conditions of itemsQuery
	 * @param dbAdapter
	 * @param itemsQuery
	 * @param carStatsVOs
	 * @return
	 */
	public static FuelStatsVO getFuelStatsBasicByQuery(MyCarDbAdapter dbAdapter, ItemsQuery itemsQuery, List<CarStatsVO> carStatsVOs) {
		FuelStatsVO fuelStatsVO = new FuelStatsVO();
		computeFuelStats(dbAdapter, itemsQuery, fuelStatsVO, carStatsVOs, false);
		return fuelStatsVO;
	}


	/**
	 * Get fuel stats with detailed info for all cars
	 * @param dbAdapter
	 * @return
	 */
	public static FuelStatsVO getFuelStatsDetailedByQuery(MyCarDbAdapter dbAdapter) {
		// The same ItemsQuery filters both the car list and every stats query that follows.
		ItemsQuery itemsQuery = new ItemsQuery(true);
		FuelStatsVO fuelStatsVO = new FuelStatsVO();
		List<CarStatsVO> carStatsVOs = CarDao.getAllCarStats(dbAdapter, itemsQuery);
		computeFuelStats(dbAdapter, itemsQuery, fuelStatsVO, carStatsVOs, true);
		return fuelStatsVO;
	}


	/**
	 * Keeps ORDER BY ... LIMIT 1 in orderBy, apart from value, which is the builder the caller
	 * passes to addRefuelItemsQuery for the extra conditions.
	 */
	private static Query getLastFuelPriceQuery(FuelTypeE fuelTypeE) {
		Query query = new Query();
		query.value.append("SELECT ifnull(pos_curr_rate*price,price)");
		query.value.append(" FROM ").append("items");
		query.value.append(" WHERE price!=0 AND price not null AND price!=\"\"");
		query.value.append(" AND fuel_type2=").append(fuelTypeE.getValue());
		query.orderBy.append(" ORDER BY refuelDate DESC LIMIT 1");
		return query;
	}


	/**
	 * In the call from computeFuelStats, primVehicleFuelTypes holds the distance-based types and
	 * secVehicleFuelTypes holds the hours-based types. Their union is walked in sorted order, so
	 * each type yields at most one MyCarStatsFuelVO.
	 */
	private static void processFuelEfficiencyByFuelTypes(MyCarDbAdapter dbAdapter, ItemsQuery itemsQuery, FuelStatsVO fuelStatsVO, SortedSet<FuelTypeE> primVehicleFuelTypes, SortedSet<FuelTypeE> secVehicleFuelTypes, boolean isDetailed) {
		Set<FuelTypeE> vehicleFuelTypes = new TreeSet<FuelTypeE>();
		vehicleFuelTypes.addAll(primVehicleFuelTypes);
		vehicleFuelTypes.addAll(secVehicleFuelTypes);

		MyCarStatsFuelVO myCarStatsFuelVO;

		for (FuelTypeE fuelTypeE : vehicleFuelTypes) {
			// A null or NONE fuel type is skipped, so it adds no stats at all.
			if (fuelTypeE == null || fuelTypeE.equals(FuelTypeE.NONE)) {
				// nothing to process
			} else {
				myCarStatsFuelVO = new MyCarStatsFuelVO();
				myCarStatsFuelVO.setFuelType(fuelTypeE);

				// A false flag asks RefuelDao for distance-based figures, stored as fuel
				// efficiency.
				if (primVehicleFuelTypes.contains(fuelTypeE)) {
					StatsStatisticsVO fuelEfficiencyDistanceStats = RefuelDao.getFuelEfficiencyStats(dbAdapter, itemsQuery, false, fuelTypeE);
					myCarStatsFuelVO.setFuelEfficiency(fuelEfficiencyDistanceStats);

					if (isDetailed) {
						addFuelStatsByRoadType(fuelTypeE, RefuelDao.getFuelEfficiencyStatsByRoadType(dbAdapter, itemsQuery, false, fuelTypeE), fuelStatsVO);
						addFuelStatsByDrivingStyle(fuelTypeE, RefuelDao.getFuelEfficiencyStatsByDrivingStyle(dbAdapter, itemsQuery, false, fuelTypeE), fuelStatsVO);
						addFuelStatsByFuelSubTypeStyle(fuelTypeE, RefuelDao.getFuelEfficiencyStatsByFuelSubType(dbAdapter, itemsQuery, false, fuelTypeE), fuelStatsVO);
					}
				}
				// A true flag asks for hours-based figures, stored as hours efficiency; a type can
				// have both.
				if (secVehicleFuelTypes.contains(fuelTypeE)) {
					StatsStatisticsVO fuelEfficiencyHoursStats = RefuelDao.getFuelEfficiencyStats(dbAdapter, itemsQuery, true, fuelTypeE);
					myCarStatsFuelVO.setHoursEfficiency(fuelEfficiencyHoursStats);

					if (isDetailed) {
						addFuelStatsByRoadType(fuelTypeE, RefuelDao.getFuelEfficiencyStatsByRoadType(dbAdapter, itemsQuery, true, fuelTypeE), fuelStatsVO);
						addFuelStatsByDrivingStyle(fuelTypeE, RefuelDao.getFuelEfficiencyStatsByDrivingStyle(dbAdapter, itemsQuery, true, fuelTypeE), fuelStatsVO);
						addFuelStatsByFuelSubTypeStyle(fuelTypeE, RefuelDao.getFuelEfficiencyStatsByFuelSubType(dbAdapter, itemsQuery, true, fuelTypeE), fuelStatsVO);
					}
				}

				// Must run before the test below, which reads getFuelPrice().
				completeFuelPriceStats(dbAdapter, itemsQuery, myCarStatsFuelVO);

				myCarStatsFuelVO.setFuelQuantity(RefuelDao.getFuelQuantityStats(dbAdapter, itemsQuery, new FuelTypeE[]{fuelTypeE}));

				// The entry is kept if it has a positive average price, a non-negative distance or
				// hours efficiency average, or a non-zero total quantity.
				if(myCarStatsFuelVO.getFuelPrice().avg > 0 ||
						(myCarStatsFuelVO.getFuelEfficiency()!=null && myCarStatsFuelVO.getFuelEfficiency().avg>=0) ||
						(myCarStatsFuelVO.getHoursEfficiency()!=null && myCarStatsFuelVO.getHoursEfficiency().avg>=0) ||
						myCarStatsFuelVO.getFuelQuantity().total!=0) {
					fuelStatsVO.addFuelStatsByFuel(myCarStatsFuelVO);
				}
			}
		}
	}

}
