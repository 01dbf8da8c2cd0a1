/*
 * Holds one car's distance statistics and derives costs per distance unit and average distance per
 * day, month and year. Setters take distances in database units and convert them once with the
 * current distance unit, so setTimeUnit must be called before them for the HOURS conversion to
 * apply. Bills, services and refuel costs are divided by the refuel distance. Car purchase, sale
 * and initial costs are divided by the driven distance, and only when the query covers all dates.
 * String getters return an empty string when the number is zero, and the total cost and per-day
 * values are cached in fields.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;

import java.util.Date;

/**
 * Class:   MyCarStatsDistanceVO<br>
 * Purpose: Contains stats related to distance: times, distance, cost per distance, etc.
 */
public class MyCarStatsDistanceVO {

    /**
     * Multiplies the cached per-day distance to give the yearly figure.
     */
    public static final int FACTOR_DAYS_PER_YEAR = 365;
    /**
     * A month is taken as 30 days, so a daily distance of 40 gives 1200 per month.
     */
    public static final double FACTOR_DAYS_PER_MONTH = 30;

    private final ItemsQuery itemsQuery;

    /**
     * Holds the last result of getBillsCostPerDistanceUnitNumber and is overwritten on each call,
     * so the string getters read it right after refreshing it.
     */
    private double billsCostPerDistanceUnit;
    private double refueUserCost;
    private double refuelCostPerDistanceUnit;
    /**
     * Caches the sum built by getTotalCostPerDistanceUnitNumber; zero means it has not been
     * computed yet or every component was zero.
     */
    private double totalCostPerDistanceUnit;
    private double totalDrivenDistanceUser;
    /**
     * Caches the per-day distance in user units, which may be hours rather than kilometres; it
     * stays zero until a span of at least one day is found.
     */
    private double totalDrivenKmPerDay;
    private double totalRefuelDistanceUser;
    private double totalUserDistance;

    // Distance in the units corresponding to the type of car (km or hours)
    private double firstRefuelDistanceUser;
    /**
     * These formatted strings stay null until their setters are called.
     */
    private String refuelTripDistanceMin;
    private String refuelTripDistanceMax;
    private String refuelTripDistanceAverage;
    private double servicesCostPerDistanceUnit;

    /**
     * Every setter converts with this unit as it stands at call time, so values set before
     * setTimeUnit keep the DEFAULT conversion.
     */
    private DistanceUnitE distanceUnitE = DistanceUnitE.DEFAULT;

    /**
     * Shared aggregate stats that supply costs, dates and refuel counts to the calculations here.
     */
    public final MyCarStatsVO stats;

    public MyCarStatsDistanceVO(MyCarStatsVO stats, ItemsQuery itemsQuery) {
        super();
        this.stats = stats;
        this.itemsQuery = itemsQuery;
    }

    // Getters

    public String getBillsCostPer100DistanceUnit() {
        // Refreshes the billsCostPerDistanceUnit field, which the zero check below reads.
        getBillsCostPerDistanceUnitNumber();
        if (0 == billsCostPerDistanceUnit) {
            return "";
        }
        // Scales to 100 units, so 0.12 per unit is shown as 12.
        return ConverterUtils.getFormattedCostDefaultCurrency(billsCostPerDistanceUnit * 100, true);
    }

    public String getBillsCostPerDistanceUnit() {
        getBillsCostPerDistanceUnitNumber();
        if (0 == billsCostPerDistanceUnit) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(billsCostPerDistanceUnit, true);
    }

    /**
     * Divides the bills cost from stats by the refuel distance, not the driven distance, and
     * returns zero when no refuel distance is set.
     */
    public double getBillsCostPerDistanceUnitNumber() {
        // Cost per distance unit for the selected period
        billsCostPerDistanceUnit = getCostPerRefuelDistanceNumber(stats.billsUserCost);
        return billsCostPerDistanceUnit;
    }

    public String getCarInitCostPerDistanceUnit(boolean per100) {
        // Passes the carInitialCost field of stats directly, while the numeric variant below reads
        // getCarInitialCostUserNumber.
        return getCostPerDrivenDistance(stats.carInitialCost, per100);
    }

    public double getCarInitCostPerDistanceUnitNumber(boolean per100) {
        return getCostPerDrivenDistanceNumber(stats.getCarInitialCostUserNumber(), per100);
    }

    public String getCarPurchaseCostPerDistanceUnit(boolean per100) {
        return getCostPerDrivenDistance(stats.carPurchaseCost, per100);
    }

    public double getCarPurchaseCostPerDistanceUnitNumber(boolean per100) {
        return getCostPerDrivenDistanceNumber(stats.getCarPurchaseCostUserNumber(), per100);
    }

    public String getCarSaleCostPerDistanceUnit(boolean per100) {
        return getCostPerDrivenDistance(stats.carSaleCost, per100);
    }

    public double getCarSaleCostPerDistanceUnitNumber(boolean per100) {
        return getCostPerDrivenDistanceNumber(stats.getCarSaleCostUserNumber(), per100);
    }

    public String getCostPerDrivenDistance(double cost, boolean per100) {
        // A zero cost gives an empty string, but a non-zero cost can still be formatted as zero
        // when the next method returns zero.
        if (0 == cost) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(getCostPerDrivenDistanceNumber(cost, per100), true);
    }

    public double getCostPerDrivenDistanceNumber(double cost, boolean per100) {
        // Returns zero unless all dates are queried and the driven distance is non-zero, which
        // also avoids dividing by zero; a cost of 15000 over 50000 gives 0.3, or 30 with per100.
        if (itemsQuery.isAllDates() && totalDrivenDistanceUser != 0) {
            double result = cost / totalDrivenDistanceUser;
            if (per100) {
                return 100 * result;
            }
            return result;
        }
        return 0;
    }

    public double getCostPerRefuelDistanceNumber(double cost) {
        double result = 0;
        // With no refuel distance the result stays zero, which the string getters show as empty.
        if (totalRefuelDistanceUser != 0) {
            result = cost / totalRefuelDistanceUser;
        }
        return result;
    }

    public String getRefuelCostPer100DistanceUnit() {
        getRefuelCostPerDistanceUnitNumber();
        if (0 == refuelCostPerDistanceUnit) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(refuelCostPerDistanceUnit * 100, true);
    }

    public String getRefuelCostPerDistanceUnit() {
        getRefuelCostPerDistanceUnitNumber();
        if (0 == refuelCostPerDistanceUnit) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(refuelCostPerDistanceUnit, true);
    }

    public double getRefuelCostPerDistanceUnitNumber() {
        // Cost per distance unit for the selected period
        refuelCostPerDistanceUnit = getCostPerRefuelDistanceNumber(refueUserCost);
        return refuelCostPerDistanceUnit;
    }

    public String getRefuelTripDistanceAverage() {
        return refuelTripDistanceAverage;
    }

    public String getRefuelTripDistanceMax() {
        return refuelTripDistanceMax;
    }

    public String getRefuelTripDistanceMin() {
        return refuelTripDistanceMin;
    }

    public double getRefuelsCostUserNumber() {
        return refueUserCost;
    }

    public String getServicesCostPer100DistanceUnit() {
        // Same refresh-then-check pattern, using the package-private services helper.
        getServicesCostPerDistanceUnitUser();
        if (0 == servicesCostPerDistanceUnit) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(servicesCostPerDistanceUnit * 100, true);
    }

    public String getServicesCostPerDistanceUnit() {
        getServicesCostPerDistanceUnitUser();
        if (0 == servicesCostPerDistanceUnit) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(servicesCostPerDistanceUnit, true);
    }

    /**
     * Divides the services cost from stats by the refuel distance and stores the result for the
     * string getters.
     */
    double getServicesCostPerDistanceUnitUser() {
        // Cost per distance unit for the selected period
        servicesCostPerDistanceUnit = getCostPerRefuelDistanceNumber(stats.getServicesCostUserNumber());
        return servicesCostPerDistanceUnit;
    }

    public String getTotalCostPer100DistanceUnit() {
        getTotalCostPerDistanceUnitNumber();
        if (0 == totalCostPerDistanceUnit) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(totalCostPerDistanceUnit * 100, true);
    }

    public String getTotalCostPerDistanceUnit() {
        getTotalCostPerDistanceUnitNumber();
        if (0 == totalCostPerDistanceUnit) {
            return "";
        }
        return ConverterUtils.getFormattedCostDefaultCurrency(totalCostPerDistanceUnit, true);
    }

    public double getTotalCostPerDistanceUnitNumber() {
        // Cost per distance unit for the selected period
        if (0 == totalCostPerDistanceUnit) {
            totalCostPerDistanceUnit += getRefuelCostPerDistanceUnitNumber();
            totalCostPerDistanceUnit += getServicesCostPerDistanceUnitUser();
            totalCostPerDistanceUnit += getBillsCostPerDistanceUnitNumber();
            // Adjust the expenses with the cost that has the trip
            totalCostPerDistanceUnit += stats.getTripStats().getTripCostPerDistanceUnitNumber(stats);
            // Per-unit values (false) are added so all terms share one scale; these three
            // driven-distance terms add zero unless all dates are queried.
            totalCostPerDistanceUnit += getCarInitCostPerDistanceUnitNumber(false);
            totalCostPerDistanceUnit += getCarPurchaseCostPerDistanceUnitNumber(false);
            totalCostPerDistanceUnit += getCarSaleCostPerDistanceUnitNumber(false);
        }
        return totalCostPerDistanceUnit;
    }

    /**
     * Total distance in user units
     *
     * @return the formatted totalUserDistance
     */
    public String getTotalDistanceUser() {
        return ConverterUtils.getFormattedDouble(totalUserDistance, FieldType.DISTANCE_ROUNDED, true);
    }

    public double getTotalDistanceUserNumber() {
        return totalUserDistance;
    }

    public String getTotalDistanceUserPerDay() {
        getTotalDistanceUserPerDayNumber();
        if (0 == totalDrivenKmPerDay) {
            return "";
        }
        return ConverterUtils.getFormattedDouble(totalDrivenKmPerDay, FieldType.DISTANCE_ROUNDED, true);
    }

    public double getTotalDistanceUserPerDayNumber() {
        if (0 == totalDrivenKmPerDay) {
            long days;
            // With all dates, the full day span is used; otherwise stats supplies the running day
            // span.
            if (itemsQuery.isAllDates()) {
                days = stats.getDaysDiff();
            } else {
                days = stats.getRunningDaysDiff();
            }

            // Check if there is at least one day to divide
            if (days > 0) {
                double distance;
                // Driven distance is used only for all dates with a known purchase date; otherwise
                // the refuel distance is used.
                if (itemsQuery.isAllDates() && stats.firstCarPurchaseDate != null) {
                    distance = totalDrivenDistanceUser;
                } else {
                    distance = totalRefuelDistanceUser;
                }

                // If year mode is selected with a single refuel, don't include the first refuel distance
                if (itemsQuery != null && itemsQuery.isDuringCurrentYear() && stats.refuelCount == 1) {
                    distance -= firstRefuelDistanceUser;
                    // Otherwise don't include the distance of the first refuel,
                    // just if it was included, as there is no previous
                    // odometer reading to measure the distance
                } else if (stats.firstRefuelDate != null &&
                        stats.firstRefuelDate.equals(stats.getEarliestDate())) {
                    distance -= firstRefuelDistanceUser;
                }
                // A distance of 3000 over 100 days gives 30 per day, then 900 per month and 10950
                // per year.
                totalDrivenKmPerDay = distance / days;
            }
        }
        return totalDrivenKmPerDay;
    }

    public String getTotalDistanceUserPerMonth() {
        getTotalDistanceUserPerDayNumber();
        // Reads the cached per-day value right after refreshing it, so the month and year figures
        // never use a stale zero.
        double distance = totalDrivenKmPerDay * FACTOR_DAYS_PER_MONTH;
        if (0 == distance) {
            return "";
        }
        return ConverterUtils.getFormattedDouble(distance, FieldType.DISTANCE_ROUNDED, true);
    }

    public String getTotalDistanceUserPerYear() {
        getTotalDistanceUserPerDayNumber();
        double distance = totalDrivenKmPerDay * FACTOR_DAYS_PER_YEAR;
        if (0 == distance) {
            return "";
        }
        return ConverterUtils.getFormattedDouble(distance, FieldType.DISTANCE_ROUNDED, true);
    }

    public String getTotalDrivenDistanceUser() {
        return ConverterUtils.getFormattedDouble(totalDrivenDistanceUser, FieldType.DISTANCE_ROUNDED, true);
    }

    public double getTotalDrivenDistanceUserNumber() {
        return totalDrivenDistanceUser;
    }

    public String getTotalRefuelDistanceUser() {
        return ConverterUtils.getFormattedDouble(totalRefuelDistanceUser, FieldType.DISTANCE_ROUNDED, true);
    }

    public double getTotalRefuelDistanceUserNumber() {
        return totalRefuelDistanceUser;
    }

    // Setters

    /**
     * Set the first refuel distance, converted to user units
     */
    public void setFirstRefuelDistanceDb(double firstRefuelDist) {
        // Converted with distanceUnitE at call time and later subtracted in the per-day
        // calculation.
        this.firstRefuelDistanceUser = ConverterUtils.getUserDistance(firstRefuelDist, distanceUnitE);
    }

    public void setRefuelTripDistanceAverage(double averageUser) {
        // Only the formatted text is kept, formatted with the current distanceUnitE.
        this.refuelTripDistanceAverage = ConverterUtils.getFormattedDistance(averageUser, distanceUnitE, true);
    }

    public void setRefuelTripDistanceMax(double maxdistUser) {
        this.refuelTripDistanceMax = ConverterUtils.getFormattedDistance(maxdistUser, distanceUnitE, true);
    }

    public void setRefuelTripDistanceMin(double mindistUser) {
        this.refuelTripDistanceMin = ConverterUtils.getFormattedDistance(mindistUser, distanceUnitE, true);
    }

    public void setRefuelsCostUser(double price) {
        // Stored as given, with no unit conversion, and later divided by the refuel distance.
        this.refueUserCost = price;
    }

    public void setTimeUnit() {
        // Switches later conversions to hours; values already set are not converted again.
        this.distanceUnitE = DistanceUnitE.HOURS;
    }

    public void setTotalDistanceDb(double total) {
        // This total is only exposed through its getters and is not used in any cost or per-day
        // calculation here.
        totalUserDistance = ConverterUtils.getUserDistance(total, distanceUnitE);
    }

    public void setTotalDrivenDistanceDb(double totalDriven) {
        // Driven distance is the divisor for car purchase, sale and initial costs, and for the
        // per-day distance when all dates are queried.
        totalDrivenDistanceUser = ConverterUtils.getUserDistance(totalDriven, distanceUnitE);
    }

    public void setTotalRefuelDistanceDb(double totalRefuel) {
        // Refuel distance is the divisor for refuel, services and bills costs, and the default
        // distance for the per-day figure.
        totalRefuelDistanceUser = ConverterUtils.getUserDistance(totalRefuel, distanceUnitE);
    }
}
