package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.Location;
import com.valbeno.android.mycar.model.Picture;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.mycar.rate.Amount;

import java.util.Date;
import java.util.List;

/**
 * Interface to read remote Documents and get values according
 * to their type.<br>
 */
public interface RemoteDocumentParser {
	
	/**
	 * Get the string value from a field.
	 * 
	 * @param name field name
	 * @return string value
	 */
	public String getString( String name );

	/**
	 * Get the string-list values from a field reading from a 'stringList'.
	 * 
	 * @param name field name
	 * @return string-list value
	 */
	public List<String> getStringList( String name );

	/**
	 * Get the datetime value from a field stored as timestamp value.
	 * 
	 * @param name field name
	 * @return datetime value
	 */
	public Date getDate( String name );

	/**
	 * Get the timestamp value from a field.
	 * 
	 * @param name field name
	 * @return timestamp value
	 */
	public long getTimeStamp( String name );

	/**
	 * Get the integer value from a field.
	 * 
	 * @param name field name
	 * @return integer value
	 */
	public int getInt( String name );

	/**
	 * Get the long integer value from a field.
	 * 
	 * @param name field name
	 * @return long integer value
	 */
	public long getLong( String name );

	/**
	 * Get the double value from a field.
	 * 
	 * @param name field name
	 * @return double value
	 */
	public double getDouble( String name );

	/**
	 * Get the boolean value from a field.
	 * 
	 * @param name field name
	 * @param defaultValue returned value when the field is not set
	 * @return boolean value, or defaultValue if the field is not set.
	 */
	public boolean getBoolean( String name, boolean defaultValue );

	/**
	 * Get the Fuel Type enumerator from a field.
	 * 
	 * @param name field name
	 * @return fuel type
	 */
	public FuelTypeE getFuelType( String name );

	/**
	 * Gets the refuel type based on the field value.
	 * 
	 * @param name field name
	 * @return refuel type enumerated.
	 */
	public RefuelTypeE getRefuelType( String name );

	/**
	 * Get the Car Fuel Type enumerator from a field.
	 * 
	 * @param name field name
	 * @return car fuel type
	 */
	public CarFuelTypeE getCarFuelType( String name );

	/**
	 * Get the Reminder Type enumerator from a field.
	 * 
	 * @param name field name
	 * @return Reminder type
	 */
	public ReminderType getReminderType( String name );

	/**
	 * Get the Event Status enumerator from a field.
	 * 
	 * @param name field name
	 * @return Reminder Event status
	 */
	public ReminderEventStatus getReminderEventStatus( String name );

	/**
	 * Get the Time Frequency Type enumerator from a field.
	 * 
	 * @param name field name
	 * @return Time Frequency Type
	 */
	public TimeFrequencyType getTimeFrequencyType( String name );

	/**
	 * Get the Amount from a set of fields descending from a ParentKey.<br>
	 * 
	 * @param parentKey parent key name
	 * @return Amount instance
	 */
	public Amount getAmount( String parentKey );

	/**
	 * Get the Location from a set of fields descending from a ParentKey.<br>
	 * 
	 * @param parentKey parent key name
	 * @return Location instance
	 */
	public Location getLocation( String parentKey );

	/**
	 * Get the Distance Unit enumerator from a field.
	 * 
	 * @param name field name
	 * @return Distance Unit enumerated
	 */
	public DistanceUnitE getDistanceUnit( String name );

	/**
	 * Get the Picture values from a field reading from a 'array' of maps.
	 * 
	 * @param name field name
	 * @return picture value
	 */
	public List<Picture> getPictures( String name ); 
	
}
