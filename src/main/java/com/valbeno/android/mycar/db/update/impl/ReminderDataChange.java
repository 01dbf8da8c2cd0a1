/*
 * Marks a REMINDER change for the reminder whose id is passed in.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class ReminderDataChange  extends DefaultDataChangeImpl {

	public ReminderDataChange(long id) {
		super(DataType.REMINDER, id);
		
	}
}
