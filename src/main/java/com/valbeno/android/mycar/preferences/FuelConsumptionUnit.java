/*
 * Enumerates consumption units, each with the fuel quantity unit it uses. Distance-based entries
 * also carry a preference key and a link to an hour-based counterpart; the four hour-based entries
 * have neither. getFromPrefKey resolves a stored key to a unit. getFuelConsumptionUnit reads the
 * user's preferred unit and, for a time-based distance unit, swaps it for its hour counterpart
 * through getHoursConsumptionUnit.
 */
package com.valbeno.android.mycar.preferences;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.model.DistanceUnitE;

public enum FuelConsumptionUnit {

	LITRE_PER_100KLMS(
			FuelQuantityUnit.LITRES, 
			"litresPer100km",
			true, 
			HoursUnitId.LITRE_PER_HOUR),
			
	KMS_PER_LITRE(
			FuelQuantityUnit.LITRES, 
			"kmsPerLitre",
			false, 
			HoursUnitId.HOURS_PER_LITRE),
			
	LITRES_PER_MIL(
			FuelQuantityUnit.LITRES,
			"litresPerMil",
			true, 
			HoursUnitId.LITRE_PER_HOUR),
			
	MILES_PER_GALLON_UK(
			FuelQuantityUnit.GALLONS_UK, 
			"milesPerGallonUK",
			false, 
			HoursUnitId.HOURS_PER_GALLON_UK),
			
	MILES_PER_GALLON_US(
			FuelQuantityUnit.GALLONS_US, 
			"milesPerGallonUS",
			false, 
			HoursUnitId.HOURS_PER_GALLON_US),
			
	MILES_PER_LITRE(
			FuelQuantityUnit.LITRES, 
			"milesPerLitre",
			false, 
			HoursUnitId.HOURS_PER_LITRE),
			
	LITRES_PER_MILE(
			FuelQuantityUnit.LITRES, 
			"litresPerMile",
			true, 
			HoursUnitId.LITRE_PER_HOUR),
			
	LITRES_PER_100MILES(
			FuelQuantityUnit.LITRES, 
			"litresPer100Miles",
			true, 
			HoursUnitId.LITRE_PER_HOUR),
	
	KMS_PER_GALLON_US(
			FuelQuantityUnit.GALLONS_US, 
			"kmsPerGallonUS",
			false, 
			HoursUnitId.HOURS_PER_GALLON_US),
	
	/**
	 * The hour-based entries use the short constructor, so their key and hoursUnitId are null.
	 */
	LITRE_PER_HOUR(
			FuelQuantityUnit.LITRES, 
			false),
			
	HOURS_PER_LITRE(
			FuelQuantityUnit.LITRES, 
			false),
			
	HOURS_PER_GALLON_US(
			FuelQuantityUnit.GALLONS_US, 
			false),
	
	HOURS_PER_GALLON_UK(
			FuelQuantityUnit.GALLONS_UK, 
			false),;
	
	/**
	 * Null for the four hour-based entries.
	 */
	private final HoursUnitId hoursUnitId;
	/**
	 * True only for the four litres-per-distance entries; false for distance-per-quantity entries
	 * and for every hour-based entry.
	 */
	private final boolean isEfficiencyUnit;
	/**
	 * Null for hour-based entries, so getFromPrefKey never returns them.
	 */
	private final String fuelEfficiencyKey;
	private final FuelQuantityUnit fuelQuantityUnit;
	
	FuelConsumptionUnit(FuelQuantityUnit fuelQuantityUnit, String fuelEfficiencyKey, boolean isEfficiencyUnit, HoursUnitId hoursUnitId){
		this.fuelQuantityUnit = fuelQuantityUnit;
		this.fuelEfficiencyKey = fuelEfficiencyKey;
		this.isEfficiencyUnit = isEfficiencyUnit;
		this.hoursUnitId = hoursUnitId;
	}
	
	FuelConsumptionUnit(FuelQuantityUnit fuelQuantityUnit, boolean isEfficiencyUnit){
		this.fuelQuantityUnit = fuelQuantityUnit;
		this.isEfficiencyUnit = isEfficiencyUnit;
		this.fuelEfficiencyKey = null;
		this.hoursUnitId = null;
	}
	
	/**
	 * Returns null for an unknown key or a null key. For example, "kmsPerLitre" gives
	 * KMS_PER_LITRE.
	 */
	public static FuelConsumptionUnit getFromPrefKey(String key){
		
		for (FuelConsumptionUnit unit : values()) {
			
			if (unit != null){
				
				// hours units have no preference key
				if (unit.fuelEfficiencyKey != null && unit.fuelEfficiencyKey.equals(key)) {
					return unit;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * distanceUnit must not be null. For example, a preferred MILES_PER_GALLON_US with a
	 * time-based unit gives HOURS_PER_GALLON_US.
	 */
	public static FuelConsumptionUnit getFuelConsumptionUnit(DistanceUnitE distanceUnit){
		
		if (distanceUnit.isTimeUnit()){
			return PreferencesHelper.getInstance().getHolder().getFuelEfficiencyUnit().getHoursConsumptionUnit();
		}else{
			return PreferencesHelper.getInstance().getHolder().getFuelEfficiencyUnit();
		}
	}

	public String getFuelEfficiencyKey() {
		return fuelEfficiencyKey;
	}

	public FuelQuantityUnit getFuelQuantityUnit() {
		return fuelQuantityUnit;
	}
	
	/**
	 * A null hoursUnitId matches no branch and falls through to the final else. So
	 * HOURS_PER_GALLON_UK.getHoursConsumptionUnit() returns LITRE_PER_HOUR.
	 */
	public FuelConsumptionUnit getHoursConsumptionUnit(){
		
		if (HoursUnitId.LITRE_PER_HOUR.equals(hoursUnitId)){
			return LITRE_PER_HOUR;
		}else if (HoursUnitId.HOURS_PER_GALLON_UK.equals(hoursUnitId)){
			return HOURS_PER_GALLON_UK;
		}else if (HoursUnitId.HOURS_PER_GALLON_US.equals(hoursUnitId)){
			return HOURS_PER_GALLON_US;
		}else if (HoursUnitId.HOURS_PER_LITRE.equals(hoursUnitId)){
			return HOURS_PER_LITRE;
		}else{
			return LITRE_PER_HOUR;
		}
	}
	
	public boolean isEfficiencyUnit() {
		return isEfficiencyUnit;
	}
	
	// helper enum that defines the type of hours consumption units
	private enum HoursUnitId {
		
		LITRE_PER_HOUR,
		HOURS_PER_LITRE,
		HOURS_PER_GALLON_US,
		HOURS_PER_GALLON_UK;
	}

}
