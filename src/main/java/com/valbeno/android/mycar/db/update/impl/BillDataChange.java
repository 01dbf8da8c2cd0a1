/*
 * Marks a BILL change, holding the bill's id and its car's id, which getCarId returns.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class BillDataChange extends DefaultDataChangeImpl {
	private long carId;
	
	public BillDataChange(long id, long carId) {
		super(DataType.BILL, id);
		
		this.carId = carId;
	}

	public long getCarId() {
		return carId;
	}

}
