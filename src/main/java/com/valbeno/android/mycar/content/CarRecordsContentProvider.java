/*
 * Serves a read-only list of car records from the car_records_vw database view to content
 * resolvers, always newest first. The authority, and with it CONTENT_URI and the single matched
 * path, is fixed when the class loads, depending on whether ApplicationUtils.isTest reports a test
 * run. onCreate builds the database helper that each query later opens for reading. Callers turn
 * an ItemsQuery into a selection and argument array with the nested QueryElements and pass both to
 * query.
 */
package com.valbeno.android.mycar.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CarRecordsContentProvider extends ContentProvider
{
	
	private static final String TAG = "CarRecordsContProvider";
	
	private MyCarDatabaseHelper database;
	
	private static final int CAR_RECORDS = 10;
	private static final String AUTHORITY_PROD = "com.valbeno.mycar.contentprovider.car_records";
	private static final String AUTHORITY_TEST = "com.valbeno.test.mycar.contentprovider.car_records";
	
	private static final String BASE_PATH = "cars";
	
	/**
	 * Called during class initialisation by CONTENT_URI and the static matcher block, so both keep
	 * whichever authority isTest reported at that moment.
	 */
	public static String getAuthority( )
	{
	    if ( ApplicationUtils.isTest() )
	        return AUTHORITY_TEST;
	    else
	        return AUTHORITY_PROD;
	}

	/**
	 * Columns every query returns: query replaces any caller-supplied projection with this array.
	 */
	public static String[] DEFAULT_PROJECTION = new String[] { 
	        "_id", 
	        "record_type",
	        "car_name",
	        "date",
	        "note", 
	        "price",
	        "quantity",
	        "distance",
	        "efficiency",
	        "refuel_type",
	        "fuel_type2",
	        "car_fuel_type",
	        "quantity2",
	        "price2",
	        "pos_curr",
	        "cost_pos_curr"
	};

	public static final Uri CONTENT_URI = Uri.parse( "content://" + getAuthority() + "/" + BASE_PATH );	
	
	private static final UriMatcher sURIMatcher = new UriMatcher( UriMatcher.NO_MATCH );
	
	static
	{
		// Only the exact path cars is registered, so a URI with further segments, such as an
		// appended id, reaches the default case in query and throws.
		sURIMatcher.addURI( getAuthority(), BASE_PATH, CAR_RECORDS );
	}

	@Override public boolean onCreate() 
	{
		database = new MyCarDatabaseHelper( getContext() );
		return false;
	}

	@Override public Cursor query( Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder ) 
	{
	    long startTime = System.currentTimeMillis();
	    
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// The alias r is required because the sub-type filters built by QueryElements test r._id
		// against this view.
		queryBuilder.setTables( "car_records_vw r" );
				
		switch ( sURIMatcher.match( uri ) )
		{
			case CAR_RECORDS:
				// Whatever projection the caller passed is discarded here.
				projection = DEFAULT_PROJECTION;
				break;
			default:
				throw new IllegalArgumentException( "Unknown URI: " + uri );
		}
		// The caller's sortOrder is never used; rows always come back newest date first.
		String sOrder = " date desc";
		
		SQLiteDatabase db = database.getReadableDatabase();	
		Cursor cursor = queryBuilder.query( db, projection, selection, 
				selectionArgs, null, null, sOrder );

	     // make sure that potential listeners are getting notified
		cursor.setNotificationUri( getContext().getContentResolver(), uri );
		
        long endTime = System.currentTimeMillis();
        // endTime is taken before getCount, so the logged time does not include the work getCount
        // does to count the rows.
        int numRows = cursor.getCount();
        Log.i(TAG, "CarRecords loaded " + numRows + " in " + (endTime-startTime) + " ms");
        
		return cursor;
	}
	
    /**
     * Turns an ItemsQuery into a selection string and a matching argument array for query, joining
     * conditions with AND. useAnd also records whether any condition was added, so a null query or
     * one with no filters makes both getters return null, which means no WHERE clause at all.
     */
    public static class QueryElements 
    {
        private StringBuilder whereClause;
        private List<String> whereArgs;
        private boolean useAnd;

        public QueryElements(final ItemsQuery carRecordsQuery) 
        {
            this.useAnd = false;
            this.whereArgs = new ArrayList<String>();
            
            if (carRecordsQuery == null) 
                return;

            whereClause = new StringBuilder();
            
            if (carRecordsQuery.getCarName() != null) 
            {
                whereClause.append(" car_name" + "=?");
                whereArgs.add(carRecordsQuery.getCarName());
                
                this.useAnd = true;
            }
            if (carRecordsQuery.getFromDate() != null) 
            {
                if (useAnd)
                    whereClause.append(" AND");
                whereClause.append(" date" + ">=?");
                // The bound value comes from getDBFromDate, not the getFromDate value tested
                // above; the till date below works the same way.
                whereArgs.add(carRecordsQuery.getDBFromDate());
                
                this.useAnd = true;
            }         
            if (carRecordsQuery.getTillDate() != null) 
            {
                if (useAnd)
                    whereClause.append(" AND");
                whereClause.append(" date" + "<=?");
                whereArgs.add(carRecordsQuery.getDBTillDate());
                
                this.useAnd = true;
            }
            if (carRecordsQuery.getItemType() > 0)
            {
                if (useAnd)
                    whereClause.append(" AND");
                // The item type is written into the SQL as a number rather than bound, so it adds
                // no entry to whereArgs.
                whereClause.append(" record_type" + "=" + carRecordsQuery.getItemType());
                this.useAnd = true;
            }
            
            // the sub-type filter applies only to services, bills
            // and recurrent bills
            if (carRecordsQuery.getFilterSubType() > 0 &&
                    (carRecordsQuery.getItemType() == 2 ||
                            carRecordsQuery.getItemType() == 3 ||
                            carRecordsQuery.getItemType() == 6))
            {
                if (useAnd)
                    whereClause.append(" AND");

                // For car name Golf, item type 3 and sub-type 5, the clause becomes car_name=? AND
                // record_type=3 AND r._id in (select b._id from bills_type bt join bills b ...
                // where bt._id=?), with arguments Golf and 5 in placeholder order.
                if (carRecordsQuery.getItemType() == 2)
                    whereClause.append(" r._id in " +
                        "(select r._id from services_records r " +
                        "join services_links l on l.service_record_id=r._id " +
                        "join  services s on s._id=l.service_id " +
                        "where s._id=?)");
                else if (carRecordsQuery.getItemType() == 3)
                    whereClause.append(" r._id in " +
                    "(select b._id from bills_type bt " +
                    "join bills b on b.bill_type_id=bt._id " +
                    "where bt._id=?)");
                else if (carRecordsQuery.getItemType() == 6)
                    whereClause.append(" r._id in " +
                    "(select b._id from bills_type bt " +
                    "join recurrent_bill b on b.bill_type_id=bt._id " +
                    "where bt._id=?)");

                // Each sub-query branch holds exactly one placeholder, and this argument is
                // appended after all earlier ones to match its position.
                whereArgs.add(String.valueOf(carRecordsQuery.getFilterSubType()));
                this.useAnd = true;
            }
        }

        public String[] getWhereArgs() 
        {
            // Logs the argument list on every call before returning it.
            if (this.useAnd)
            {
                Log.i("CarRecordsContProvider", whereArgs.toString());
                return whereArgs.toArray(new String[whereArgs.size()]);
            }
            return null;
        }

        public String getWhereClause() {
            if (this.useAnd)
            {
                Log.i("CarRecordsContProvider", whereClause.toString());
                return whereClause.toString();
            }
            return null;
        }
    }
	
	/**
	 * getType and insert return null and delete and update report zero rows without touching the
	 * database.
	 */
	@Override public String getType( Uri uri ) 	{ return null; }
	@Override public Uri insert( Uri uri, ContentValues values ) { return null; }
	@Override public int delete( Uri uri, String selection, String[] selectionArgs ) { return 0; }
	@Override public int update( Uri uri, ContentValues values, String selection,
			String[] selectionArgs ) { return 0; }

}
