/*
 * Marks a LOCATION change for the location whose id is passed in.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class LocationDataChange  extends DefaultDataChangeImpl {
	
	public LocationDataChange(long id) {
		super(DataType.LOCATION, id);
		
	}
}
