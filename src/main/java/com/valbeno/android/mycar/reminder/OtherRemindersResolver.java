/*
 * Computes the next time date and the next distance date of a reminder for each car it covers.
 * getReminderEvents opens a readable adapter, creates one event per car with the reminder and car
 * ids filled in, then passes it to completeReminderEvent, which subclasses override to choose the
 * frequencies. The time part adds the frequency to the last closed event's date. The distance part
 * projects a target mileage into a date using a daily distance estimate from CarStatsUtils. The
 * adapter is shared by all helpers and closed only after every car is done.
 */
package com.valbeno.android.mycar.reminder;

import android.content.Context;

import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.model.CarDistance;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Calculates reminder events based on time and distance frequencies */
public class OtherRemindersResolver extends AbstractReminderResolver {

	public OtherRemindersResolver(ReminderVO reminderVo, Context ctx) {
		super(reminderVo, ctx);
	}
	
	@Override
	public ReminderEventVO[] getReminderEvents() {
		MyCarDbAdapter dbAdapter = new MyCarDbAdapter(mCtx);
		try{
			dbAdapter.openReadable();

			List<CarVO> carsList = null;
			// A car id of zero means the reminder applies to every car.
			if(mReminderVo.getCarId() == 0l){
				carsList = CarDao.getAllCarsList(dbAdapter);
			} else {
				CarVO carVo = CarDao.getCar(dbAdapter, mReminderVo.getCarId());
				carsList = new ArrayList<CarVO>();
				carsList.add(carVo);
			}
			
			// Events are index-aligned with the car list, one per car.
			ReminderEventVO[] reminderEvents = new ReminderEventVO[carsList.size()];
			
			for(int i  = 0; i < carsList.size(); i++ ){
				CarVO car = carsList.get(i);
			
				ReminderEventVO reminderEvent = new ReminderEventVO();
				reminderEvents[i] = reminderEvent;
				reminderEvent.setReminderId(mReminderVo.getId());
				reminderEvent.setCarId(car.getId());
				completeReminderEvent(dbAdapter, reminderEvent, car);
			}
			
			return reminderEvents;
		} finally{
			// Closing in finally releases the database even if a DAO call throws.
			dbAdapter.close();
		}
	}
	
	protected void completeReminderEvent(MyCarDbAdapter dbAdapter, ReminderEventVO reminderEvent, CarVO car) {
		if(mReminderVo.isFrequency1Enabled()){
			completeTimeReminderEvent(dbAdapter, reminderEvent);
		}
		if(mReminderVo.isFrequency2Enabled()){
			completeDistanceReminder(dbAdapter, reminderEvent, car);
		}		
	}

	/**
	 * A closed event's next reminder date is moved forward by freq1Value units of the frequency
	 * type. Adding 3 MONTHS keeps the same day of the month three months later.
	 */
	protected void completeTimeReminderEvent(MyCarDbAdapter dbAdapter, ReminderEventVO reminderEvent) {
		// get the last closed reminder event for that reminder and car
		ReminderEventVO closedReminderEvent = ReminderEventDao.getClosedReminderEvent(dbAdapter, mReminderVo.getId(), reminderEvent.getCarId());
		Date nextNotificationDate = null;
		// A frequency value of zero leaves the next time date null.
		if(mReminderVo.getFreq1Value() != 0){
			Calendar nextRenewalCal = Calendar.getInstance();
			if(closedReminderEvent != null){
				nextRenewalCal.setTime(closedReminderEvent.getNextReminderDate());
				if(TimeFrequencyType.DAYS.equals(mReminderVo.getFreq1Type())){
					nextRenewalCal.add(Calendar.DATE, mReminderVo.getFreq1Value());
				} else if(TimeFrequencyType.MONTHS.equals(mReminderVo.getFreq1Type())){
					nextRenewalCal.add(Calendar.MONTH, mReminderVo.getFreq1Value());
				} else  if(TimeFrequencyType.YEARS.equals(mReminderVo.getFreq1Type())){
					nextRenewalCal.add(Calendar.YEAR, mReminderVo.getFreq1Value());
				}
			} else {
				// Without a closed event, the first notification falls on the start date itself.
				nextRenewalCal.setTime(mReminderVo.getFreq1StartDate());
			}
			nextNotificationDate = nextRenewalCal.getTime();
		}
		reminderEvent.setNextTimeDate(nextNotificationDate);		
	}
	
	private void completeDistanceReminder(MyCarDbAdapter dbAdapter, ReminderEventVO reminderEvent, CarVO car) {
		// car initial mileage, last and first refuel date and mileage (just one array element)
		ItemsQuery itemsQuery = new ItemsQuery(false);
		itemsQuery.setCarName(car.getName());
		CarDistance[] distanceRes = dbAdapter.getCarDistance(itemsQuery);
		
		if(distanceRes != null && distanceRes.length != 0){
			// With no refuel distance recorded, or a non-positive distance step, there is no rate
			// to project, so the distance date is cleared.
			if(distanceRes[0].refuelDistanceDB <= 0d || mReminderVo.getFreq2DistanceDB() <= 0d){
				reminderEvent.setNextDistanceDate(null);
			} else {
				// get the last closed reminder event for that reminder and car
				ReminderEventVO closedReminderEvent = ReminderEventDao.getClosedReminderEvent(dbAdapter, mReminderVo.getId(), reminderEvent.getCarId());
				Calendar nextNotificationDistanceCal = Calendar.getInstance();
				
				double refMileage = 0;
				double remMileage = 0;
				CarStatsUtils.ClosestMileage closestMileage;
				// The schedule continues from the last closed event: the target is its next
				// distance plus one step, anchored on its distance date.
				if(closedReminderEvent != null && closedReminderEvent.getNextDistanceDate() != null){
					refMileage = closedReminderEvent.getNextDistance();
					remMileage = closedReminderEvent.getNextDistance() + mReminderVo.getFreq2DistanceDB();
					nextNotificationDistanceCal.setTime(closedReminderEvent.getNextDistanceDate());
					closestMileage = CarStatsUtils.getClosestCarMileage(dbAdapter, remMileage, car.getName());
					// a later recorded mileage becomes the new reference
					if(closestMileage.carMileage > refMileage){
						nextNotificationDistanceCal.setTime(closestMileage.mileageDate);
						refMileage = closestMileage.carMileage;
					}
				} else {
					// Take initial mileage 12,500, start 10,000 and step 5,000: round(2,500 /
					// 5,000 + 0.5) = 1, so the target is 15,000.
					remMileage = getInitialReminderMileage(car.getInitMileageDb(), mReminderVo.getFreq2StartDistanceDB(), mReminderVo.getFreq2DistanceDB());
			        // no closed event: reference is the closest mileage to the first reminder mileage
			        closestMileage = CarStatsUtils.getClosestCarMileage(dbAdapter, remMileage, car.getName());
					refMileage = closestMileage.carMileage;
					nextNotificationDistanceCal.setTime(closestMileage.mileageDate);
				}
				
				// A zero daily distance leaves the event without a distance date or distance.
				if(0d != closestMileage.getDistancePerDay()){
					// With target 15,000, reference 14,200 and 30 per day, ceil(800 / 30) gives 27
					// days. A reference past the target gives a negative count and moves the date
					// back.
					int daysDiff = Double.valueOf(Math.ceil((remMileage - refMileage) / closestMileage.getDistancePerDay())).intValue();
					nextNotificationDistanceCal.add(Calendar.DAY_OF_YEAR, daysDiff);
				
					reminderEvent.setNextDistanceDate(nextNotificationDistanceCal.getTime());
					reminderEvent.setNextDistance(remMileage);
				}
			}

		}
		
	}

}
