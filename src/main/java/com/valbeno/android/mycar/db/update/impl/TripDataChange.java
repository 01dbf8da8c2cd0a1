/*
 * Marks a TRIP change by trip id, with an optional car id.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class TripDataChange extends DefaultDataChangeImpl {

	private long carId;

	/**
	 * Without a car id, carId keeps its default 0, so getCarId returns 0.
	 */
	public TripDataChange(long id) {
		super(DataType.TRIP, id);
	}

	public TripDataChange(long id, long carId) {
		super(DataType.TRIP, id);
		this.carId = carId;
	}

	public long getCarId() {
		return carId;
	}
}
