package com.valbeno.android.mycar.reminder;

import android.content.Context;

import com.valbeno.android.mycar.model.ReminderVO;

abstract class AbstractReminderResolver implements RemindersResolver {

	ReminderVO mReminderVo;
	Context mCtx;
	
	AbstractReminderResolver(ReminderVO reminderVo, Context ctx){
		mReminderVo = reminderVo;
		mCtx = ctx;
	}
	
	/**
	 * Calculates the first mileage to notify the user. If distance between car init mileage and
	 * frequency '2 start mileage' is not multiple to frequency step the first reminder notification mileage
	 * is calculated as the closest next value but higher to frequency '2 start mileage'  
	 * @param carInitMileageDb car init mileage in database units
	 * @param reminderStartingMileageDb frequency '2 start mileage' in database units
	 * @param reminderFrequencyStepDb step between reminder notifications in database units
	 * @return reminder first notification mileage
	 */
	double getInitialReminderMileage(double carInitMileageDb, double reminderStartingMileageDb, double reminderFrequencyStepDb){
		double carMileageRef = reminderStartingMileageDb;
	    // A zero or negative step would divide by zero below, so the start mileage is returned as
	    // is. The same happens when the car starts at or above it.
	    if(reminderFrequencyStepDb > 0 && reminderStartingMileageDb < carInitMileageDb){
	    	// Adding 0.5 before rounding gives the next step strictly above init. For start 5000
	    	// and step 5000, init 12000 gives 15000 and init 10000 also gives 15000.
	    	carMileageRef += Math.round(((carInitMileageDb - reminderStartingMileageDb) / reminderFrequencyStepDb) + 0.5d) * reminderFrequencyStepDb; 
	    }
	    return carMileageRef;
	}
	
}
