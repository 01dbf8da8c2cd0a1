/*
 * Builds the app's cost and statistics figures by running raw SQL through the adapter's database
 * handle. The SQL reads the refuel (items), services, bills, trips and cars tables.
 * getGlobalStatsByQuery creates one MyCarStatsVO and passes it through a fixed sequence of private
 * steps. Each step runs its own query, filtered by the same ItemsQuery car name, date bounds and
 * type filters, and writes its results into that shared object. Later steps read what earlier ones
 * stored, so the call order matters. getAllCosts and getRunningCostsForMonthlyCostsChart return
 * open cursors for listing and charting, and getCarDBTotalMileage computes one car's odometer
 * figure.
 */
package com.valbeno.android.mycar.db.dao;

import android.database.Cursor;

import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.CarStatsVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.MyCarStatsDistanceVO;
import com.valbeno.android.mycar.model.MyCarStatsFuelVO;
import com.valbeno.android.mycar.model.MyCarStatsTripVO;
import com.valbeno.android.mycar.model.MyCarStatsVO;
import com.valbeno.android.mycar.model.StatsUserVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.FieldType;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static query methods; every method takes the adapter explicitly and nothing is kept
 * between calls.
 */
public class GlobalStatsDao implements DatabaseModel {

    /**
     * Returns all cost records (refuels, services, bills and trips) matching the query.
     */
    public static Cursor getAllCosts(final MyCarDbAdapter db, ItemsQuery query) {
        StringBuilder sql = new StringBuilder();
        List<String> params = new ArrayList<String>();
        // Each branch of the UNION ALL projects the same five columns and tags its rows with
        // record_type 1 for refuels, 2 for services, 3 for bills or 4 for trips, so the outer
        // filters can treat the union as one table.
        sql.append("SELECT _id, record_type, name, date, cost_def_curr FROM (");
        sql.append(" SELECT r._id as _id, 1 as record_type, c.name, r.refuelDate as date, r.cost_def_curr as cost_def_curr ");
        // Refuels with a zero cost are dropped here; a NULL cost also fails the <>0 test in SQL,
        // so those rows are dropped too.
        sql.append(" FROM items r JOIN cars c ON r.car_id=c._id WHERE cost_def_curr <>0 ");
        sql.append(" UNION ALL ");
        sql.append(" SELECT r._id as _id, 2, c.name, r.date, r.cost_def_curr ");
        sql.append(" FROM services_records r JOIN cars c ON r.car_id=c._id ");
        // With a service subtype filter, the join keeps only service records linked to that
        // service id, and a record with several matching links appears once per link. The id is an
        // int, so it is appended to the SQL directly instead of being bound.
        if (query.getItemType() == 2 && query.getFilterSubType() != 0) {
            sql.append(" JOIN services_links sl on r._id = sl.service_record_id ");
            sql.append(" and service_id= ").append(Integer.toString(query.getFilterSubType()));
        }
        sql.append(" UNION ALL");
        sql.append(" SELECT r._id as _id, 3, c.name, r.date, r.cost_def_curr ");
        sql.append(" FROM bills r JOIN cars c ON r.car_id=c._id ");
        // This text is appended straight after the cars join, so it becomes part of that ON clause
        // and limits bills to the chosen bill type.
        if (query.getItemType() == 3 && query.getFilterSubType() != 0) {
            sql.append(" AND bill_type_id = ").append(Integer.toString(query.getFilterSubType()));
        }
        sql.append(" UNION ALL");
        sql.append(" SELECT r._id as _id, 4, c.name, r.date_start, r.cost_def_curr ");
        sql.append(" FROM trips r JOIN cars c ON r.car_id=c._id ");
        // The 1=1 lets every later filter start with AND, whichever of them apply.
        sql.append(" ) WHERE 1=1 ");
        // These filters act on the union's output, so they compare the aliased name and date
        // columns; each value added to params must match the position of its ? placeholder.
        if (query.getCarName() != null) {
            sql.append(" AND name=?");
            params.add(query.getCarName());
        }
        if (query.getFromDate() != null) {
            sql.append(" AND date>=?");
            params.add(query.getDBFromDate());
        }
        if (query.getTillDate() != null) {
            sql.append(" AND date<=?");
            params.add(query.getDBTillDate());
        }
        // A non-zero item type keeps a single branch of the union; for example, type 3 returns
        // only bills.
        if (query.getItemType() != 0) {
            sql.append(" AND record_type=").append(query.getItemType());
        }
        sql.append(" ORDER BY name, date");
        // The cursor is returned open and the caller must close it.
        return db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
    }

    /**
     * Only the car name is set on the new query before the shared query-based pipeline runs.
     */
    public static MyCarStatsVO getGlobalStats(final MyCarDbAdapter db, final String carName) {
        ItemsQuery query = new ItemsQuery(true);
        query.setCarName(carName);
        return getGlobalStatsByQuery(db, query);
    }

    public static MyCarStatsVO getGlobalStatsByQuery(final MyCarDbAdapter db, final ItemsQuery query) {
        // mcs is the single result object that every step below writes into.
        MyCarStatsVO mcs = new MyCarStatsVO(query);

        // car data first
        List<CarStatsVO> cars = CarDao.getAllCarStats(db, query);

        // This call must run before completeDistanceStats, because it creates the distance and
        // hours stats objects that the later step fetches from mcs with getDistanceStats and
        // getHoursStats and then fills.
        computeRefuelData(db, query, mcs);

        // check if any purchase odometer is set so that use this instead that initMileage
        computeDistances(db, query, mcs);

        completeDistanceStats(db, query, mcs);

        // Purchase, sale and initial car costs are stored only for all-date queries; the car count
        // and first purchase date are stored in every case.
        computeCarsData(db, query, mcs);

        computeServicesData(db, query, mcs);

        computeBillsData(db, query, mcs);

        // fuel data
        List<MyCarStatsFuelVO> carsStatsFuel = FuelStatsDao.getFuelStatsBasicByQuery(db, query, cars).getFuelStatsByFuel();
        // Fuel statistics come back grouped by fuel, and each group is added to mcs in the order
        // returned.
        for (MyCarStatsFuelVO csfVO : carsStatsFuel) {
            mcs.addFuelStats(csfVO);
        }

        // Trip stats are attached to mcs here, and computeTotalCost reads them, so this call has
        // to come first.
        completeTripStats(db, query, mcs);

        // compute total cost
        computeTotalCost(query, mcs, cars);

        return mcs;
    }

    /**
     * Adds the services, refuels and bills costs already stored on mcs, plus the trips total when
     * trip stats exist. Only for an all-dates query does it also add each car's initial cost and
     * purchase price and subtract its sell price. Example: services 300, refuels 1200, bills 500,
     * trips 0, and one car bought for 10000 with initial cost 200 and sold for 4000 give 2000 +
     * 10000 + 200 - 4000 = 8200.
     */
    private static void computeTotalCost(final ItemsQuery query, final MyCarStatsVO mcs, final List<CarStatsVO> cars) {
        double totalCost = mcs.getServicesCostUserNumber() + mcs.getTotalRefuelsCostUserNumber() +
                mcs.getBillsCostUserNumber();
        if (mcs.getTripStats() != null) {
            totalCost += mcs.getTripStats().getTripsTotalCostNumber();
        }
        // A null car list skips the per-car purchase terms.
        if (query.isAllDates() && cars != null) {
            for (CarStatsVO car : cars) {
                totalCost += car.getInitCostAmount().getValueDefCurrencyNumber();
                totalCost += car.getPriceAmount().getValueDefCurrencyNumber();
                totalCost -= car.getSellPriceAmount().getValueDefCurrencyNumber();
            }
        }
        mcs.setTotalCostUser(totalCost);
    }

    /**
     * Stores on mcs the flag that CarDao.isPurchaseMileageSet reports. carId stays 0 when the
     * query or its car name is null, and that 0 is passed on as is.
     */
    private static void computeDistances(final MyCarDbAdapter db, final ItemsQuery query, final MyCarStatsVO mcs) {
        long carId = 0;
        if (query != null && query.getCarName() != null) {
            carId = query.getCarId(db);
        }
        mcs.setUsePurchaseInitMileage(CarDao.isPurchaseMileageSet(db, carId));
    }

    /**
     * Fills a new trip stats object with distance, cost, count and date aggregates from the trips
     * table, then looks up the cost of the first trip day. The object is attached to mcs before
     * any query runs, so it is present even when the queries set nothing on it.
     */
    private static void completeTripStats(final MyCarDbAdapter db, final ItemsQuery query, final MyCarStatsVO mcs) {
        MyCarStatsTripVO tripStats = new MyCarStatsTripVO();
        mcs.setTripStats(tripStats);

        StringBuilder sql = new StringBuilder();
        List<String> params = new ArrayList<String>();

        // A trip whose start or end odometer is 0 counts as distance 0, and that 0 still takes
        // part in AVG and MIN; for example, trips of 120 and 0 average 60 with a minimum of 0.
        sql.append("SELECT AVG(case when odo_start=0 or odo_end=0 then 0 else (odo_end-odo_start) end), ");
        sql.append("MIN(case when odo_start=0 or odo_end=0 then 0 else (odo_end-odo_start) end), ");
        sql.append("MAX(case when odo_start=0 or odo_end=0 then 0 else (odo_end-odo_start) end), ");
        sql.append("SUM(case when odo_start=0 or odo_end=0 then 0 else (odo_end-odo_start) end), ");
        sql.append("AVG(cost_def_curr), ");
        sql.append("MIN(cost_def_curr), ");
        sql.append("MAX(cost_def_curr), ");
        sql.append("SUM(cost_def_curr), ");
        sql.append("COUNT(*), ");
        sql.append("SUM(reimbursed), ");
        // Counts trips with an empty start or end date; this figure is stored as the in-progress
        // count.
        sql.append("SUM(case when date_start='' or date_end='' then 1 else 0 end), ");
        sql.append("MIN(date_start), ");
        sql.append("MAX(date_end)");
        sql.append(" FROM ");
        sql.append("trips");

        sql.append(" WHERE 1=1 ");

        if (query != null) {
            if (query.getFromDate() != null) {
                // Both date bounds are tested against the start date only, so a trip that starts
                // inside the range is included wherever it ends.
                sql.append(" AND date_start>=?");
                params.add(query.getDBFromDate());
            }
            if (query.getTillDate() != null) {
                sql.append(" AND date_start<=?");
                params.add(query.getDBTillDate());
            }
            if (query.getCarName() != null) {
                sql.append(" AND car_id=?");
                // The car id is converted to text because rawQuery binds every argument as a
                // string.
                params.add(Long.toString(query.getCarId(db)));
            }
        }

        Cursor cursor = null;
        String firstTripDate = null;
        try {
            cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                StatsUserVO stats = new StatsUserVO(FieldType.DISTANCE_ROUNDED);
                // Distances are converted to user units. The distance stats are attached only when
                // the average is non-zero, so if no trip has both odometer readings they stay
                // unset.
                stats.setAverage(ConverterUtils.getUserDistance(cursor.getDouble(0)));
                stats.setMin(ConverterUtils.getUserDistance(cursor.getDouble(1)));
                stats.setMax(ConverterUtils.getUserDistance(cursor.getDouble(2)));
                stats.setTotal(ConverterUtils.getUserDistance(cursor.getDouble(3)));
                if (stats.getAverageNumber() != 0) {
                    tripStats.setTripDistanceStats(stats);
                }

                stats = new StatsUserVO(FieldType.COST_ROUNDED);
                // Cost aggregates are negated before storing and, as with distance, are attached
                // only when the average is non-zero.
                stats.setAverage(-cursor.getDouble(4));
                stats.setMin(-cursor.getDouble(5));
                stats.setMax(-cursor.getDouble(6));
                stats.setTotal(-cursor.getDouble(7));
                if (stats.getAverageNumber() != 0) {
                    tripStats.setTripCostStats(stats);
                }
                tripStats.setCount(cursor.getString(8));
                tripStats.setReimbursedCount(cursor.getString(9));
                tripStats.setInProgressCount(cursor.getString(10));
                // The first trip date is kept so that the second query can look up that day's
                // cost.
                firstTripDate = cursor.getString(11);
                tripStats.setFirstTripDateDB(firstTripDate);
                tripStats.setLastTripDateDB(cursor.getString(12));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // now compute cost on day 1
        if (firstTripDate != null) {
            // This runs only when the aggregate returned a start date, that is, when at least one
            // trip matched. MIN(cost_def_curr) picks the lowest cost among trips starting on that
            // day, and the car filter is repeated so that other cars' trips on that date are left
            // out.
            sql = new StringBuilder();
            params = new ArrayList<String>();

            sql.append("SELECT min(cost_def_curr)");
            sql.append(" FROM ");
            sql.append("trips");

            sql.append(" WHERE date_start=? ");
            params.add(firstTripDate);

            if (query != null) {
                if (query.getFromDate() != null) {
                    sql.append(" AND date_start>=?");
                    params.add(query.getDBFromDate());
                }
                if (query.getTillDate() != null) {
                    sql.append(" AND date_start<=?");
                    params.add(query.getDBTillDate());
                }
                if (query.getCarName() != null) {
                    sql.append(" AND car_id=?");
                    params.add(Long.toString(query.getCarId(db)));
                }
            }
            cursor = null;
            try {
                cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    // Negated like the other trip costs.
                    tripStats.setFirstDayTripCostUser(-cursor.getDouble(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Creates the distance stats and the hours stats, switching the hours stats to time units,
     * attaches both to mcs and lets completeRefuelStats fill them. Then, if a first refuel date
     * was found, it sums the distance and cost of the refuels on that date.
     */
    private static void computeRefuelData(final MyCarDbAdapter db, final ItemsQuery query, final MyCarStatsVO mcs) {
        // refuel stats with distances
        MyCarStatsDistanceVO statsDistance = new MyCarStatsDistanceVO(mcs, query);
        mcs.setDistanceStats(statsDistance);
        MyCarStatsDistanceVO statsHours = new MyCarStatsDistanceVO(mcs, query);
        statsHours.setTimeUnit();
        mcs.setHoursStats(statsHours);

        // completeRefuelStats sets the first refuel date that the block below tests.
        completeRefuelStats(db, mcs, query);


        // compute cost of first refuel
        if (mcs.getFirstRefuelDate() != null) {
            List<String> params = new ArrayList<String>();

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT SUM(distance)");
            // Where cost_def_curr is NULL, the cost is rebuilt from both quantity/price pairs; for
            // example, 40 units at 1.5 plus 0 units at 0 give 60.
            sql.append(", SUM(ifnull(cost_def_curr,");
                sql.append("quantity*price+quantity_2*price_2");
            sql.append("))");
            sql.append(" FROM ");
            sql.append("items");
            // This lookup matches refuels on exactly the first date, and only for the selected car
            // when one is given.
            sql.append(" WHERE refuelDate=?");
            params.add(mcs.getFirstRefuelDateDB());

            if (query != null && query.getCarName() != null) {
                sql.append(" AND car_id=?");
                params.add(Long.toString(query.getCarId(db)));
            }

            Cursor cursor = null;
            try {
                cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    // Column 0 becomes the first refuel's distance and column 1 the first-day
                    // refuel cost.
                    statsDistance.setFirstRefuelDistanceDb(cursor.getDouble(0));
                    mcs.setFirstDayRefuelCostUser(cursor.getDouble(1));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Counts bills and sums their cost within the query's car, date and bill-type filters, then
     * stores the count, the total and the first and last dates on mcs. After that it fetches a
     * cost on the first bill date.
     */
    private static void computeBillsData(final MyCarDbAdapter db, final ItemsQuery query, final MyCarStatsVO mcs) {
        List<String> params = new ArrayList<String>();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT count(*),SUM(cost_def_curr)");
        sql.append(", MIN(date), ");
        sql.append("MAX(date) ");
        sql.append(" FROM ");
        sql.append("bills");
        sql.append(" WHERE 1=1 ");

        if (query != null) {
            if (query.getCarName() != null) {
                sql.append(" AND car_id=?");
                params.add(Long.toString(query.getCarId(db)));
            }
            if (query.getFromDate() != null) {
                sql.append(" AND date>=?");
                params.add(query.getDBFromDate());
            }
            if (query.getTillDate() != null) {
                sql.append(" AND date<=?");
                params.add(query.getDBTillDate());
            }
            // Unlike getAllCosts, this method binds the bill type as a parameter.
            if (query.getItemType() == 3 && query.getFilterSubType() != 0) {
                sql.append(" AND bill_type_id=?");
                params.add(Integer.toString(query.getFilterSubType()));
            }
        }

        // An aggregate without GROUP BY always returns one row, so when no bill matches the count
        // is 0 and the sum and dates are NULL.
        Cursor cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                mcs.setBillsCounts(cursor.getInt(0));
                mcs.setBillsCostUser(cursor.getDouble(1));
                mcs.setFirstBillDateDB(cursor.getString(2));
                mcs.setLastBillDateDB(cursor.getString(3));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // This block depends on the first bill date stored by the aggregate above.
        if (mcs.getFirstBillDate() != null) {
            // compute cost from day 1
            params = new ArrayList<String>();
            sql = new StringBuffer();
            sql.append("SELECT cost_def_curr");
            sql.append(" FROM ");
            sql.append("bills");
            sql.append(" WHERE date=?");
            params.add(mcs.getFirstBillDateDB());

            if (query != null && query.getCarName() != null) {
                sql.append(" AND car_id=?");
                params.add(Long.toString(query.getCarId(db)));
            }

            try {
                cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
                // When several bills share the first date, only the first row returned is read.
                if (cursor.moveToFirst()) {
                    mcs.setFirstDayBillCostUser(cursor.getDouble(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Follows the same pattern as computeBillsData, but for service records. Here query is
     * dereferenced without a null check, so it must not be null.
     */
    private static void computeServicesData(final MyCarDbAdapter db, final ItemsQuery query, final MyCarStatsVO mcs) {
        List<String> params = new ArrayList<String>();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT count(*),SUM(cost_def_curr)");
        sql.append(", MIN(date), ");
        sql.append("MAX(date) ");
        sql.append(" FROM ");
        sql.append("services_records");
        // With a service subtype filter, services_links is added as a comma join, and its join
        // condition is supplied in the WHERE clause further down.
        if (query.getItemType() == 2 && query.getFilterSubType() != 0) {
            sql.append(", ").append("services_links");
        }
        sql.append(" WHERE 1=1 ");
        if (query.getCarName() != null) {
            sql.append(" AND car_id=?");
            params.add(Long.toString(query.getCarId(db)));
        }
        if (query.getFromDate() != null) {
            sql.append(" AND date>=?");
            params.add(query.getDBFromDate());
        }
        if (query.getTillDate() != null) {
            sql.append(" AND date<=?");
            params.add(query.getDBTillDate());
        }
        // This pairs each service record with its links and keeps those for the chosen service id.
        // A record with several matching links is counted and summed once per link.
        if (query.getItemType() == 2 && query.getFilterSubType() != 0) {
            sql.append(" AND ");
                sql.append(" services_records._id = services_links.service_record_id ");
                sql.append(" and services_links.service_id= ?");
            params.add(Integer.toString(query.getFilterSubType()));
        }

        // One aggregate row always comes back, so the count is 0 and the sum and dates are NULL
        // when nothing matches.
        Cursor cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                mcs.setServicesCount(cursor.getInt(0));
                mcs.setServicesCostUser(cursor.getDouble(1));
                mcs.setFirstServiceDateDB(cursor.getString(2));
                mcs.setLastServiceDateDB(cursor.getString(3));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (mcs.getFirstServiceDate() != null) {
            // compute cost from day 1
            params = new ArrayList<String>();
            sql = new StringBuffer();
            sql.append("SELECT cost_def_curr");
            sql.append(" FROM ");
            sql.append("services_records");
            sql.append(" WHERE date=?");
            params.add(mcs.getFirstServiceDateDB());

            // Only the car filter is repeated here. Several services on the first date give
            // several rows, of which only the first is read.
            if (query.getCarName() != null) {
                sql.append(" AND car_id=?");
                params.add(Long.toString(query.getCarId(db)));
            }

            try {
                cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    mcs.setFirstDayServiceCostUser(cursor.getDouble(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Selects cars by name and by ownership overlapping the query period, sums their purchase,
     * sale and initial costs, counts them and finds the earliest buy date.
     */
    private static void computeCarsData(final MyCarDbAdapter db, final ItemsQuery query, final MyCarStatsVO mcs) {
        List<String> params = new ArrayList<String>();

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT SUM(price_cost_def_curr),");
            sql.append("SUM(sell_price_cost_def_curr),");
            sql.append("SUM(init_cost_cost_def_curr)");
        sql.append(", count(*), MIN(buyDate) FROM ");
        sql.append("cars");
        sql.append(" WHERE 1=1 ");

        if (query != null) {
            if (query.getCarName() != null) {
                sql.append(" AND name=?");
                params.add(query.getCarName());
            }
            // A car is kept when it was bought on or before the till date (or has no buy date) and
            // sold on or after the from date (or has no sell date). For example, a car sold before
            // the from date is excluded.
            if (query.getTillDate() != null) {
                sql.append(" AND (");
                sql.append("buyDate");
                    sql.append(" is null OR ");
                sql.append("buyDate").append("<=?)");
                params.add(query.getDBTillDate());
            }
            if (query.getFromDate() != null) {
                sql.append(" AND (");
                sql.append("sellDate");
                    sql.append(" is null OR ");
                sql.append("sellDate").append(">=?)");
                params.add(query.getDBFromDate());
            }
        }
        Cursor cursor = null;
        try {
            cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[0]));
            if (cursor != null && cursor.moveToNext()) {
                // Car costs are stored only when there is no query or the query covers all dates,
                // and the sale price is stored negated. The count and first buy date are stored in
                // every case.
                if (query == null || query.isAllDates()) {
                    mcs.setCarPurchaseCostUser(cursor.getDouble(0));
                    mcs.setCarSaleCostUser(-cursor.getDouble(1));
                    mcs.setCarInitialCostUser(cursor.getDouble(2));
                }
                mcs.setCarsCount(cursor.getInt(3));
                mcs.setFirstCarPurchaseDateDB(cursor.getString(4));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The inner subquery aggregates refuels per car, the result is left-joined to the cars and
     * then grouped by distance unit, so each row sums the cars sharing a unit. The loop then
     * splits the rows into time-based and distance-based totals and stores them on the two stats
     * objects.
     */
    private static void completeRefuelStats(final MyCarDbAdapter db, final MyCarStatsVO mcs, final ItemsQuery query) {
        List<String> countParams = new ArrayList<String>();
        List<String> allParams = new ArrayList<String>();

        StringBuilder sql = new StringBuilder();
        sql.append("select c.distance_unit,sum(r.distance), MIN(r.minDate), MAX(r.maxDate), ");
        sql.append("sum(r.refuelCount) ,");
        sql.append("SUM(c.init_mileage), ");
        // Gives init_mileage minus purchase_init_mileage, or 0 when no purchase value is set,
        // because coalesce then falls back to init_mileage.
        sql.append("SUM(ifnull(c.init_mileage,0)-coalesce(c.purchase_init_mileage,c.init_mileage,0)) ,");
        sql.append("SUM(r.validDistance), ");
        sql.append("SUM(r.refuelCost) ");
        sql.append("FROM cars c left join ");
        sql.append("(select _id, sum(distance) distance, MIN(refuelDate) minDate, MAX(refuelDate) maxDate, ");
        sql.append("count(refuelDate) refuelCount, sum(validDistance) validDistance, sum(refuelCost) refuelCost FROM(");
        sql.append("SELECT ");
        // The three %case1% placeholders are later replaced with the same date condition, so only
        // refuels inside the range contribute a date, a valid distance and a cost, while
        // r.distance is taken without it. DISTINCT collapses rows that are identical in every
        // selected column.
        sql.append("distinct c._id ,%case1% then ");
            sql.append("r.refuelDate else null end refuelDate, r.distance , ");
            sql.append("%case1% then ");
            sql.append("r.distance else 0 end validDistance , ");
            sql.append("%case1% then ");
            sql.append("ifnull(r.cost_def_curr,r.price*r.quantity+r.price_2*r.quantity_2) else 0 end refuelCost ");
        sql.append("FROM cars c, items r WHERE r.car_id=c._id ");
        // date condition placed in each of the three %case1% occurrences
        StringBuilder caseStatement = new StringBuilder();
        caseStatement.append("case when 1=1");
        if (query != null) {
            if (query.getFromDate() != null) {
                caseStatement.append(" AND r.refuelDate>=?");
                allParams.add(query.getDBFromDate());
                countParams.add(query.getDBFromDate());
            }
            if (query.getTillDate() != null) {
                caseStatement.append(" AND r.refuelDate<=?");
                allParams.add(query.getDBTillDate());
                countParams.add(query.getDBTillDate());
            }
            // countParams holds the case's bound values once, and adding it twice gives three
            // copies in placeholder order. Example with both dates and a car name: [from, till,
            // from, till, from, till, name, till, name].
            allParams.addAll(countParams);
            allParams.addAll(countParams);
            if (query.getCarName() != null) {
                sql.append(" AND c.name=?");
                allParams.add(query.getCarName());
            }
            // This till-date test sits in the inner WHERE, so refuels after the till date are left
            // out of every column, including the plain distance sum.
            if (query.getTillDate() != null) {
                sql.append(" AND r.refuelDate<=?");
                allParams.add(query.getDBTillDate());
            }
        }
        sql.append(") GROUP BY _id) r on r._id=c._id ");
        // The outer name filter limits the cars side of the left join. Without it, every car
        // yields a row, and cars without refuels have NULL refuel figures.
        if (query != null && query.getCarName() != null) {
            sql.append(" WHERE c.name=?");
            allParams.add(query.getCarName());
        }
        sql.append(" group by c.distance_unit  ");
        // String.replace substitutes every %case1% occurrence, not just the first.
        String sqlString = sql.toString().replace("%case1%", caseStatement);

        Cursor cursor = null;
        double distanceRefuelTotal = 0, timeRefuelTotal = 0;
        double distanceTotal = 0, timeTotal = 0;
        double distanceDrivenTotal = 0, timeDrivenTotal = 0;
        double distanceCostUser = 0, timeCostUser = 0;
        String firstRefuelDate = null, lastRefuelDate = null;
        try {
            cursor = db.getMDb().rawQuery(sqlString, allParams.toArray(new String[allParams.size()]));
            while (cursor.moveToNext()) {
                // A null unit, like any non-time unit, is added to the distance totals.
                DistanceUnitE unit = DistanceUnitE.valueOf(cursor.getInt(0));
                if (unit != null && unit.isTimeUnit()) {
                    timeRefuelTotal += cursor.getDouble(7);
                    // The total adds the initial mileage to the refuel distances, while the driven
                    // figure adds the pre-purchase offset instead. For example, init 10000,
                    // purchase 8000 and 5000 of refuel distance give a total of 15000 and a driven
                    // figure of 7000.
                    timeTotal += cursor.getDouble(1) + cursor.getDouble(5);
                    timeDrivenTotal += cursor.getDouble(6) + cursor.getDouble(1);
                    timeCostUser += cursor.getDouble(8);
                } else {
                    distanceRefuelTotal += cursor.getDouble(7);
                    distanceTotal += cursor.getDouble(1) + cursor.getDouble(5);
                    distanceDrivenTotal += cursor.getDouble(6) + cursor.getDouble(1);
                    distanceCostUser += cursor.getDouble(8);
                }
                // Dates are compared as strings, keeping the smallest first date and the largest
                // last date across rows; NULL dates from rows without refuels are ignored.
                String rowFirstDate = cursor.getString(2);
                if (rowFirstDate != null && (firstRefuelDate == null || rowFirstDate.compareTo(firstRefuelDate) < 0)) {
                    firstRefuelDate = rowFirstDate;
                }
                String rowLastDate = cursor.getString(3);
                if (rowLastDate != null && (lastRefuelDate == null || rowLastDate.compareTo(lastRefuelDate) > 0)) {
                    lastRefuelDate = rowLastDate;
                }
                // These setters run for every row, so after the loop mcs holds the overall first
                // and last dates. The refuel count is added onto whatever count mcs already held.
                mcs.setFirstRefuelDateDB(firstRefuelDate);
                mcs.setLastRefuelDateDB(lastRefuelDate);
                mcs.setRefuelCount(mcs.getRefuelCount()+cursor.getInt(4));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The totals are stored even when no row came back, in which case the stats objects
        // receive zeros.
        mcs.getDistanceStats().setTotalRefuelDistanceDb(distanceRefuelTotal);
        mcs.getDistanceStats().setTotalDistanceDb(distanceTotal);
        mcs.getDistanceStats().setTotalDrivenDistanceDb(distanceDrivenTotal);
        mcs.getDistanceStats().setRefuelsCostUser(distanceCostUser);
        mcs.getHoursStats().setTotalRefuelDistanceDb(timeRefuelTotal);
        mcs.getHoursStats().setTotalDistanceDb(timeTotal);
        mcs.getHoursStats().setTotalDrivenDistanceDb(timeDrivenTotal);
        mcs.getHoursStats().setRefuelsCostUser(timeCostUser);
    }

    /**
     * Computes the average, minimum and maximum distance between refuels for each distance unit,
     * ignoring refuels with no distance or a non-zero refuel type. Time-unit figures go to the
     * hours stats and the rest to the distance stats.
     */
    private static void completeDistanceStats(final MyCarDbAdapter db, final ItemsQuery query, final MyCarStatsVO mcs) {
        List<String> params = new ArrayList<String>();
        StringBuilder distanceSql = new StringBuilder();
        distanceSql.append("SELECT c.distance_unit, AVG(distance), MIN(distance), MAX(distance)");
        distanceSql.append(" FROM cars c, items r WHERE r.car_id=c._id ");
        // skip refuels without a distance
        distanceSql.append(" AND r.distance!=0 AND r.distance not null AND r.distance!=\"\"");
        // only refuels of type 0 or without a type
        distanceSql.append(" AND (r.refuel_type=0 OR r.refuel_type is null)");

        if (query != null) {
            if (query.getFromDate() != null) {
                distanceSql.append(" AND r.refuelDate>=?");
                params.add(query.getDBFromDate());
            }
            if (query.getTillDate() != null) {
                distanceSql.append(" AND r.refuelDate<=?");
                params.add(query.getDBTillDate());
            }
            if (query.getCarName() != null) {
                distanceSql.append(" AND c.name=?");
                params.add(query.getCarName());
            }
        }

        distanceSql.append(" GROUP BY c.distance_unit");
        Cursor cursor = null;
        double userDistanceAverage = 0;
        double userDistanceMin = 0;
        double userDistanceMax = 0;
        double userTimeAverage = 0;
        double userTimeMin = 0;
        double userTimeMax = 0;
        try {
            cursor = db.getMDb().rawQuery(distanceSql.toString(), params.toArray(new String[params.size()]));
            // Rows of every non-time unit are added together, so with a single such unit the
            // values pass through unchanged.
            while (cursor.moveToNext()) {
                DistanceUnitE unit = DistanceUnitE.valueOf(cursor.getInt(0));
                if (unit != null && unit.isTimeUnit()) {
                    userTimeAverage+= cursor.getDouble(1);
                    userTimeMin += cursor.getDouble(2);
                    userTimeMax += cursor.getDouble(3);
                } else {
                    userDistanceAverage += cursor.getDouble(1);
                    userDistanceMin += cursor.getDouble(2);
                    userDistanceMax += cursor.getDouble(3);
                }
            }
            // Zeros are stored when no refuel qualifies.
            mcs.getDistanceStats().setRefuelTripDistanceAverage(userDistanceAverage);
            mcs.getDistanceStats().setRefuelTripDistanceMin(userDistanceMin);
            mcs.getDistanceStats().setRefuelTripDistanceMax(userDistanceMax);
            mcs.getHoursStats().setRefuelTripDistanceAverage(userTimeAverage);
            mcs.getHoursStats().setRefuelTripDistanceMin(userTimeMin);
            mcs.getHoursStats().setRefuelTripDistanceMax(userTimeMax);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an open cursor of refuel, service and bill costs per car and month, tagged with
     * record_type 1, 2 or 3, and filtered by car, date and item type.
     */
    public static Cursor getRunningCostsForMonthlyCostsChart(MyCarDbAdapter db, ItemsQuery query) {
        List<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM (");
        // strftime('%m') yields only the two-digit month, so costs from the same month of
        // different years share one month value.
        sql.append("SELECT c.name as name, strftime('%m', r.refuelDate) as month,");
            sql.append("ifnull(r.cost_def_curr,r.quantity*r.");
            sql.append("price+r.quantity_2*r.price_2");
            sql.append(") ");
            sql.append(" as cost, r.refuelDate as date, 1 as record_type");
        sql.append(" FROM items r JOIN cars").append(
                " c ON c._id=r.car_id");
        // A refuel qualifies when its converted cost or either price is non-zero and not NULL.
        // These OR terms belong to this branch only, because its WHERE clause ends at the UNION
        // ALL.
        sql.append(" WHERE (r.cost_def_curr!=0 AND r.cost_def_curr not null)");
        sql.append(" or (r.price!=0 AND r.price");
            sql.append(" not null)");
        sql.append(" or (r.price_2!=0 AND r.price_2");
            sql.append(" not null)");
        sql.append(" UNION ALL ");
        sql.append("SELECT c.name as name, strftime('%m', s.date) as month,");
        sql.append("s.cost_def_curr as cost,");
        sql.append("s.date as date, 2 as record_type");
        sql.append(" FROM services_records s JOIN cars c ON c._id=s.car_id");
        // This join and the service_id test in the WHERE clause below go together; both depend on
        // the same type-2 subtype condition.
        if (query.getItemType() == 2 && query.getFilterSubType() != 0) {
            sql.append(" JOIN services_links sl on s._id = sl.service_record_id ");
        }
        sql.append(" WHERE s.cost_def_curr!=0 AND s.cost_def_curr not null");
        if (query.getItemType() == 2 && query.getFilterSubType() != 0) {
            sql.append(" and service_id= ").append(Integer.toString(query.getFilterSubType()));
        }
        sql.append(" UNION ALL ");
        sql.append("SELECT c.name as name, strftime('%m', b.date) as month,");
        sql.append("b.cost_def_curr as cost,");
        sql.append("b.date as date, 3 as record_type");
        sql.append(" FROM bills b JOIN cars c ON c._id=b.car_id");
        sql.append(" WHERE b.cost_def_curr!=0 AND b.cost_def_curr not null");
        if (query.getItemType() == 3 && query.getFilterSubType() != 0) {
            sql.append(" AND bill_type_id = ").append(Integer.toString(query.getFilterSubType()));
        }
        sql.append(") ");
        sql.append(" WHERE 1=1 ");
        if (StringUtils.isNotEmpty(query.getCarName())) {
            sql.append(" AND name=?");
            params.add(query.getCarName());
        }
        if (query.getFromDate() != null) {
            sql.append(" AND date>=?");
            params.add(query.getDBFromDate());
        }
        if (query.getTillDate() != null) {
            sql.append(" AND date<=?");
            params.add(query.getDBTillDate());
        }
        // A non-zero item type keeps one branch; type 4 matches nothing, because this union has no
        // trips.
        if (query.getItemType() != 0) {
            sql.append(" AND record_type=").append(query.getItemType());
        }
        sql.append(" ORDER BY name,month");
        // The caller must close the returned cursor.
        return db.getMDb().rawQuery(sql.toString(), params.toArray(new String[params.size()]));

    }


    /**
     * Returns 0 for a null name. Otherwise it returns the car's initial mileage plus the refuel
     * distances up to date, or all refuels when date is null. If that comes out as 0, it falls
     * back to the initial mileage alone.
     */
    public static double getCarDBTotalMileage(final MyCarDbAdapter db, final String carName, final Date date) {
        if (carName == null) {
            return 0;
        }
        double dbMileage = 0d;

        // maximum odometer is the sum of the initial
        // plus the distance series driven for that car
        List<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        // DISTINCT over init_mileage, refuelDate and distance counts two refuels with the same
        // date and distance only once. Example: init 10000 with refuels of 300 and 450 gives
        // 10750.
        sql.append("SELECT init_mileage+ SUM(distance) FROM (SELECT distinct cars.init_mileage, items.refuelDate,items.distance ");
        sql.append("FROM cars LEFT JOIN items ON items.car_id=cars._id WHERE cars.name=?");
        params.add(carName);
        // The date test is in the WHERE clause on the LEFT JOIN's right-hand table, so a car with
        // no refuel on or before date gets no joined row, and init_mileage plus the empty SUM is
        // NULL.
        if (date != null) {
            sql.append(" AND items.refuelDate<=?");
            params.add(DateUtils.formatDBDate(date));
        }
        sql.append(")");
        Cursor cursor = null;
        try {
            cursor = db.getMDb().rawQuery(sql.toString(), params.toArray(new String[params.size()]));
            if (cursor != null && cursor.moveToNext()) {
                dbMileage = cursor.getDouble(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A result read as 0 triggers a separate lookup of init_mileage alone for the named car.
        if (0 == dbMileage) {
            try {
                cursor = db.getMDb().query("cars",
                        new String[]{"init_mileage"},
                        "name=?",
                        new String[]{carName}, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    dbMileage = cursor.getDouble(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return dbMileage;
    }
}
