/*
 * Builds bill reminder events from the time frequency only, so a bill's due date comes from its
 * start date or from the last closed event. The parent's distance-based schedule is never applied.
 */
package com.valbeno.android.mycar.reminder;

import android.content.Context;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderVO;

public class BillsRemindersResolver extends OtherRemindersResolver {
	
	public BillsRemindersResolver(ReminderVO reminderVo, Context ctx){
		super(reminderVo, ctx);
	}
	
	@Override
	protected void completeReminderEvent(MyCarDbAdapter dbAdapter, ReminderEventVO reminderEvent, CarVO carVo) {
		// With frequency 1 disabled, the event keeps only the reminder and car ids set by the
		// parent's getReminderEvents.
		if(mReminderVo.isFrequency1Enabled()){
			completeTimeReminderEvent(dbAdapter, reminderEvent);
		}	
	}

}
