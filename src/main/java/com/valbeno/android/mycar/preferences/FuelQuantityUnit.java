/*
 * Enumerates fuel quantity units with their long and short label resources and the preference key
 * each one is stored under. GALLONS_US and GALLONS_UK share the same label resources, so their
 * displayed names are identical; only the constant and prefKey tell them apart.
 */
package com.valbeno.android.mycar.preferences;

import com.valbeno.android.mycar.activity.R;

public enum FuelQuantityUnit {

	LITRES	    (R.string.fuel_quantity_unit_litres, R.string.fuel_quantity_unit_litres_short, "litres"),
	GALLONS_US	(R.string.fuel_quantity_unit_gallon, R.string.fuel_quantity_unit_gallon_short, "gallonsUS"),
	GALLONS_UK	(R.string.fuel_quantity_unit_gallon, R.string.fuel_quantity_unit_gallon_short,
            "gallonsUK");
	
	private final int fuelQuantityUnitTextId;
	private final int fuelQuantityUnitShortTextId;
	private final String prefKey;
	
	FuelQuantityUnit(int fuelQuantityUnitTextId, int fuelQuantityUnitShortTextId, String prefKey){
		this.fuelQuantityUnitTextId = fuelQuantityUnitTextId;
		this.fuelQuantityUnitShortTextId = fuelQuantityUnitShortTextId;
		this.prefKey = prefKey;
	}
	
	/**
	 * Returns null when no key matches, including for a null key. For example, "gallonsUK" gives
	 * GALLONS_UK.
	 */
	public static FuelQuantityUnit getFromPrefKey(String key){
		
		for (FuelQuantityUnit unit : values()) {
			
			if (unit.prefKey.equals(key)) {
				return unit;
			}
		}
		
		return null;
	}

	public int getFuelQuantityUnitShortTextId() {
		return fuelQuantityUnitShortTextId;
	}

	public int getFuelQuantityUnitTextId() {
		return fuelQuantityUnitTextId;
	}

	public String getPrefKey() {
		return prefKey;
	}
	
}
