/*
 * Stores named or coordinate-only places in the locations table that trips refer to as start and
 * end points. Each write sends a location data change through MyCarDbAdapter.notifyDataChange.
 * Reads go through parseLocation, which maps columns by position, so it depends on the order of
 * SELECT_COLUMNS. getLocationKey and getLocationByKey turn a location into a text key and back:
 * either the name, or "longitude/latitude".
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbeno.android.mycar.activity.exception.DuplicateLocationException;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.Location;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationDao {

	private static final String	TABLE_LOCATIONS	= "locations";

	private static final String	LOCATION_ID			= "_id";
	public static final String	LOCATION_NAME		= "name";
	public static final String	LOCATION_LONGITUDE	= "longitude";
	public static final String	LOCATION_LATITUDE	= "latitude";
	public static final String	LOCATION_TYPE		= "type";
	public static final String	LOCATION_ACCURACY	= "accuracy";
	public static final String	LOCATION_COUNTRY	= "country";
	public static final String	LOCATION_LOCALITY	= "locality";
	public static final String	LOCATION_STREET		= "street";
	public static final String	LOCATION_ALTITUDE	= "altitude";

	/**
	 * parseLocation reads these columns by index, so reordering this array changes which field
	 * each value lands in. The type column is neither selected here nor written by voToArgs.
	 */
	private static final String[] SELECT_COLUMNS = {
		LOCATION_ID, LOCATION_NAME, LOCATION_LONGITUDE, LOCATION_LATITUDE, LOCATION_ACCURACY, LOCATION_STREET, LOCATION_LOCALITY, LOCATION_COUNTRY, LOCATION_ALTITUDE};

	/**
	 * Database creation SQL statement
	 */
	public static final String DATABASE_CREATE_LOCATIONS = "CREATE TABLE locations(_id integer primary key autoincrement, name text,longitude real,latitude real,country text,accuracy real,type text,locality text,street text,altitude real)";


	public LocationDao() {}


	/**
	 * Create a location in DB
	 * 
	 * @param location
	 * @return the id of the created location
	 */
	public static long createLocation(MyCarDbAdapter dbAH, Location location) throws MyCarsException {
		// Names must be unique: a match on the name throws DuplicateLocationException. A null name
		// skips the search, so locations without a name never clash.
		Location locDB = getLocationByName(dbAH, location.getName());
		if( locDB!=null ) {
			throw new DuplicateLocationException(location.getName());
		}

		ContentValues initialValues = new ContentValues();
		voToArgs(location, initialValues);
		// insert returns the new row id, or -1 on failure, and this value is stored on the
		// location and returned as is.
		long locId = dbAH.getMDb().insert(TABLE_LOCATIONS, null, initialValues);

		((LocationImpl) location).setId(locId);

		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newLocationDataChange(locId));

		return locId;
	}


	/**
	 * Removes every location that no trip refers to as either location_start or location_end.
	 */
	public static void deleteOrphanLocations(MyCarDbAdapter dbAH) {
		SQLiteDatabase mDb = dbAH.getMDb();
		mDb.execSQL("delete from "+TABLE_LOCATIONS+" where "+LOCATION_ID+" in " +
			"(select loc."+LOCATION_ID+" from "+TABLE_LOCATIONS+" loc where 0=" +
			"(select count(*) from trips where location_start=loc."+LOCATION_ID+" or location_end=loc."+LOCATION_ID+"))");
	}


	public static int deleteUniqueLocation(MyCarDbAdapter dbAH, long locId) {
		// Deletes only when at most one trip row refers to the id. A location used as the start of
		// one trip and the end of another gives a count of 2, so nothing is deleted and 0 is
		// returned. The id is bound three times, once for each placeholder.
		String where = LOCATION_ID+"=? and 1>=(select count(*) from trips where location_start=? or location_end=?)";
		int numRows = dbAH.getMDb().delete(TABLE_LOCATIONS, where, new String[]{Long.toString(locId), Long.toString(locId), Long.toString(locId)});

		if(numRows>0) {
			MyCarDbAdapter.notifyDataChange(DataChangeFactory.newLocationDataChange(locId));
		}

		return numRows;
	}


	/**
	 * Return a List of all locations in the database
	 * 
	 * @return List of locations or null
	 */
	public static List<Location> getAllLocations(MyCarDbAdapter dbAH) {
		ArrayList<Location> locations = null;

		Cursor locCursor = null;

		try{
			locCursor = getAllLocationsCursor(dbAH);
			// The result is null only if the cursor is null; when no rows match, the list is
			// empty.
			if( locCursor!=null ) {
				locations = new ArrayList<Location>(locCursor.getCount());
				while (locCursor.moveToNext()) {
					Location location = parseLocation(dbAH, locCursor);
					locations.add(location);
				}
			}
		} finally {
			if( locCursor!=null ) {
				locCursor.close();
			}
		}

		return locations;
	}


	/**
	 * Return a Cursor over the list of all locations in the database
	 * 
	 * @return Cursor over all locations
	 */
	public static Cursor getAllLocationsCursor(MyCarDbAdapter dbAH) {
		SQLiteDatabase mDb = dbAH.getMDb();
		// Sorted by name. The caller owns the returned cursor and must close it.
		return mDb.query(TABLE_LOCATIONS, SELECT_COLUMNS, null, null, null, null, LocationDao.LOCATION_NAME);
	}
	
	
	/**
	 * Get Location by ID
	 * @param locationId
	 * @return Location or null
	 */
	public static Location getLocation(MyCarDbAdapter dbAH, long locationId) {
		Cursor locCursor = null;
		Location location = null;

		try{
			locCursor = dbAH.getMDb().query(TABLE_LOCATIONS, SELECT_COLUMNS, LOCATION_ID+"=?", new String[]{Long.toString(locationId)}, null, null, null);
			if ((locCursor != null) && locCursor.moveToFirst()) {
				location = parseLocation(dbAH, locCursor);
			}
		} finally {
			if(locCursor!=null) {
				locCursor.close();
			}
		}

		return location;
	}


	/**
	 * Get a Location from the key, either a name or "longitude/latitude"
	 * 
	 * @param key
	 * @return the Location or null
	 */
	public static Location getLocationByKey(MyCarDbAdapter dbAH, String key) {
		Cursor cursor = null;

		// a name may itself contain "/", so look it up as a name first
		Location named = getLocationByName(dbAH, key);
		// The name is tried first because a name may contain "/" and would otherwise be split as
		// coordinates.
		if( named!=null ) {
			return named;
		}

		// A key such as "2.35/48.85" splits into longitude "2.35" and latitude "48.85", which are
		// bound as text. A key with any other number of parts leaves the cursor null, so the
		// method returns null.
		if(key.contains("/")) {
			// gps coordinates format
			List<String> longLat = Arrays.asList(key.split("/"));
			if( 2==longLat.size() ) {
				cursor = dbAH.getMDb().query(TABLE_LOCATIONS, SELECT_COLUMNS, LOCATION_LONGITUDE+"=? AND "+LOCATION_LATITUDE+"=?", new String[]{longLat.get(0), longLat.get(1)}, null, null, null);
			}
		} else {
			// name format
			cursor = dbAH.getMDb().query(TABLE_LOCATIONS, SELECT_COLUMNS, LOCATION_NAME+"=?", new String[]{key}, null, null, null);
		}

		Location location = null;

		try {
			if ((cursor != null) && cursor.moveToFirst()) {
				location = parseLocation(dbAH, cursor);
			}
		} finally {
			if(cursor!=null) {
				cursor.close();
			}
		}

		return location;
	}


	/**
	 * Get Location by name
	 * @param name
	 * @return Location or null
	 */
	private static Location getLocationByName(MyCarDbAdapter dbAH, String name) {
		Location location = null;

		if( name==null ) {
			// do not search locations without names
			return null;
		}

		Cursor locCursor = null;

		try{
			locCursor = dbAH.getMDb().query(TABLE_LOCATIONS, SELECT_COLUMNS, LOCATION_NAME+"=?", new String[]{name}, null, null, null);
			if ((locCursor != null) && locCursor.moveToFirst()) {
				location = parseLocation(dbAH, locCursor);
			}
		} finally {
			if(locCursor!=null) {
				locCursor.close();
			}
		}

		return location;
	}


	public static String getLocationKey(Location location) {
		String key = null;

		if( location!=null ) {
			// An empty or null name falls back to coordinates: longitude 2.35 and latitude 48.85
			// give "2.35/48.85", the form getLocationByKey splits. A null location gives a null
			// key.
			if( StringUtils.isNotEmpty(location.getName()) ) {
				key = location.getName();
			} else {
				// construct with longitude/latitude
				key = Double.toString(location.getLongitude())+"/"+Double.toString(location.getLatitude());
			}
		}

		return key;
	}


	public static Location parseLocation(MyCarDbAdapter dbAH, Cursor cursor) {
		LocationImpl location = new LocationImpl();
		// Indices 0 to 8 follow SELECT_COLUMNS, not the column order of the create statement.
		location.setId(cursor.getLong(0));
		location.setName(cursor.getString(1));
		location.setLongitude(cursor.getDouble(2));
		location.setLatitude(cursor.getDouble(3));
		location.setAccuracy(cursor.getDouble(4));
		location.setStreet(cursor.getString(5));
		location.setLocality(cursor.getString(6));
		location.setCountry(cursor.getString(7));
		location.setAltitude(cursor.getDouble(8));
		return location;
	}


	public static void resetAll(SQLiteDatabase db) {
		// Removes all rows with no trip check and no change notification.
		db.delete(TABLE_LOCATIONS, null, null);
	}


	/**
	 * Update a location in DB
	 * @param location
	 * @return true if is updated
	 */
	public static boolean updateLocation(MyCarDbAdapter dbAH, Location location) {
		ContentValues args = new ContentValues();
		voToArgs(location, args);

		// The id is placed into the where clause; true means at least one row changed.
		boolean success = dbAH.getMDb().update(TABLE_LOCATIONS, args, LOCATION_ID+"="+location.getId(), null)>0;

		// The notification is sent even when no row was updated.
		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newLocationDataChange(location.getId()));

		return success;
	}


	private static void voToArgs(Location location, ContentValues args) {
		// The id is not set here, so an update keeps the row id and an insert lets autoincrement
		// choose it.
		args.put(LOCATION_NAME, location.getName());
		args.put(LOCATION_LONGITUDE, location.getLongitude());
		args.put(LOCATION_LATITUDE, location.getLatitude());
		args.put(LOCATION_ALTITUDE, location.getAltitude());
		args.put(LOCATION_COUNTRY, location.getCountry());
		args.put(LOCATION_LOCALITY, location.getLocality());
		args.put(LOCATION_STREET, location.getStreet());
		args.put(LOCATION_ACCURACY, location.getAccuracy());
	}

}
