/*
 * Common contract through which the factory's resolvers return a reminder's computed events.
 */
package com.valbeno.android.mycar.reminder;

import com.valbeno.android.mycar.model.ReminderEventVO;

public interface RemindersResolver {

	public ReminderEventVO[] getReminderEvents();
	
}
