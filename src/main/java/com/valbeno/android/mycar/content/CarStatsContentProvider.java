/*
 * Serves rows of the car_stats_vw database view through a content provider, passing the caller's
 * projection, selection, arguments and sort order straight to SQLite. The authority and
 * CONTENT_URI are chosen once at class load from ApplicationUtils.isTest, and onCreate creates the
 * helper that query opens for reading. The nested QueryElements can produce a selection that
 * filters by car name.
 */
package com.valbeno.android.mycar.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CarStatsContentProvider extends ContentProvider
{
	
	private MyCarDatabaseHelper database;
	
	private static final int CARS = 10;
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/car_stats";
	
	private static final String AUTHORITY_PROD = "com.valbeno.mycar.contentprovider.car_stats";
	private static final String AUTHORITY_TEST = "com.valbeno.test.mycar.contentprovider.car_stats";
	
	private static String getAuthority( )
	{
	    if ( ApplicationUtils.isTest() )
	        return AUTHORITY_TEST;
	    else
	        return AUTHORITY_PROD;
	}
			
	private static final String BASE_PATH = "cars";
	
	/**
	 * Column list offered to callers; query does not apply it, so a caller passing null as
	 * projection gets every column of the view.
	 */
	public static String[] DEFAULT_PROJECTION = new String[] { 
	        "_id", 
	        "name",
	        "mileage", 
	        "primary_fuel_efficiency",
	        "secondary_fuel_efficiency", 
	        "image",
	        "display_rank"
	};

	public static final Uri CONTENT_URI = Uri.parse( "content://" + getAuthority() + "/" + BASE_PATH );	
	
	private static final UriMatcher sURIMatcher = new UriMatcher( UriMatcher.NO_MATCH );
	
	static
	{
		// Only the exact cars path is registered; any other URI throws in query.
		sURIMatcher.addURI( getAuthority(), BASE_PATH, CARS );
	}

	@Override public boolean onCreate() 
	{
		database = new MyCarDatabaseHelper( getContext() );
		return false;
	}

	@Override public Cursor query( Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder ) 
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables( "car_stats_vw" );
				
		switch ( sURIMatcher.match( uri ) )
		{
			case CARS:
				break;
			default:
				throw new IllegalArgumentException( "Unknown URI: " + uri );
		}
		
		SQLiteDatabase db = database.getReadableDatabase();	
		// Unlike the car records provider, projection and sortOrder here are taken from the caller
		// unchanged.
		Cursor cursor = queryBuilder.query( db, projection, selection, 
				selectionArgs, null, null, sortOrder );

	     // make sure that potential listeners are getting notified
		cursor.setNotificationUri( getContext().getContentResolver(), uri );
		
		return cursor;
	}

    /**
     * Builds the selection for car_stats_vw, where the car's name sits in the column name rather
     * than car_name. A query for car Golf gives the clause name=? with the single argument Golf; a
     * null query or one without a car name leaves useAnd false, so both getters return null.
     */
    public static class QueryElements 
    {
        private StringBuilder whereClause;
        private List<String> whereArgs;
        private boolean useAnd;

        public QueryElements(final ItemsQuery carStatsQuery) 
        {
            this.useAnd = false;
            this.whereArgs = new ArrayList<String>();
            
            if (carStatsQuery == null) 
                return;

            whereClause = new StringBuilder();
            
            if (carStatsQuery.getCarName() != null) 
            {
                whereClause.append(" name" + "=?");
                whereArgs.add(carStatsQuery.getCarName());
                
                this.useAnd = true;
            }
        }

        public String[] getWhereArgs() 
        {
            if (this.useAnd)
                return whereArgs.toArray(new String[whereArgs.size()]);
            return null;
        }

        public String getWhereClause() {
            if (this.useAnd)
                return whereClause.toString();
            return null;
        }
    }
		
	/**
	 * getType and insert return null and delete and update report zero rows, so nothing is
	 * written.
	 */
	@Override public String getType( Uri uri ) 	{ return null; }
	@Override public Uri insert( Uri uri, ContentValues values ) { return null; }
	@Override public int delete( Uri uri, String selection, String[] selectionArgs ) { return 0; }
	@Override public int update( Uri uri, ContentValues values, String selection,
			String[] selectionArgs ) { return 0; }

}
