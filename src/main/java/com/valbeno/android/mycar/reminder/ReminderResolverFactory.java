/*
 * Chooses the resolver class from the reminder type. OTHER and any unmatched type get
 * OtherRemindersResolver. SERVICE gets ServiceRemindersResolver, and BILL gets
 * BillsRemindersResolver, which uses the time frequency only.
 */
package com.valbeno.android.mycar.reminder;

import android.content.Context;

import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;

public class ReminderResolverFactory {

	public static RemindersResolver createReminderResolver(ReminderVO reminderVo, Context ctx){
		if(ReminderType.OTHER.equals(reminderVo.getReminderType())){
			return new OtherRemindersResolver(reminderVo, ctx);
		} else if(ReminderType.SERVICE.equals(reminderVo.getReminderType())){
			return new ServiceRemindersResolver(reminderVo, ctx);
		} else if(ReminderType.BILL.equals(reminderVo.getReminderType())){
			return new BillsRemindersResolver(reminderVo, ctx);
		}
		return new OtherRemindersResolver(reminderVo, ctx);
	}

}
