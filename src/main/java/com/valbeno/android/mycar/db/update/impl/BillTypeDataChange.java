/*
 * Marks a BILL_TYPE change with no record id, so getId always returns 0.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class BillTypeDataChange extends DefaultDataChangeImpl {
	
	public BillTypeDataChange() {
		super(DataType.BILL_TYPE, 0L);
		
	}
}
