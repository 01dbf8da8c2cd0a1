/*
 * Marks a CAR change for the car whose id is passed in.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class CarDataChange  extends DefaultDataChangeImpl {
	
	public CarDataChange(long id) {
		super(DataType.CAR, id);
		
	}
}
