/*
 * Marks a SERVICE_CATEGORY change with no record id, so getId always returns 0.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class ServiceCategoryDataChange  extends DefaultDataChangeImpl {
	
	public ServiceCategoryDataChange() {
		super(DataType.SERVICE_CATEGORY, 0L);
		
	}
}
