/*
 * Lists the CNG quantity units KG, GGE and M3, each mapped to the string resource id used for its
 * label.
 */
package com.valbeno.android.mycar.preferences;

import com.valbeno.android.mycar.activity.R;

public enum CngQuantityUnit {

	KG(R.string.fuel_cng_unit_kilograms),
	GGE(R.string.fuel_cng_unit_gge),
	M3(R.string.fuel_cng_unit_m3);
	
	private final int unitTextId;
	
	CngQuantityUnit(int unitTextId) {
		this.unitTextId = unitTextId;
	}

	public int getFuelQuantityUnitTextId() {
		return unitTextId;
	}

}
