package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.FieldType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Generic class for the statistics
 */
@SuppressWarnings("PMD.TooManyMethods")
public class MyCarStatsVO {
    /**
     * Month and year figures multiply a per-day cost by these fixed factors. Example: 2.5 per day
     * gives 75 per month and 912.5 per year.
     */
    public static final double FACTOR_DAYS_PER_MONTH = 30;
    public static final int FACTOR_DAYS_PER_YEAR = 365;
    /**
     * Per-day values are computed lazily, and 0 means "not yet computed". A real result of 0 is
     * recomputed on every call, and a non-zero result is never refreshed. All costs, counts, dates
     * and tripStats must therefore be set before the first per-day, per-month or per-year getter
     * runs.
     */
    private double billsCostPerDay;
    /** Number of bills */
    protected int billsCounts;
    /** Accumulated bill cost of the report */
    protected double billsUserCost;
    /** Accumulated car cost of the report */
    protected double carInitialCost;
    private double carInitialCostPerDay;
    /** Accumulated car cost of the report */
    protected double carPurchaseCost;
    private double carPurchaseCostPerDay;
    /** Accumulated car cost of the report */
    protected double carSaleCost;
    private double carSaleCostPerDay;
    /** Number of distinct cars in the report */
    protected int carsCount;
    /**
     * Cached day spans also use 0 to mean "not yet computed".
     */
    private long daysCount;
    private long runningDaysCount;
    private MyCarStatsDistanceVO distanceStats;
    /** Earliest date of the statistics */
    protected Date earliestDate;
    private Date earliestRunningDate;
    /** First bill date */
    protected Date firstBillDate;
    /** Date of the first car added in the report */
    protected Date firstCarPurchaseDate;
    /** Accumulated first bill cost for the report */
    protected double firstDayBillCost;
    /** Accumulated first refuel cost for the report */
    protected double firstDayRefuelCost;
    /** Accumulated first service cost for the report */
    protected double firstDayServiceCost;
    /** First refuel date */
    protected Date firstRefuelDate;
    /** First service date */
    protected Date firstServiceDate;
    /** Statistics of hours when kms are not available at the pump */
    private MyCarStatsDistanceVO hoursStats;
    private final List<MyCarStatsFuelVO> fuelStats = new ArrayList<>();
    /**
     * This decides the date mode. The day-span methods read it without a null check, so it must be
     * non-null whenever any per-day figure is computed.
     */
    private final ItemsQuery itemsQuery;
    /** Last bill date */
    protected Date lastBillDate;
    /** Last refuel date */
    protected Date lastRefuelDate;
    /** Last service date */
    protected Date lastServiceDate;
    /** Latest date of a refuel, service, bill or trip in the report */
    protected Date latestDate;
    private double refuelCostPerDay;
    /** Number of refuels */
    protected int refuelCount;
    private double serviceCostPerDay;
    /** Number of services */
    protected int servicesCount;
    /** Accumulated service cost of the report */
    protected double servicesUserCost;
    private double totalCostPerDay;
    /** Accumulated total cost of the report */
    protected double totalUserCost;
    private MyCarStatsTripVO tripStats;
    private boolean usePurchaseInitMileage = false;

    /**
     * Default constructor.
     *
     * @param itemsQuery ItemsQuery object
     */
    public MyCarStatsVO(final ItemsQuery itemsQuery) {
        this.itemsQuery = itemsQuery;
    }

    /**
     * Returns a value limited according to a max allowed value. Example
     * abs(value) = 1234.35, maxValue = 999 returns 999
     *
     * @param value    The current value
     * @param maxValue The max value allowed
     * @return value limited to a max allowed
     */
    public static double getBoundedValue(final double value, final double maxValue) {
        // The magnitude is clamped and the sign is kept. The sign of maxValue is ignored, so a
        // negative cap behaves like its positive value. Example: -1500 with 999 gives -999, and
        // 500 with 999 stays 500.
        double res = value;
        if (Math.abs(res) > Math.abs(maxValue)) {
            if (res > 0) {
                res = Math.abs(maxValue);
            } else {
                res = -Math.abs(maxValue);
            }
        }
        return res;
    }

    /**
     * Formats a cost per day with the default currency symbol.
     *
     * @param economyCost MyCar economy cost
     * @return The string representation of the cost with currency symbol added, or empty when zero
     */
    public static String getCostPerDay(final double economyCost) {
        // The zero test is exact, so a tiny non-zero remainder from earlier arithmetic is still
        // formatted.
        if (0 == economyCost) {
            return "";
        }

        return ConverterUtils.getFormattedCostDefaultCurrency(economyCost, true);
    }

    /**
     * Returns the cost per month. The cost number is limited in some cases to avoid unreal numbers. for example 1000
     * cost per day could be 30k cost per month. 30k doesn't have any sense, so in this kind of cases we limit
     *
     * @param costPerDay Cost per day number
     * @param maxValue   The max allowed value
     * @return cost per month as String
     */
    public static String getCostPerMonth(final double costPerDay, final double maxValue) {
        return getFormattedCost(getCostPerMonthDouble(costPerDay, maxValue));
    }

    /**
     * Returns the cost per month. The cost number is limited in some cases to avoid unreal numbers. for example 1000
     * cost per day could be 30k cost per month. 30k doesn't have any sense, so in this kind of cases we limit
     *
     * @param costPerDay Cost per day number
     * @param maxValue   The max allowed value
     * @return cost per month as double
     */
    public static double getCostPerMonthDouble(final double costPerDay, final double maxValue) {
        // Example: 40 per day gives 1200 per month. With a cap of 1000 the result is 1000.
        final double res = costPerDay * FACTOR_DAYS_PER_MONTH;
        // Avoids to get unreal values for the cost per month
        return getBoundedValue(res, maxValue);
    }

    /**
     * Returns the cost per year. The cost number is limited in some cases to avoid unreal numbers. for example 1000
     * cost per day could be 365k cost per year. 365k doesn't have any sense, so in this kind of cases we limit
     *
     * @param costPerDay Cost per day number
     * @param maxValue   The max allowed value
     * @return cost per year as String
     */
    public static String getCostPerYear(final double costPerDay, final double maxValue) {
        return getFormattedCost(getCostPerYearDouble(costPerDay, maxValue));
    }

    /**
     * Returns the cost per year. The cost number is limited in some cases to avoid unreal numbers. for example 1000
     * cost per day could be 365k cost per year. 365k doesn't have any sense, so in this kind of cases we limit
     *
     * @param costPerDay Cost per day number
     * @param maxValue   The max allowed value
     * @return cost per year as double
     */
    public static double getCostPerYearDouble(final double costPerDay, final double maxValue) {
        // Example: 40 per day gives 14600 per year. With a cap of 12000 the result is 12000.
        final double res = costPerDay * FACTOR_DAYS_PER_YEAR;

        // Avoids to get unreal values for the cost per year
        return getBoundedValue(res, maxValue);
    }

    /**
     * Formats a cost as a rounded cost.
     *
     * @param value Cost input
     * @return Formatted cost, or empty when zero
     */
    public static String getFormattedCost(final double value) {
        if (0 == value) {
            return "";
        }
        final double result = value;

        return ConverterUtils.getFormattedDouble(result, FieldType.COST_ROUNDED, true);
    }

    /**
     * Add stats for different fuel types.
     *
     * @param stats Fuel stats
     */
    public void addFuelStats(final MyCarStatsFuelVO stats) {
        // Duplicates are kept. getFuelStats(FuelTypeE) returns the first entry added for a type.
        fuelStats.add(stats);
    }

    /**
     * Returns bills cost per day as String.
     *
     * @return Bills cost per day as String
     */
    public String getBillsCostPerDay() {
        // This call fills the cached field, which is read directly on the next line.
        getBillsCostPerDayNumber();
        return getCostPerDay(billsCostPerDay);
    }

    /**
     * Returns bills cost per day as double.
     *
     * @return Bills cost per day as double
     */
    public double getBillsCostPerDayNumber() {
        if (0 == billsCostPerDay) {
            // Bills pass their first date, first-day cost and count. In the current-year mode, at
            // least two bills are needed for a non-zero rate.
            billsCostPerDay = getCostPerDay(billsUserCost, firstBillDate, firstDayBillCost, billsCounts);
        }
        return billsCostPerDay;
    }

    /**
     * Returns the bill cost per month. The cost number is limited in some cases to avoid unreal numbers. for example
     * 1000
     * cost per day could be 30k cost per month. 30k doesn't have any sense, so in this kind of cases we limit
     *
     * @return Cost user per month as String
     */
    public String getBillsCostPerMonth() {
        getBillsCostPerDayNumber();
        return getCostPerMonth(billsCostPerDay, Double.MAX_VALUE);
    }

    /**
     * Returns the bill cost per year. The cost number is limited in some cases to avoid unreal numbers. for example
     * 1000
     * cost per day could be 365k cost per year. 365k doesn't have any sense, so in this kind of cases we limit
     *
     * @return Cost user per year as String
     */
    public String getBillsCostPerYear() {
        getBillsCostPerDayNumber();
        return getCostPerYear(billsCostPerDay, Double.MAX_VALUE);
    }

    /**
     * Returns the bills cost for the current user's database.
     *
     * @return bills cost for the current user's database
     */
    public String getBillsCostUser() {
        return getFormattedCost(billsUserCost);
    }

    /**
     * Returns the bills cost for the current user's database.
     *
     * @return bills cost for the current user's database
     */
    public double getBillsCostUserNumber() {
        return billsUserCost;
    }

    /**
     * Returns the count of the statistics bills.
     *
     * @return Count of bills
     */
    public int getBillsCounts() {
        return billsCounts;
    }

    /**
     * Returns the initial car cost per day.
     *
     * @return Initial car cost per day
     */
    public String getCarInitalCostPerDay() {
        return getCostPerDay(getCarInitalCostPerDayNumber());
    }

    /**
     * Returns the initial car cost per day.
     *
     * @return Initial car cost per day
     */
    public double getCarInitalCostPerDayNumber() {
        if (0 == carInitialCostPerDay) {
            // This passes no date, no first-day cost and a count of 1. Over all dates the span
            // runs from the earliest date and nothing is removed. In the current-year mode the
            // count of 1 makes the per-day cost 0.
            carInitialCostPerDay = getCostPerDay(carInitialCost, null, 0, 1);
        }
        return carInitialCostPerDay;
    }

    /**
     * Returns the initial car cost per month.
     *
     * @return Initial car cost per month
     */
    public String getCarInitalCostPerMonth() {
        // The car cost itself caps the month figure, so a short span cannot make the monthly share
        // exceed the whole cost. Example: 1000 over 10 days is 100 per day and 3000 per month,
        // which is capped to 1000.
        return getCostPerMonth(getCarInitalCostPerDayNumber(), carInitialCost);
    }

    /**
     * Returns the initial car cost per year.
     *
     * @return Initial car cost per year
     */
    public String getCarInitalCostPerYear() {
        // The car cost caps the year figure in the same way as the month figure.
        return getCostPerYear(getCarInitalCostPerDayNumber(), carInitialCost);
    }

    /**
     * Returns the initial car cost for the current user's database.
     *
     * @return initial car cost for the current user's database
     */
    public String getCarInitialCostUser() {
        return getFormattedCost(carInitialCost);
    }

    /**
     * Returns the initial car cost for the current user's database.
     *
     * @return initial car cost for the current user's database
     */
    public double getCarInitialCostUserNumber() {
        return carInitialCost;
    }

    /**
     * Returns the car purchase cost per day.
     *
     * @return Car purchase cost per day
     */
    public String getCarPurchaseCostPerDay() {
        return getCostPerDay(getCarPurchaseCostPerDayNumber());
    }

    /**
     * Returns the car purchase cost per day.
     *
     * @return Car purchase cost per day
     */
    public double getCarPurchaseCostPerDayNumber() {
        if (0 == carPurchaseCostPerDay) {
            // The arguments and outcome in each mode are the same as for the initial car cost.
            carPurchaseCostPerDay = getCostPerDay(carPurchaseCost, null, 0, 1);
        }
        return carPurchaseCostPerDay;
    }

    /**
     * Returns the car purchase cost per month.
     *
     * @return Car purchase cost per month
     */
    public String getCarPurchaseCostPerMonth() {
        // The purchase cost caps the month figure, so it never exceeds the whole purchase cost.
        return getCostPerMonth(getCarPurchaseCostPerDayNumber(), carPurchaseCost);
    }

    /**
     * Returns the car purchase cost per year.
     *
     * @return Car purchase cost per year
     */
    public String getCarPurchaseCostPerYear() {
        return getCostPerYear(getCarPurchaseCostPerDayNumber(), carPurchaseCost);
    }

    /**
     * Returns the car purchase costs for the current user's database.
     *
     * @return car purchase costs for the current user's database
     */
    public String getCarPurchaseCostUser() {
        return getFormattedCost(carPurchaseCost);
    }

    /**
     * Returns the car purchase costs for the current user's database.
     *
     * @return car purchase costs for the current user's database
     */
    public double getCarPurchaseCostUserNumber() {
        return carPurchaseCost;
    }

    /**
     * Returns the car sale cost per day.
     *
     * @return Car sale cost per day
     */
    public String getCarSaleCostPerDay() {
        return getCostPerDay(getCarSaleCostPerDayNumber());
    }

    /**
     * Returns the car sale cost per day.
     *
     * @return Car sale cost per day
     */
    public double getCarSaleCostPerDayNumber() {
        if (0 == carSaleCostPerDay) {
            // The arguments and outcome in each mode are the same as for the initial car cost.
            carSaleCostPerDay = getCostPerDay(carSaleCost, null, 0, 1);
        }
        return carSaleCostPerDay;
    }

    /**
     * Returns the car sale cost per month.
     *
     * @return Car sale cost per month
     */
    public String getCarSaleCostPerMonth() {
        // The sale cost caps the month figure. The sign of the cap is ignored, so the result keeps
        // the sign of the per-day value.
        return getCostPerMonth(getCarSaleCostPerDayNumber(), carSaleCost);
    }

    /**
     * Returns the Car sale cost per year.
     *
     * @return Car sale cost per year
     */
    public String getCarSaleCostPerYear() {
        return getCostPerYear(getCarSaleCostPerDayNumber(), carSaleCost);
    }

    /**
     * Returns the Car sale costs for the current user's database.
     *
     * @return Car sale costs for the current user's database
     */
    public String getCarSaleCostUser() {
        return getFormattedCost(carSaleCost);
    }

    /**
     * Returns the Car sale costs for the current user's database.
     *
     * @return Car sale costs for the current user's database
     */
    public double getCarSaleCostUserNumber() {
        return carSaleCost;
    }

    /**
     * Returns the count of the statistics cars.
     *
     * @return Count of cars
     */
    public int getCarsCount() {
        return carsCount;
    }

    /**
     * Given a cost (the statistics cost) of a statistics item (refuel, service, bill.) provides the cost per day. We
     * need the first statistics date, the current date and the statistics own items count.
     *
     * @param cost              Cost for the current stats
     * @param date              Ref date
     * @param firstDayTypeCost  The first day cost
     * @param firstDayTypeCount The first daycount
     * @return Cost per day as double
     */
    public double getCostPerDay(final double cost, final Date date, final double firstDayTypeCost,
                                final int firstDayTypeCount) {
        // The rate is worked out in one of three modes. Over all dates, the span runs from the
        // given date (or the earliest date when null) to the latest date, and the first-day cost
        // is always removed. For the current year, fewer than two items give 0, and the first-day
        // cost is removed only when the given date equals the report's earliest date. Any other
        // filter uses the cached report span and removes nothing. Example: cost 300, first-day
        // cost 60 and a 24-day span give (300 - 60) / 24 = 10 per day.
        double myCost = cost;
        long daysRef;
        if (itemsQuery != null && itemsQuery.isAllDates()) {
            daysRef = getDaysDiff(date, null);
            // subtract first on the whole period in order to not generate wrong cost per day
            myCost -= firstDayTypeCost;
        } else if (itemsQuery != null && itemsQuery.isDuringCurrentYear()) {
            if (firstDayTypeCount > 1) {
                daysRef = getDaysDiff();
                if (getEarliestDate() != null && getEarliestDate().equals(date)) {
                    // subtract first on the whole period in order to not generate wrong cost per day
                    myCost -= firstDayTypeCost;
                }
            } else {
                // One item in the current year has no interval to spread over. Callers that pass a
                // count of 1, such as the car cost getters, always get 0 in this mode.
                return 0;
            }
        } else {
            daysRef = getDaysDiff();
        }
        double res = 0;
        // A span of zero or fewer days gives 0 instead of dividing.
        if (daysRef > 0) {
            res = myCost / daysRef;
        }

        return res;
    }

    /**
     * Returns the amount of days in the statistics. This is important for cost per day parts in the current
     * statistics.
     *
     * @return days in the report
     */
    protected long getDaysDiff() {
        // The span is cached after the first non-zero result. A zero span is recomputed on each
        // call.
        if (0 == daysCount) {
            Date earliestDateRef = getEarliestDate();
            final Date latestDateRef = getLatestDate();

            if (earliestDateRef != null && latestDateRef != null && earliestDateRef.equals(latestDateRef)) {
                // if the statistics are only for one day, we take the initial period date filter
                // otherwise we get zero days diff, and division per zero does not give any result
                earliestDateRef = itemsQuery.getFromDate();
            } else if (itemsQuery.is1YearDiff() && !itemsQuery.isDuringCurrentYear()) {
                // A one-year filter outside the current year counts a fixed 365 days whatever the
                // data dates are. The value is returned before daysCount is set, so it is not
                // cached and is returned again on each call.
                return FACTOR_DAYS_PER_YEAR;
            }
            daysCount = DateUtils.daysBetween(earliestDateRef, latestDateRef);
        }
        return daysCount;
    }

    /**
     * Returns the amount of days between two specified dates.
     *
     * @param date1 Date 1
     * @param date2 Date 2
     * @return amount of days
     */
    private long getDaysDiff(Date date1, Date date2) {
        // Null arguments fall back to the report's earliest and latest dates. Unlike
        // getDaysDiff(), this version returns 365 for any one-year filter, including the current
        // year, and never caches.
        if (date1 == null) {
            date1 = getEarliestDate();
        }

        if (date2 == null) {
            date2 = getLatestDate();
        }

        if (date1 != null && date2 != null && date1.equals(date2)) {
            // if the statistics are only for one day, we take the initial period date filter
            // otherwise we get zero days diff, and division per zero does not give any result
            date1 = itemsQuery.getFromDate();
        } else if (itemsQuery.is1YearDiff()) {
            return FACTOR_DAYS_PER_YEAR;
        }
        return DateUtils.daysBetween(date1, date2);
    }

    /**
     * The earliest date is the minimum of the first refuel, service and bill dates. Over all dates
     * the first car purchase date also counts. For a period filter other than the current year,
     * the query's from-date also counts. It is cached once non-null.
     */
    Date getEarliestDate() {
        if (earliestDate == null) {
            earliestDate = firstRefuelDate;
            earliestDate = DateUtils.minDate(earliestDate, firstServiceDate);
            earliestDate = DateUtils.minDate(earliestDate, firstBillDate);
            earliestDate = DateUtils.minDate(earliestDate, firstServiceDate);
            if (itemsQuery != null) {
                if (itemsQuery.isAllDates()) {
                    // the earliest date can be the car purchase date
                    earliestDate = DateUtils.minDate(earliestDate, firstCarPurchaseDate);
                } else if (!itemsQuery.isDuringCurrentYear()) {
                    earliestDate = DateUtils.minDate(earliestDate, itemsQuery.getFromDate());
                }
            }
        }
        return earliestDate;
    }

    /**
     * Get the earliest running date, skipping purchase date or before period filter, but taking into account just the
     * actual data run of the car.
     *
     * @return earliest running date
     */
    private Date getEarliestRunningDate() {
        // This works like getEarliestDate(), except that the car purchase date never counts.
        // Running spans therefore start at the first recorded use of the car, not at its purchase.
        if (earliestRunningDate == null) {
            earliestRunningDate = firstRefuelDate;
            earliestRunningDate = DateUtils.minDate(earliestRunningDate, firstServiceDate);
            earliestRunningDate = DateUtils.minDate(earliestRunningDate, firstBillDate);
            earliestRunningDate = DateUtils.minDate(earliestRunningDate, firstServiceDate);
            if (itemsQuery != null && !itemsQuery.isAllDates() && !itemsQuery.isDuringCurrentYear()) {
                earliestRunningDate = DateUtils.minDate(earliestRunningDate, itemsQuery.getFromDate());
            }
        }
        return earliestRunningDate;
    }

    public MyCarStatsDistanceVO getDistanceStats() {
        return distanceStats;
    }

    public Date getFirstBillDate() {
        return firstBillDate;
    }

    public String getFirstBillDateDB() {
        return DateUtils.formatDBDate(firstBillDate);
    }

    public Date getFirstRefuelDate() {
        return firstRefuelDate;
    }

    public String getFirstRefuelDateDB() {
        return DateUtils.formatDBDate(firstRefuelDate);
    }

    public Date getFirstServiceDate() {
        return firstServiceDate;
    }

    public String getFirstServiceDateDB() {
        return DateUtils.formatDBDate(firstServiceDate);
    }

    /**
     * Returns an object that wraps the statistics for a given fuel type.
     *
     * @param fuelType Fuel type to be check for corresponding statistics
     */
    public MyCarStatsFuelVO getFuelStats(final FuelTypeE fuelType) {
        // The list is scanned in insertion order and the first entry whose type equals fuelType is
        // returned. The result is null when nothing matches.
        MyCarStatsFuelVO res = null;

        for (int i = 0; i < fuelStats.size(); i++) {
            final MyCarStatsFuelVO current = fuelStats.get(i);

            if (current.getFuelType().equals(fuelType)) {
                res = current;
                break;
            }
        }

        return res;
    }

    /**
     * Returns the fuel stats by fuel type.
     */
    public List<MyCarStatsFuelVO> getFuelStats() {
        // This returns the internal list itself, so changes made through it change these
        // statistics.
        return fuelStats;
    }

    /**
     * Returns the latest date of refuels, services, bills or trips.
     *
     * @return Latest date of the statistics
     */
    private Date getLatestDate() {
        // The latest date is the maximum of the refuel, service, bill and trip dates, plus the
        // query's till-date outside the current year. It is cached once non-null. tripStats is
        // read without a null check, so it must be set before any day span is computed.
        if (latestDate == null) {
            latestDate = lastRefuelDate;
            latestDate = DateUtils.maxDate(latestDate, firstServiceDate);
            latestDate = DateUtils.maxDate(latestDate, lastBillDate);
            latestDate = DateUtils.maxDate(latestDate, lastServiceDate);
            latestDate = DateUtils.maxDate(latestDate, tripStats.getLastTripDate());
            if (itemsQuery.getTillDate() != null && !itemsQuery.isDuringCurrentYear()) {
                latestDate = DateUtils.maxDate(latestDate, itemsQuery.getTillDate());
            }
        }
        return latestDate;
    }

    /**
     * Returns stats of hours when kms are not available at the pump.
     */
    public MyCarStatsDistanceVO getHoursStats() {
        return hoursStats;
    }

    /**
     * Last refuel date.
     *
     * @return Last refuel date
     */
    public Date getLastRefuelDate() {
        return lastRefuelDate;
    }

    /**
     * Returns refuels cost per day as String.
     *
     * @return Refuels cost per day as String
     */
    public String getRefuelCostPerDay() {
        getRefuelCostPerDayNumber();
        return getCostPerDay(refuelCostPerDay);
    }

    /**
     * Returns refuels cost per day as double.
     *
     * @return Refuels cost per day as double
     */
    public double getRefuelCostPerDayNumber() {
        if (0 == refuelCostPerDay) {
            // The refuel cost is the sum of the distance and hours stats. In the current-year
            // mode, at least two refuels are needed for a non-zero rate.
            refuelCostPerDay = getCostPerDay(getTotalRefuelsCostUserNumber(), firstRefuelDate, firstDayRefuelCost,
                    refuelCount);
        }
        return refuelCostPerDay;
    }

    /**
     * Returns the refuel cost per month. The cost number is limited in some cases to avoid unreal numbers. for example
     * 1000 cost per day could be 30k cost per month. 30k doesn't have any sense, so in this kind of cases we limit
     *
     * @return Cost user per month as String
     */
    public String getRefuelCostPerMonth() {
        getRefuelCostPerDayNumber();
        return getCostPerMonth(refuelCostPerDay, Double.MAX_VALUE);
    }

    /**
     * Returns the refuel cost per year. The cost number is limited in some cases to avoid unreal numbers. for example
     * 1000
     * cost per day could be 365k cost per year. 365k doesn't have any sense, so in this kind of cases we limit
     *
     * @return Cost user per year as String
     */
    public String getRefuelCostPerYear() {
        getRefuelCostPerDayNumber();
        return getCostPerYear(refuelCostPerDay, Double.MAX_VALUE);
    }

    /**
     * Returns the count of refuels for the current statistics.
     *
     * @return Number of refuels
     */
    public int getRefuelCount() {
        return refuelCount;
    }

    /**
     * Returns the amount of days between a running date range. Omits purchase dates. For statistics, we need actual
     * running dates.
     *
     * @return amount of days for the running dates
     */
    protected long getRunningDaysDiff() {
        // The rules are the same as getDaysDiff(), but the span starts at the earliest running
        // date and uses its own cache, runningDaysCount.
        if (0 == runningDaysCount) {
            Date earliestDateRef = getEarliestRunningDate();
            final Date latestDateRef = getLatestDate();

            if (earliestDateRef != null && latestDateRef != null && earliestDateRef.equals(latestDateRef)) {
                // if the statistics are only for one day, we take the initial period date filter
                // otherwise we get zero days diff, and division per zero does not give any result
                earliestDateRef = itemsQuery.getFromDate();
            } else if (itemsQuery.is1YearDiff() && !itemsQuery.isDuringCurrentYear()) {
                return FACTOR_DAYS_PER_YEAR;
            }
            runningDaysCount = DateUtils.daysBetween(earliestDateRef, latestDateRef);
        }
        return runningDaysCount;
    }

    /**
     * Returns service cost per day as String.
     *
     * @return Service cost per day as String
     */
    public String getServiceCostPerDay() {
        getServiceCostPerDayNumber();
        return getCostPerDay(serviceCostPerDay);
    }

    /**
     * Returns service cost per day as double.
     *
     * @return Service cost per day as double
     */
    public double getServiceCostPerDayNumber() {
        if (0 == serviceCostPerDay) {
            // In the current-year mode, at least two services are needed for a non-zero rate.
            // Otherwise the result is 0 and is recomputed on each call.
            serviceCostPerDay = getCostPerDay(servicesUserCost, firstServiceDate, firstDayServiceCost, servicesCount);
        }
        return serviceCostPerDay;
    }

    /**
     * Returns The service cost per month. The cost number is limited in some cases to avoid unreal numbers. for example
     * 1000 cost per day could be 30k cost per month. 30k doesn't have any sense, so in this kind of cases we limit
     *
     * @return Cost user per month as String
     */
    public String getServiceCostPerMonth() {
        getServiceCostPerDayNumber();
        return getCostPerMonth(serviceCostPerDay, Double.MAX_VALUE);
    }

    /**
     * Returns The service cost per year. The cost number is limited in some cases to avoid unreal numbers. for example
     * 1000
     * cost per day could be 365k cost per year. 365k doesn't have any sense, so in this kind of cases we limit
     *
     * @return Cost user per year as String
     */
    public String getServiceCostPerYear() {
        getServiceCostPerDayNumber();
        return getCostPerYear(serviceCostPerDay, Double.MAX_VALUE);
    }

    /**
     * Returns the service costs for the current user's database.
     *
     * @return service costs for the current user's database
     */
    public String getServicesCostUser() {
        return getFormattedCost(servicesUserCost);
    }

    /**
     * Returns the service costs for the current user's database.
     *
     * @return service costs for the current user's database
     */
    public double getServicesCostUserNumber() {
        return servicesUserCost;
    }

    /**
     * Count of services in the current statistics.
     *
     * @return Count of services
     */
    public int getServicesCount() {
        return servicesCount;
    }

    /**
     * Returns total cost per day as String.
     *
     * @return Total cost per day as String with currency
     */
    public String getTotalCostPerDay() {
        // This call fills the cached total, which is read directly on the next line.
        getTotalCostPerDayNumber();
        return getCostPerDay(totalCostPerDay);
    }

    /**
     * Returns total cost per day including refuels, bills, services, trips and car costs.
     *
     * @return Total cost per day as double
     */
    public double getTotalCostPerDayNumber() {
        // Each part fills its own cache as it is added. The total is only rebuilt while it is
        // still 0, so the += steps start from zero and never count a part twice. The trip part
        // reads tripStats, which must already be set.
        if (0 == totalCostPerDay) {
            totalCostPerDay += getRefuelCostPerDayNumber();
            totalCostPerDay += getBillsCostPerDayNumber();
            totalCostPerDay += getServiceCostPerDayNumber();
            totalCostPerDay += getTripStats().getTripsCostPerDayNumber(this);
            totalCostPerDay += getCarInitalCostPerDayNumber();
            totalCostPerDay += getCarPurchaseCostPerDayNumber();
            totalCostPerDay += getCarSaleCostPerDayNumber();
        }
        return totalCostPerDay;
    }

    /**
     * Returns the refuel + bills + service total cost per month. The cost number is limited in some cases to avoid
     * unreal numbers. for example 1000 cost per day could be 30k cost per month. 30k doesn't have any sense, so in
     * this kind of cases we limit
     *
     * @return Cost user per month as String
     */
    public String getTotalCostPerMonth() {
        // Each part is scaled and capped on its own before summing. The three car parts are capped
        // at their own costs. The others are effectively uncapped, because getBoundedValue ignores
        // the sign of the cap, so -Double.MAX_VALUE acts like Double.MAX_VALUE. A total of exactly
        // zero is shown as an empty string.
        double costPerMonth = 0;
        costPerMonth = getCostPerMonthDouble(getRefuelCostPerDayNumber(), Double.MAX_VALUE);
        costPerMonth += getCostPerMonthDouble(getBillsCostPerDayNumber(), Double.MAX_VALUE);
        costPerMonth += getCostPerMonthDouble(getServiceCostPerDayNumber(), Double.MAX_VALUE);
        costPerMonth += getCostPerMonthDouble(getTripStats().getTripsCostPerDayNumber(this), -Double.MAX_VALUE);
        costPerMonth += getCostPerMonthDouble(getCarInitalCostPerDayNumber(), carInitialCost);
        costPerMonth += getCostPerMonthDouble(getCarPurchaseCostPerDayNumber(), carPurchaseCost);
        costPerMonth += getCostPerMonthDouble(getCarSaleCostPerDayNumber(), carSaleCost);

        return getFormattedCost(costPerMonth);
    }

    /**
     * Returns the refuel + bills + service total cost per year. The cost number is limited in some cases to avoid
     * unreal numbers. for example 1000 cost per day could be 365k cost per year. 365k doesn't have any sense, so in
     * this kind of cases we limit
     *
     * @return Cost user per year as String
     */
    public String getTotalCostPerYear() {
        // This uses the same per-part capping as the month total, with the 365-day factor.
        double costPerYear = 0;
        costPerYear = getCostPerYearDouble(getRefuelCostPerDayNumber(), Double.MAX_VALUE);
        costPerYear += getCostPerYearDouble(getBillsCostPerDayNumber(), Double.MAX_VALUE);
        costPerYear += getCostPerYearDouble(getServiceCostPerDayNumber(), Double.MAX_VALUE);
        costPerYear += getCostPerYearDouble(getTripStats().getTripsCostPerDayNumber(this), -Double.MAX_VALUE);
        costPerYear += getCostPerYearDouble(getCarInitalCostPerDayNumber(), carInitialCost);
        costPerYear += getCostPerYearDouble(getCarPurchaseCostPerDayNumber(), carPurchaseCost);
        costPerYear += getCostPerYearDouble(getCarSaleCostPerDayNumber(), carSaleCost);
        return getFormattedCost(costPerYear);
    }

    /**
     * Returns the total costs for the current user's database.
     *
     * @return total costs for the current user's database
     */
    public String getTotalCostUser() {
        return getFormattedCost(totalUserCost);
    }

    /**
     * Returns the total costs for the current user's database.
     *
     * @return total costs for the current user's database
     */
    public double getTotalCostUserNumber() {
        return totalUserCost;
    }

    /**
     * Returns the refuels cost for the current user's database summing all distances stats.
     *
     * @return refuels cost for the current user's database
     */
    public String getTotalRefuelsCostUser() {
        return getFormattedCost(getTotalRefuelsCostUserNumber());
    }

    /**
     * Returns the refuels cost for the current user's database summing all distances stats.
     *
     * @return refuels cost for the current user's database
     */
    public double getTotalRefuelsCostUserNumber() {
        // Either source may be absent, and a missing one adds nothing. With both missing the
        // result is 0.
        double res = 0;
        if (distanceStats != null) {
            res += distanceStats.getRefuelsCostUserNumber();
        }

        if (hoursStats != null) {
            res += hoursStats.getRefuelsCostUserNumber();
        }
        return res;
    }

    /**
     * Returns wrapped trip statistics object.
     */
    public MyCarStatsTripVO getTripStats() {
        return tripStats;
    }

    public boolean isUsePurchaseInitMileage() {
        return usePurchaseInitMileage;
    }

    public void setBillsCostUser(final double billsCostUser) {
        this.billsUserCost = billsCostUser;
    }

    /**
     * Sets the count of bills.
     *
     * @param billsCount Bills count
     */
    public void setBillsCounts(final int billsCount) {
        this.billsCounts = billsCount;
    }

    public void setCarInitialCostUser(final double carInitialCostUser) {
        this.carInitialCost = carInitialCostUser;
    }

    public void setCarPurchaseCostUser(final double carPurchaseCostUser) {
        this.carPurchaseCost = carPurchaseCostUser;
    }

    public void setCarSaleCostUser(final double carSaleCostUser) {
        this.carSaleCost = carSaleCostUser;
    }

    /**
     * Count of cars for the current statistics. The statistics could be UNION ALL or filtered by a specific car. In the
     * former the count of distinct car could be greater than 1.
     *
     * @param carsCount Count of distinct car
     */
    public void setCarsCount(final int carsCount) {
        this.carsCount = carsCount;
    }

    /**
     * Sets the distance stats.
     *
     * @param distanceStats Distance VO
     */
    public void setDistanceStats(final MyCarStatsDistanceVO distanceStats) {
        this.distanceStats = distanceStats;
    }

    /**
     * Set the first bill date from DB.
     *
     * @param dbFirstDate First bill date from DB
     */
    public void setFirstBillDateDB(final String dbFirstDate) {
        this.firstBillDate = DateUtils.parseDBDate(dbFirstDate);
    }

    /**
     * Set the first car purchase date from DB.
     *
     * @param dbCarPurchaseDate First car purchase date from DB
     */
    public void setFirstCarPurchaseDateDB(final String dbCarPurchaseDate) {
        this.firstCarPurchaseDate = DateUtils.parseDBDate(dbCarPurchaseDate);
    }

    /**
     * First bill cost in the current statistics.
     *
     * @param firstBillCost First bill cost
     */
    public void setFirstDayBillCostUser(final double firstBillCost) {
        this.firstDayBillCost = firstBillCost;
    }

    /**
     * First refuel cost in the current statistics.
     *
     * @param firstRefuelCost First refuel cost
     */
    public void setFirstDayRefuelCostUser(final double firstRefuelCost) {
        this.firstDayRefuelCost = firstRefuelCost;
    }

    /**
     * First service cost in the current statistics.
     *
     * @param firstServiceCost First service cost
     */
    public void setFirstDayServiceCostUser(final double firstServiceCost) {
        this.firstDayServiceCost = firstServiceCost;
    }

    /**
     * Set the first refuel date from DB.
     *
     * @param dbFirstRefuel Date from DB
     */
    public void setFirstRefuelDateDB(final String dbFirstRefuel) {
        this.firstRefuelDate = DateUtils.parseDBDate(dbFirstRefuel);
    }

    /**
     * Set the first service date from DB.
     *
     * @param dbFirstService Date from DB
     */
    public void setFirstServiceDateDB(final String dbFirstService) {
        this.firstServiceDate = DateUtils.parseDBDate(dbFirstService);
    }

    /**
     * Set hours stats.
     *
     * @param hoursStats Hours stats
     */
    public void setHoursStats(final MyCarStatsDistanceVO hoursStats) {
        this.hoursStats = hoursStats;
    }

    /**
     * Set the latest bill date from DB.
     *
     * @param dbLastDate Latest bill date from DB
     */
    public void setLastBillDateDB(final String dbLastDate) {
        this.lastBillDate = DateUtils.parseDBDate(dbLastDate);
    }

    /**
     * Set the latest refuel date from DB.
     *
     * @param dbLastDate Latest refuel date from DB
     */
    public void setLastRefuelDateDB(final String dbLastDate) {
        this.lastRefuelDate = DateUtils.parseDBDate(dbLastDate);
    }

    /**
     * Set the latest service date from DB.
     *
     * @param dbLastDate Latest service date from DB
     */
    public void setLastServiceDateDB(final String dbLastDate) {
        this.lastServiceDate = DateUtils.parseDBDate(dbLastDate);
    }

    /**
     * Count of refuels in the current statistics.
     *
     * @param refuelsCount Number of refuels
     */
    public void setRefuelCount(final int refuelsCount) {
        this.refuelCount = refuelsCount;
    }

    public void setServicesCostUser(final double servicesCostUser) {
        this.servicesUserCost = servicesCostUser;
    }

    /**
     * Count of services in the current statistics.
     *
     * @param servicesCount Number of services
     */
    public void setServicesCount(final int servicesCount) {
        this.servicesCount = servicesCount;
    }

    public void setTotalCostUser(final double totalCostUser) {
        this.totalUserCost = totalCostUser;
    }

    /**
     * Sets an object that wraps trip statistics.
     *
     * @param tripStats Trip statistics' object
     */
    public void setTripStats(final MyCarStatsTripVO tripStats) {
        this.tripStats = tripStats;
    }

    public void setUsePurchaseInitMileage(final boolean usePurchaseInitMileage) {
        this.usePurchaseInitMileage = usePurchaseInitMileage;
    }
}
