/*
 * Marks a RECURRENT_BILL change, holding both the recurrent bill's id and its car's id for
 * getCarId.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class RecurrentBillDataChange extends DefaultDataChangeImpl {
	
	private long carId;
	
	public RecurrentBillDataChange(long id, long carId) {
		super(DataType.RECURRENT_BILL, id);
		this.carId = carId;
	}

	public long getCarId() {
		return carId;
	}

}
