/*
 * Holds a car's trip statistics: counts as strings, distance and cost totals in two StatsUserVO
 * objects, and the first and last trip dates. Derived costs (per distance unit and per day) are
 * computed on first request from a MyCarStatsVO passed in, then cached in fields. A cached value
 * of zero counts as "not yet computed", so it is computed again on every call while it stays zero.
 * Month and year costs are built from the per-day figure. Setters parse database date strings and
 * turn empty counts into "0".
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.FieldType;
import com.valbeno.android.utils.StringUtils;

import java.util.Date;

public class MyCarStatsTripVO {
	
	private String count;
	private StatsUserVO tripDistanceStats;
	private StatsUserVO tripCostStats;
	private String inProgressCount;
	private String reimbursedCount;
	
	private double firstDayTripCost;
	private Date firstTripDate;
	private Date lastTripDate;
	/**
	 * Cache of total trip cost divided by total refuel distance; 0 means not yet computed or no
	 * distance available.
	 */
	private double tripsCostPerDistanceUnit;
	private double tripsCostPer100DistanceUnit;
	private double tripsCostPerMonth;
	private double tripsCostPerYear;
	/**
	 * Cache for the per-day cost, filled by getTripsCostPerDayNumber and read by the day, month
	 * and year getters.
	 */
	private double tripsCostPerDay;	
	
	public MyCarStatsTripVO() {
		super();
		// Both stats objects exist from construction with rounded field types, so the getters
		// return them until a setter replaces them.
		this.tripDistanceStats = new StatsUserVO(FieldType.DISTANCE_ROUNDED);
		this.tripCostStats = new StatsUserVO(FieldType.COST_ROUNDED);
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @return the firstDayTripCost
	 */
	public double getFirstDayTripCost() {
		return firstDayTripCost;
	}

	/**
	 * @return the firstTripDate
	 */
	public Date getFirstTripDate() {
		return firstTripDate;
	}

	/**
	 * @return the inProgressCount
	 */
	public String getInProgressCount() {
		return inProgressCount;
	}

	/**
	 * @return the lastTripDate
	 */
	public Date getLastTripDate() {
		return lastTripDate;
	}

	/**
	 * @return the reimbursedCount
	 */
	public String getReimbursedCount() {
		return reimbursedCount;
	}

	public String getTripCostPer100DistanceUnit(MyCarStatsVO totalStats) {
		// The distance must be above zero, which avoids division by zero; for example, a cost of
		// 50 over a distance of 400 gives 0.125 per unit.
		if(0 == tripsCostPerDistanceUnit && totalStats.getDistanceStats().getTotalRefuelDistanceUserNumber() > 0 ){
			tripsCostPerDistanceUnit = getTripsTotalCostNumber() / totalStats.getDistanceStats().getTotalRefuelDistanceUserNumber();
		}
		// Scales the cached per-unit cost by 100, so 0.125 becomes 12.5; returns null rather than
		// a formatted zero.
		return (0 != tripsCostPerDistanceUnit ? ConverterUtils.getFormattedCostDefaultCurrency(tripsCostPerDistanceUnit * 100,true) : null);
	}

	public String getTripCostPerDistanceUnit(MyCarStatsVO totalStats) {
		// Called only for its side effect of filling tripsCostPerDistanceUnit.
		getTripCostPerDistanceUnitNumber(totalStats);
		return (0 != tripsCostPerDistanceUnit) ? ConverterUtils.getFormattedCostDefaultCurrency(tripsCostPerDistanceUnit,true) : null;
	}
	
	public double getTripCostPerDistanceUnitNumber(MyCarStatsVO totalStats) {
		if(0 == tripsCostPerDistanceUnit && totalStats.getDistanceStats().getTotalRefuelDistanceUserNumber() > 0 ){
			tripsCostPerDistanceUnit = getTripsTotalCostNumber() / totalStats.getDistanceStats().getTotalRefuelDistanceUserNumber();
		}
		return tripsCostPerDistanceUnit;
	}

	/**
	 * @return the tripCostStats
	 */
	public StatsUserVO getTripCostStats() {
		return tripCostStats;
	}

	/**
	 * @return the tripDistanceStats
	 */
	public StatsUserVO getTripDistanceStats() {
		return tripDistanceStats;
	}

	public String getTripsCostPerDay(MyCarStatsVO totalStats) {
		getTripsCostPerDayNumber(totalStats);
		return MyCarStatsVO.getCostPerDay(tripsCostPerDay);
	}
	
	public double getTripsCostPerDayNumber(MyCarStatsVO totalStats) {
		if(0 == tripsCostPerDay){
			// The count is parsed with Integer.parseInt, so setCount must have stored a numeric
			// string; null or non-numeric text throws NumberFormatException.
			tripsCostPerDay = totalStats.getCostPerDay(this.tripCostStats.getTotalNumber(), this.firstTripDate, this.firstDayTripCost,Integer.parseInt(getCount()));
		}
		return tripsCostPerDay;
	}

	public String getTripsCostPerMonth(MyCarStatsVO totalStats) {
		// The month figure is derived from the cached per-day value, so this call must run first
		// to fill it.
		getTripsCostPerDayNumber(totalStats);
		return MyCarStatsVO.getCostPerMonth(tripsCostPerDay,-Double.MAX_VALUE);
	}

	public String getTripsCostPerYear(MyCarStatsVO totalStats) {
		getTripsCostPerDayNumber(totalStats);
		return MyCarStatsVO.getCostPerYear(tripsCostPerDay,-Double.MAX_VALUE);
	}
	
	public String getTripsTotalCost(){
		// Returns null when the total is zero, so callers get no text instead of a zero cost.
		return (getTripCostStats() != null && getTripCostStats().getTotalNumber() != 0) ?
				getTripCostStats().getTotal() : null;
	}
	public double getTripsTotalCostNumber(){
		// Yields 0 when there are no cost stats, which keeps the per-distance division defined.
		return (getTripCostStats() != null) ?
				getTripCostStats().getTotalNumber() : 0;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * @param firstDayTripCost the firstDayTripCost to set
	 */
	public void setFirstDayTripCostUser(double firstDayTripCost) {
		// Stores the first-day cost, which the per-day computation passes on to MyCarStatsVO.
		this.firstDayTripCost = firstDayTripCost;
	}

	/**
	 * @param firstTripDate the firstTripDate to set
	 */
	public void setFirstTripDateDB(String firstTripDate) {
		// Converts a database-format date string into a Date through DateUtils.
		this.firstTripDate = DateUtils.parseDBDate(firstTripDate);
	}

	/**
	 * @param inProgressCount the inProgressCount to set
	 */
	public void setInProgressCount(String inProgressCount) {
		// Empty input is stored as "0", so the count always holds a displayable number string.
		this.inProgressCount = StringUtils.isEmpty(inProgressCount) ? "0" : inProgressCount;
	}

	/**
	 * @param lastTripDate the lastTripDate to set
	 */
	public void setLastTripDateDB(String lastTripDate) {
		this.lastTripDate = DateUtils.parseDBDate(lastTripDate);
	}

	/**
	 * @param reimbursedCount the reimbursedCount to set
	 */
	public void setReimbursedCount(String reimbursedCount) {
		this.reimbursedCount = StringUtils.isEmpty(reimbursedCount) ? "0" : reimbursedCount;
	}

	/**
	 * @param tripCostStats the tripCostStats to set
	 */
	public void setTripCostStats(StatsUserVO tripCostStats) {
		this.tripCostStats = tripCostStats;
	}

	/**
	 * @param tripDistanceStats the tripDistanceStats to set
	 */
	public void setTripDistanceStats(StatsUserVO tripDistanceStats) {
		this.tripDistanceStats = tripDistanceStats;
	}
}
