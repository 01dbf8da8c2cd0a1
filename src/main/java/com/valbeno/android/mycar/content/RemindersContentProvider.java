/*
 * Serves reminder events from the reminder_events_vw database view to content resolvers, passing
 * the caller's projection, selection, arguments and sort order through to SQLite. The authority,
 * CONTENT_URI and the one matched path are fixed at class load from ApplicationUtils.isTest, and
 * onCreate creates the helper field that query opens for reading. The nested QueryElements turns
 * an ItemsQuery into a selection filtering by car name and by a set of reminder types; insert,
 * update and delete change nothing.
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
import com.valbeno.android.mycar.model.ReminderType;

import java.util.ArrayList;
import java.util.List;

public class RemindersContentProvider extends ContentProvider
{
    
    private MyCarDatabaseHelper mDatabase;
    
    private static final int REMINDER_EVENTS = 10;

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/events";
    
    private static final String AUTHORITY_PROD = "com.valbeno.mycar.contentprovider.reminder_events";
    private static final String AUTHORITY_TEST = "com.valbeno.test.mycar.contentprovider.reminder_events";
    
    private static final String BASE_PATH = "events";
    
    private static String getAuthority( )
    {
        if ( ApplicationUtils.isTest() )
            return AUTHORITY_TEST;
        else
            return AUTHORITY_PROD;
    }
    
    public static final Uri CONTENT_URI = Uri.parse( "content://" + getAuthority() + "/" + BASE_PATH );
    
    /**
     * Column list for callers; query applies whatever projection it is given, not this array.
     */
    public static final String[] DEFAULT_PROJECTION = new String[] { 
        "_id", 
        "_rkey", 
        "last_modified", 
        "active",
        "recurrent",
        "desc",   
        "car_id",
        "type", 
        "other_name",
        "target_id",
        "freq1_type",
        "freq1_value",
        "freq1_start_d",
        "freq1_enabled",
        "freq2_distance",
        "freq2_start_distance",
        "freq2_enabled",
        "next_date, event_code"
    };
    
    private static final UriMatcher sURIMatcher = new UriMatcher( UriMatcher.NO_MATCH );
    
    static
    {
        // Only the exact events path matches; any other URI throws in query.
        sURIMatcher.addURI( getAuthority(), BASE_PATH, REMINDER_EVENTS );
    }
    
    /**
     * Reports zero rows deleted without touching the database.
     */
    @Override public int delete( Uri uri, String selection, String[] selectionArgs ) 
    {
        return 0;
    }
    @Override public String getType( Uri uri )     { return null; }
    @Override public Uri insert( Uri uri, ContentValues values ) { return null; }
    @Override public boolean onCreate()
    {
        mDatabase = new MyCarDatabaseHelper( getContext() );
        return false;
    }
    @Override public Cursor query( Uri uri, String[] projection, 
            String selection, String[] selectionArgs, String sortOrder ) 
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables( "reminder_events_vw" );
        
        switch ( sURIMatcher.match( uri ) )
        {
            case REMINDER_EVENTS:
                break;
            default:
                throw new IllegalArgumentException( "Unknown URI: " + uri );
        }
        SQLiteDatabase db = mDatabase.getReadableDatabase();    
        Cursor cursor = queryBuilder.query( db, projection, selection, 
                selectionArgs, null, null, sortOrder );

         // make sure that potential listeners are getting notified
        cursor.setNotificationUri( getContext().getContentResolver(), uri );
        
        return cursor;
    }
    @Override public int update( Uri uri, ContentValues values, String selection,
            String[] selectionArgs ) { return 0; }
    
    /**
     * Only the car name is bound as an argument; reminder type values are written into the SQL
     * text itself. useAnd doubles as the flag that any condition exists, so a null query, or one
     * with neither a car name nor a non-empty type list, makes both getters return null.
     */
    public static class QueryElements 
    {
        /**
         * Created with the object, so it is non-null even when the constructor returns early for a
         * null query.
         */
        private final List<String> whereArgs = new ArrayList<>();
        private StringBuilder whereClause;
        private boolean useAnd;

        public QueryElements(final ItemsQuery ieRecordsQuery) 
        {
            this.useAnd = false;
            
            if (ieRecordsQuery == null) 
                return;

            whereClause = new StringBuilder();
            
            if (ieRecordsQuery.getCarName() != null) 
            {
                whereClause.append(" car_name=?");
                
                this.whereArgs.add(ieRecordsQuery.getCarName());
                this.useAnd = true;
            }             
            // get only the specified types of reminders
            if (ieRecordsQuery.getReminderTypes() != null &&
                    !ieRecordsQuery.getReminderTypes().isEmpty())
            {
                if (useAnd) whereClause.append(" AND");
                
                whereClause.append(" type in (");
                boolean first = true;
                // The first flag puts commas only between values: after car name Golf, types whose
                // getValue gives 1 and 4 yield car_name=? AND type in (1,4), with the one argument
                // Golf.
                for (final ReminderType reminderType : ieRecordsQuery.getReminderTypes())
                {
                    if (!first)
                        whereClause.append(',');
                    whereClause.append(reminderType.getValue());
                    first =false;
                }
                whereClause.append(")");
                this.useAnd = true;
            }
        }

        public String[] getWhereArgs() 
        {
            if (this.useAnd)
                return this.whereArgs.toArray(new String[this.whereArgs.size()]);
            return null;
        }

        public String getWhereClause() {
            if (this.useAnd)
                return whereClause.toString();
            return null;
        }
    }

}
