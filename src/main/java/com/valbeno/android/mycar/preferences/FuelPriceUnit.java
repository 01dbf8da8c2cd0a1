/*
 * Enumerates fuel price units, each identified by the preference key it is stored under.
 * getFromPrefKey maps a key back to a unit. getFuelPriceLabels builds display labels by filling a
 * currency code into each template of a string array resource.
 */
package com.valbeno.android.mycar.preferences;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;

public enum FuelPriceUnit {
	
	PER_LITRE               ("currencyPerLitre"),
	CENTS_PER_LITRE         ("currencyCentsPerLitre"),
	PER_GALLON_US           ("currencyPerGallonUS"),
	PER_GALLON_UK           ("currencyPerGallonUK");
	
	private String key;

	FuelPriceUnit(String key){
		this.key = key;
	}
	
	/**
	 * Returns null when no key matches, including for a null key.
	 */
	public static FuelPriceUnit getFromPrefKey(String key){
		
		for (FuelPriceUnit unit : values()) {
			
			if (unit.key.equals(key)) {
				return unit;
			}
		}
		
		return null;
	}
	
	/**
	 * Each array item is used as a String.format pattern with the currency code as its only
	 * argument, so the labels keep the array's order. A template without a placeholder comes back
	 * unchanged.
	 */
	public static String[] getFuelPriceLabels(Context context, String currencyCode){
		
		String[] priceUnits = context.getResources().getStringArray(R.array.fuelPriceUnitArray);

		String[] newLabels = new String[priceUnits.length];
		
    	for (int i = 0; i < priceUnits.length; i++) {
    		String currentValue = String.format(priceUnits[i], currencyCode);
    		newLabels[i] = currentValue;
    	}
    	
    	return newLabels;
	}

	public String getKey() {
		return key;
	}
	
}
