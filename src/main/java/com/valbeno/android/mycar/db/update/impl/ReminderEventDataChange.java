/*
 * Marks a REMINDER_EVENT change for the reminder event whose id is passed in.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class ReminderEventDataChange  extends DefaultDataChangeImpl {

	public ReminderEventDataChange(long id) {
		super(DataType.REMINDER_EVENT, id);
		
	}
}
