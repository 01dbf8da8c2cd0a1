/*
 * Marks an ENUM change with no record id, so getId returns 0.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class EnumDataChange extends DefaultDataChangeImpl {
	
	public EnumDataChange() {
		super(DataType.ENUM, 0L);
		
	}
}
