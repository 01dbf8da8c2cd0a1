/*
 * Builds one reminder event per car for a service reminder, either for the reminder's own car or,
 * when its car id is 0, for every car. getReminderEvents opens a readable database adapter and
 * creates the events. It passes each event to completeTimeReminderEvent and/or
 * completeDistanceReminder, depending on which frequencies are enabled, and then closes the
 * adapter. The time path offsets the date of the last service record for the reminder's target by
 * the configured days, months or years. The distance path adds the distance frequency to the last
 * serviced odometer, or uses an initial mileage, and turns the remaining distance into days using
 * the car's average distance per day.
 */
package com.valbeno.android.mycar.reminder;

import android.content.Context;

import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.CarDistance;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Resolver for service type reminders.
 */
public class ServiceRemindersResolver extends AbstractReminderResolver {

    public ServiceRemindersResolver(ReminderVO reminderVo, Context ctx) {
        super(reminderVo, ctx);
    }

    @Override
    public ReminderEventVO[] getReminderEvents() {
        MyCarDbAdapter dbHelper = new MyCarDbAdapter(mCtx);
        ReminderEventVO[] reminderEvents;
        try {
            dbHelper.openReadable();
            List<CarVO> cars;
            // A car id of 0 selects all cars; any other value loads that single car into a
            // one-element list.
            if (0 == mReminderVo.getCarId()) {
                cars = CarDao.getAllCarsList(dbHelper);
            } else {
                CarVO car = CarDao.getCar(dbHelper, mReminderVo.getCarId());
                cars = new ArrayList<CarVO>();
                cars.add(car);
            }
            // Index i of the result always matches car i, so every car gets an event even when
            // neither frequency is enabled; such an event carries only the reminder and car ids.
            reminderEvents = new ReminderEventVO[cars.size()];
            for (int i = 0; i < cars.size(); i++) {
                CarVO tmpCar = cars.get(i);
                reminderEvents[i] = new ReminderEventVO();
                reminderEvents[i].setReminderId(mReminderVo.getId());
                reminderEvents[i].setCarId(tmpCar.getId());

                if (mReminderVo.isFrequency1Enabled()) {
                    // Both branches can fill the same event, giving it a time date and a distance
                    // date independently.
                    completeTimeReminderEvent(dbHelper, reminderEvents[i]);

                }
                if (mReminderVo.isFrequency2Enabled()) {
                    // Calculate next date/mileage for this target type.
                    completeDistanceReminder(dbHelper, reminderEvents[i], tmpCar);

                }
            }
        } finally {
            // Closing in finally releases the adapter even when a DAO call throws; both helpers
            // run while it is still open.
            dbHelper.close();
        }
        return reminderEvents;
    }

    private void completeDistanceReminder(MyCarDbAdapter dbHelper,
                                          ReminderEventVO reminderEvent, CarVO car) {
        ItemsQuery query = new ItemsQuery(false);
        query.setCarName(car.getName());

        CarDistance[] distances = dbHelper.getCarDistance(query);
        // Without distance statistics the event's distance fields are left as they were, not
        // cleared.
        if (null == distances || distances.length == 0) {
            return;
        }

        // Written as negated greater-than comparisons so that zero, negative and NaN values all
        // take the early exit.
        if (!(distances[0].refuelDistanceDB > 0.0) || !(mReminderVo.getFreq2DistanceDB() > 0.0)) {
            // We cant calculate date for the next reminder if the average distance
            // per fillup is 0 (couldnt be calculated before) or if there is no
            // car distance per freq (no mileage provided for next reminder).
            reminderEvent.setNextDistanceDate(null);
            return;
        }

        ServiceRecordVO lastServiceRec = ServicesDao.getLastServiceRecord(dbHelper,
                mReminderVo.getTargetId(), car.getId());

        double currOdometer;
        double nextOdometer;
        Calendar nextServiceCal = Calendar.getInstance();
        boolean isLastServiceDefined = (null != lastServiceRec) && (null != lastServiceRec.getDate());

        // Anchors on the last service when it has a date and the start distance is either unset
        // (0) or not above its odometer; e.g. start 10000 with last service at 12000 anchors
        // there, while start 15000 takes the initial-mileage path.
        boolean calculateCustomDate = (true == isLastServiceDefined)
                && ((0d == mReminderVo.getFreq2StartDistanceDB())
                || !(mReminderVo.getFreq2StartDistanceDB() > lastServiceRec.getOdometerDb()));
        CarStatsUtils.ClosestMileage mileageData;
        if (calculateCustomDate) {
            currOdometer = lastServiceRec.getOdometerDb();
            // Example: last service at 12000 with a distance frequency of 5000 gives a next
            // odometer of 17000.
            nextOdometer = (lastServiceRec.getOdometerDb() + mReminderVo.getFreq2DistanceDB());
            nextServiceCal.setTime(lastServiceRec.getDate());
            mileageData =
                    CarStatsUtils.getClosestCarMileage(dbHelper, nextOdometer, car.getName());
            // Prefers a recorded mileage later than the last service, so the projection starts
            // from the freshest reading and its date.
            if (mileageData.carMileage > currOdometer) {
                // Found a good match for current mileage.
                currOdometer = mileageData.carMileage;
                nextServiceCal.setTime(mileageData.mileageDate);
            }
        } else {
            double initMileage = getInitialReminderMileage(car.getInitMileageDb(), mReminderVo.getFreq2StartDistanceDB(), mReminderVo.getFreq2DistanceDB());
            mileageData =
                    CarStatsUtils.getClosestCarMileage(dbHelper, initMileage, car.getName());
            currOdometer = mileageData.carMileage;
            nextServiceCal.setTime(mileageData.mileageDate);
            nextOdometer = initMileage;
        }

        // Example: next 17000, current 15000 and 40 per day give round(2000 / 40) = 50 days added
        // to the reading's date.
        double avgDistPerDay = mileageData.getDistancePerDay();

        // A zero rate would divide by zero, so in that case neither the distance date nor the
        // distance is set.
        if (avgDistPerDay != 0) {
            nextServiceCal.add(Calendar.DAY_OF_YEAR, (int) Math.round((nextOdometer - currOdometer) / avgDistPerDay));
            reminderEvent.setNextDistanceDate(nextServiceCal.getTime());
            reminderEvent.setNextDistance(nextOdometer);
        }
    }

    private void completeTimeReminderEvent(MyCarDbAdapter dbHelper,
                                           ReminderEventVO reminderEvent) {
        // If value is zero, means there is no have frequency for reminder.
        if (0 == mReminderVo.getFreq1Value()) {
            reminderEvent.setNextTimeDate(null);
            return;
        }

        // Looked up by the event's car id, which getReminderEvents has already set.
        ServiceRecordVO lastServiceRec = ServicesDao.getLastServiceRecord(dbHelper,
                mReminderVo.getTargetId(), reminderEvent.getCarId());
        Calendar cal = Calendar.getInstance();
        Date nextServiceDate = (null != lastServiceRec) ? lastServiceRec.getDate() : null;

        // An unrecognised frequency type leaves the date equal to the last service date.
        if (null != nextServiceDate) {
            cal.setTime(nextServiceDate);
            if (TimeFrequencyType.DAYS.equals(mReminderVo.getFreq1Type())) {
                cal.add(Calendar.DAY_OF_MONTH, mReminderVo.getFreq1Value());
            } else if (TimeFrequencyType.MONTHS.equals(mReminderVo.getFreq1Type())) {
                cal.add(Calendar.MONTH, mReminderVo.getFreq1Value());
            } else if (TimeFrequencyType.YEARS.equals(mReminderVo.getFreq1Type())) {
                cal.add(Calendar.YEAR, mReminderVo.getFreq1Value());
            }
        } else if (mReminderVo.getFreq1StartDate() != null) {
            cal.setTime(mReminderVo.getFreq1StartDate());
        }

        reminderEvent.setNextTimeDate(cal.getTime());
    }
}
