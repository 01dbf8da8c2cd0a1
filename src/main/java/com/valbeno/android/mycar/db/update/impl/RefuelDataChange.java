/*
 * Marks a REFUEL change by refuel id; the car id is final and read through getCarId.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class RefuelDataChange extends DefaultDataChangeImpl {
	
	private final long carId;

	public RefuelDataChange(long id, long carId) {
		super(DataType.REFUEL, id);
		
		this.carId = carId;
	}

	public long getCarId() {
		return carId;
	}
}
