/*
 * Marks a SERVICE_RECORD change, holding the service record's id and a final car id read through
 * getCarId.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class ServiceRecordDataChange extends DefaultDataChangeImpl {

	private final long carId;

	public ServiceRecordDataChange(long id, long carId) {
		super(DataType.SERVICE_RECORD, id);
		this.carId = carId;
	}

	public long getCarId() {
		return carId;
	}
	
}
