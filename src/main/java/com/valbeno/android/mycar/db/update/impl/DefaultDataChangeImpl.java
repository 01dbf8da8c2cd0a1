/*
 * Stores the DataType and record id that each change class in this package passes up; both are set
 * once in the constructor.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataType;

public class DefaultDataChangeImpl implements DataChange {

	private DataType dataType;
	private long id;
	
	/**
	 * Package-private: only code in this package can call it.
	 */
	DefaultDataChangeImpl(DataType dataType, long id) {
		this.dataType  = dataType;
		this.id = id;
	}
	
	@Override
	public DataType getDataType() {
		return dataType;
	}

	@Override
	public long getId() {
		return id;
	}

}
