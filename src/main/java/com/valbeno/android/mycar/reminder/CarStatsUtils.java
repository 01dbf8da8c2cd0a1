package com.valbeno.android.mycar.reminder;

import android.database.Cursor;

import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.CarDistance;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.Date;

/**
 * Helper class to calculate statistics about car mileage
 */
public class CarStatsUtils {

	/**
	 * Returns actual average car distance per day between from/till set dates from -distance- parameter
	 *  
	 * @param dbAdapter
	 * @param distance
	 * @return actual car distance per day in database units 
	 */
	private static double getAverageDistancePerDay(MyCarDbAdapter dbAdapter, CarDistance distance) {
		long days = DateUtils.daysBetween(distance.fromDate, distance.tillDate);
		// A same-day span returns 0 instead of dividing by zero. Callers treat 0 as an unknown
		// rate and fall back to another rate or skip.
		if(0L == days){
			return 0;
		}
		double from = GlobalStatsDao.getCarDBTotalMileage(dbAdapter, distance.carName, distance.fromDate);
		double till = GlobalStatsDao.getCarDBTotalMileage(dbAdapter, distance.carName, distance.tillDate);
		return (till - from) / days;
	}
	
	/**
	 * Returns average car distance per day between from/till set refuel distances from parameters
	 *  
	 * @param from
	 * @param till
	 * @return actual car distance per day in database units 
	 */
	private static double getAverageDistancePerDay(RefuelDao.CarRefuelDistance from, RefuelDao.CarRefuelDistance till){
		long days = DateUtils.daysBetween(from.getRefuelDate(), till.getRefuelDate());
		if(0L == days){
			return 0;
		}
		return (till.getDistanceDb() - from.getDistanceDb()) / days;
	}
	
	/**
	 * Returns average car distance per day between from/till set mileages from parameters
	 *  
	 * @param from
	 * @param till
	 * @return actual car distance per day in database units 
	 */
	private static double getAverageDistancePerDay(ClosestMileage from, ClosestMileage till){
		long days = DateUtils.daysBetween(from.mileageDate, till.mileageDate);
		if(0L == days){
			return 0;
		}
		return (till.carMileage - from.carMileage) / days;
	}
	
	/**
	 * Returns car distance info 
	 * (- initial mileage, total mileage recorded by application and date of first and last car refuel + length of time in days between first and last refuel)
	 *  
	 * @param dbAdapter
	 * @param carName
	 * @return car distance info
	 */
	private static CarDistance getCarDistance(MyCarDbAdapter dbAdapter,
			String carName) {
		// car initial mileage, last and first refuel date and mileage of app. -carName- (just one array element)
		ItemsQuery itemsQuery = new ItemsQuery(false);
		itemsQuery.setCarName(carName);
		CarDistance[] distanceRes = dbAdapter.getCarDistance(itemsQuery);

		// Only the first element is used; null when the adapter returns no array.
		return distanceRes != null ? distanceRes[0] : null;
	}
	
	/**
	 * Gets the closest car mileage for mileage specified 
	 * 
	 * @param dbAdapter
	 * @param targetMileageDB
	 * @param carName
	 * @return
	 */
	public static ClosestMileage getClosestCarMileage(MyCarDbAdapter dbAdapter, double targetMileageDB, String carName){
		// Returned untouched when no car distance is found, so every mileage is 0 and mileageDate
		// is null.
		ClosestMileage info = new ClosestMileage();
		
		// car initial mileage, last and first refuel date and mileage of app. -carName- (just one array element)
		CarDistance distance = getCarDistance(dbAdapter, carName);
		
		// something wrong happened
		if(null == distance){
			return info;
		}
		
		double carInitMileage = distance.carInitMileage;
		// actual car mileage
		double carActualMileage = carInitMileage +  distance.refuelDistanceDB;
		info.carMileage = carActualMileage;
		info.carMileageBefore = carActualMileage;
		info.mileageDate = distance.tillDate;
		info.carInitMileage = carInitMileage;
		
		// target mileage not reached yet: no need to look through refuels
		if(targetMileageDB >= carActualMileage){
			info.refuelBeforeDistancePerDay = getAverageDistancePerDay(dbAdapter, distance);
			return info;
		}
		
		Cursor refuelsCursor = null;
		try{
			refuelsCursor = RefuelDao.getAllCarRefuelsDistances(dbAdapter, carName, false);
			// not enough refuels recorded
			if(null == refuelsCursor || refuelsCursor.getCount() <= 1){
				return info;
			} else {
				ClosestMileage refuelInfo = new ClosestMileage();
				RefuelDao.CarRefuelDistance refuelDistance = new RefuelDao.CarRefuelDistance();
				
				double minimunDiff = Double.MAX_VALUE;
				// Rows are walked from the latest refuel back. Each row's distance is subtracted
				// from the previous mileage, so the first row sits at the current mileage.
				while(refuelsCursor.moveToNext()){
					RefuelDao.parseCarRefuelDistance(refuelsCursor, refuelDistance);
					refuelInfo.reset();
					refuelInfo.targetMileage = targetMileageDB;
					refuelInfo.mileageDate = refuelDistance.getRefuelDate();
					refuelInfo.carMileage = info.carMileageBefore;
					refuelInfo.carMileageAfter = info.carMileage;
					refuelInfo.carMileageBefore = info.carMileageBefore - refuelDistance.getDistanceDb();
					refuelInfo.carInitMileage = carInitMileage;
					
					// This is the rate of the segment between this refuel and the point kept so
					// far. It becomes the kept point's before rate and this refuel's after rate.
					info.refuelBeforeDistancePerDay = refuelInfo.refuelAfterDistancePerDay = getAverageDistancePerDay(refuelInfo, info);
					
					double diff = Math.abs(refuelInfo.carMileage - targetMileageDB);
					
					// Mileage falls with each row, so the first growing difference means the
					// previous refuel was the closest. If that refuel has no after rate, it takes
					// the rate of the segment just below it.
					if(diff > minimunDiff){
						if(0d == info.refuelAfterDistancePerDay){
							info.refuelAfterDistancePerDay = refuelInfo.refuelAfterDistancePerDay; 
						}
						break;
					} else {
						// refuelInfo is reused for each row, so its values are copied. The copied
						// before rate stays 0 until the next row sets it.
						info.copy(refuelInfo);
						minimunDiff = diff;
					}
				}
				
				/*
				 * All refuels were scanned. Consider actual distance per day
				 */
				if(refuelsCursor.isAfterLast()){
					if(targetMileageDB <= refuelInfo.carMileage){
						info.refuelAfterDistancePerDay = getAverageDistancePerDay(dbAdapter, distance);
					}
				}
				
			}
			
			return info;
		} finally{
			// Closes the cursor on every return path, including the early ones.
			if(refuelsCursor != null){
				refuelsCursor.close();
			}
		}
	}
	
	/**
	 * Gets the closest car mileage for date specified 
	 * 
	 * @param dbAdapter
	 * @param date
	 * @param carName
	 * @return
	 */
	public static ClosestMileage getClosestCarMileage(MyCarDbAdapter dbAdapter, Date date, String carName){
		ClosestMileage info = new ClosestMileage();
		
		// car initial mileage, last and first refuel date and mileage of app. -carName- (just one array element)
		CarDistance distance = getCarDistance(dbAdapter, carName);
		
		// something wrong happened
		if(null == distance || null == distance.tillDate){
			return info;
		}
		
		double carInitMileage = distance.carInitMileage;
		// actual car mileage
		double carActualMileage = carInitMileage +  distance.refuelDistanceDB;
		info.carMileage = carActualMileage;
		info.carMileageBefore = carActualMileage;
		info.mileageDate = distance.tillDate;
		info.carInitMileage = carInitMileage;
		
		// Dates after the last recorded date skip the refuel scan; an equal date still goes
		// through it.
		if(date.after(distance.tillDate)){
			info.refuelBeforeDistancePerDay = getAverageDistancePerDay(dbAdapter, distance);
			return info;
		}
		
		Cursor refuelsCursor = null;
		try{
			refuelsCursor = RefuelDao.getAllCarRefuelsDistances(dbAdapter, carName, false);
			// not enough refuels recorded
			if(null == refuelsCursor || refuelsCursor.getCount() <= 1){
				return info;
			} else {
				ClosestMileage refuelInfo = new ClosestMileage();
				RefuelDao.CarRefuelDistance refuelDistance = new RefuelDao.CarRefuelDistance();
				
				double minimunDiff = Double.MAX_VALUE;
				while(refuelsCursor.moveToNext()){
					RefuelDao.parseCarRefuelDistance(refuelsCursor, refuelDistance);
					refuelInfo.reset();
					refuelInfo.mileageDate = refuelDistance.getRefuelDate();
					refuelInfo.carMileage = info.carMileageBefore;
					refuelInfo.carMileageAfter = info.carMileage;
					refuelInfo.carMileageBefore = info.carMileageBefore - refuelDistance.getDistanceDb();
					refuelInfo.carInitMileage = carInitMileage;
					
					info.refuelBeforeDistancePerDay = refuelInfo.refuelAfterDistancePerDay = getAverageDistancePerDay(refuelInfo, info);
					
					// Closeness is measured by time in milliseconds, not by mileage.
					double diff = Math.abs(date.getTime() - refuelDistance.getRefuelDate().getTime());
					
					if(diff > minimunDiff){
						if(0d == info.refuelAfterDistancePerDay){
							info.refuelAfterDistancePerDay = refuelInfo.refuelAfterDistancePerDay; 
						}
						break;
					} else {
						info.copy(refuelInfo);
						minimunDiff = diff;
					}
				}
				
				/*
				 * All refuels were scanned. Consider actual car distance per day
				 */
				if(refuelsCursor.isAfterLast()){
					// A target date before the oldest refuel scanned uses the overall average
					// rate.
					if(date.before(refuelInfo.mileageDate)){
						info.refuelAfterDistancePerDay = getAverageDistancePerDay(dbAdapter, distance);
					}
				}
				
			}
			
			return info;
		} finally{
			if(refuelsCursor != null){
				refuelsCursor.close();
			}
		}
	}
	
	public static Double getEstimatedCarMileage(MyCarDbAdapter dbAdapter, Date date, String carName){
		// validate input
		if(null == date || StringUtils.isEmpty(carName)){
			return null;
		}
		
		ClosestMileage closestMileage = getClosestCarMileage(dbAdapter, date, carName);
		
		if(closestMileage != null && closestMileage.mileageDate != null){
			double estimatedMileageDb = 0;
			// With 20000 recorded at 40 per day, 10 days later gives 20400 and 10 days earlier
			// gives 19600.
			if(closestMileage.mileageDate.before(date)){
				estimatedMileageDb = closestMileage.carMileage +
						(closestMileage.getDistancePerDay() * DateUtils.daysBetween(closestMileage.mileageDate, date));
			} else if(closestMileage.mileageDate.after(date)){
				estimatedMileageDb = closestMileage.carMileage -
						(closestMileage.getDistancePerDay() * DateUtils.daysBetween(date, closestMileage.mileageDate));
				// A backward estimate never goes under the car init mileage.
				if(estimatedMileageDb < closestMileage.carInitMileage){
					estimatedMileageDb = closestMileage.carInitMileage;
				}
			} else {
				estimatedMileageDb = closestMileage.carMileage;
			}
			return estimatedMileageDb;
		}
		
		return null;
	}
	
	public static Double getEstimatedCarMileage2(MyCarDbAdapter dbAdapter, Date date, String carName){
		// validate input
		if(null == date || StringUtils.isEmpty(carName)){
			return null;
		}
		
		// car initial mileage, last and first refuel date and mileage of app. -carName- (just one array element)
		CarDistance distance = getCarDistance(dbAdapter, carName);
		
		// something wrong happened
		if(null == distance){
			return null;
		}
		
		Cursor refuelsCursor = null;
		try{
			refuelsCursor = RefuelDao.getAllCarRefuelsDistances(dbAdapter, carName, false);
			
			// no refuels recorded
			if(null == refuelsCursor || refuelsCursor.getCount() <= 0){
				// No estimate when no refuel is recorded.
				return null;
			}
			
			RefuelDao.CarRefuelDistance refuelDistance1 = new RefuelDao.CarRefuelDistance();
			RefuelDao.CarRefuelDistance refuelDistance2 = new RefuelDao.CarRefuelDistance();
			double minimunDiff = Double.MAX_VALUE;
			// refuelDistance2 keeps the refuel closest by date. refuelDistance1 ends as the first
			// farther one when the loop breaks.
			while(refuelsCursor.moveToNext()){
				RefuelDao.parseCarRefuelDistance(refuelsCursor, refuelDistance1);
				
				double diff = Math.abs(date.getTime() - refuelDistance1.getRefuelDate().getTime());
				
				if(diff > minimunDiff){
					break;
				} else {
					refuelDistance2.setDistanceDb(refuelDistance1.getDistanceDb());
					refuelDistance2.setRefuelDate(refuelDistance1.getRefuelDate());
					minimunDiff = diff;
				}
			}
			
			/*
			 * All refuels were scanned. Use the closest refuel distance
			 */
			if(refuelsCursor.isAfterLast()){
				// The loop ended without finding a farther refuel, so the closest one is returned
				// as is.
				return refuelDistance2.getDistanceDb();
			}
			
			Double estimatedDb = null;
			if(!refuelDistance1.equals(refuelDistance2)){
				// This is linear interpolation by time between the two refuels. With 1000 at day 0
				// and 1500 at day 10, a date at day 4 gives 1200.
				estimatedDb = refuelDistance1.getDistanceDb() + 
						(refuelDistance2.getDistanceDb() - refuelDistance1.getDistanceDb()) *
						(date.getTime() - refuelDistance1.getRefuelDate().getTime()) /
						(refuelDistance2.getRefuelDate().getTime() - refuelDistance1.getRefuelDate().getTime());
			}

			return estimatedDb;
		} finally{
			if(refuelsCursor != null){
				refuelsCursor.close();
			}
		}
	}
	
	/**
	 * Holds the result of a closest-mileage search. The before rate belongs to the segment below
	 * the chosen point and the after rate to the segment above it.
	 */
	public static class ClosestMileage{
		/**
		 * Mileage wanted to get closest mileage
		 */
		public double targetMileage;
		/**
		 * Mileage calculated
		 */
		public double carMileage;
		/**
		 * Car initial mileage
		 */
		public double carInitMileage;
		/**
		 * Date of the calculated mileage
		 */
		public Date mileageDate;
		/** Estimated average distance per day before refuel deletion */
		public double refuelBeforeDistancePerDay;
		/** Estimated average distance per day in the case refuel would removed  */
		public double refuelAfterDistancePerDay;
		/** Mileage before refuel deletion */
		public double carMileageBefore;
		/** Mileage if refuel would removed */
		public double carMileageAfter;
		
		ClosestMileage(){
			reset();
		}
		
		public void copy(ClosestMileage other) {
			targetMileage = other.targetMileage;
			carMileage = other.carMileage;
			carInitMileage = other.carInitMileage;
			mileageDate = other.mileageDate;
			carMileageAfter = other.carMileageAfter;
			carMileageBefore = other.carMileageBefore;
			refuelAfterDistancePerDay = other.refuelAfterDistancePerDay;
			refuelBeforeDistancePerDay = other.refuelBeforeDistancePerDay;
		}

		/**
		 * The before rate is used only when it is set and the point is not under the target;
		 * otherwise the after rate is used.
		 */
		public double getDistancePerDay() {
			return 0d != refuelBeforeDistancePerDay && !(carMileage < targetMileage) ? 
					refuelBeforeDistancePerDay : refuelAfterDistancePerDay;
		}
		
		/**
		 * carInitMileage is kept; callers set it again for every row.
		 */
		public void reset(){
			carMileage = 0;
			targetMileage = 0;
			mileageDate = null;
			carMileageAfter = 0;
			carMileageBefore = 0;
			refuelAfterDistancePerDay = 0;
			refuelBeforeDistancePerDay = 0;
		}
		
	}
}
