/*
 * Marks a NOTE change by note id, with an optional car id.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class NoteDataChange extends DefaultDataChangeImpl {
	
	private long carId;

	/**
	 * Without a car id, carId keeps its default 0, so getCarId returns 0.
	 */
	public NoteDataChange(long id) {
		super(DataType.NOTE, id);
	}
	
	public NoteDataChange(long id, long carId) {
		super(DataType.NOTE, id);
		this.carId = carId;
	}

	public long getCarId() {
		return carId;
	}
}
