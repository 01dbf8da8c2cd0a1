/*
 * Marks a PICTURE change with no record id, so getId returns 0.
 */
package com.valbeno.android.mycar.db.update.impl;

import com.valbeno.android.mycar.db.update.DataType;

public class PictureDataChange extends DefaultDataChangeImpl {

	public PictureDataChange() {
		super(DataType.PICTURE, 0L);

	}
}
