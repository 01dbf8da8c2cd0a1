/*
 * Creates, upgrades and inspects the app's SQLite database of cars, refuels, services, bills,
 * reminders, trips and notes. SQLiteOpenHelper calls onCreate on a fresh install, which builds
 * every table at its latest shape, inserts default rows and then creates three views. On an older
 * install it calls onUpgrade instead, which drops the views, runs every guarded migration step
 * whose version bound the old schema falls under, rebuilds the views and can then clean orphaned
 * refuels. The stored Context is shared by the default-data inserts, the orphan clean-up and the
 * file checks.
 */
package com.valbeno.android.mycar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.preferences.FuelPriceUnit;

import java.io.File;

public class MyCarDatabaseHelper extends SQLiteOpenHelper implements DatabaseQueries {

    private static final String TAG = "MyCarDatabaseHelper";

    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes onUpgrade run with the stored
     * version as oldVersion. Steps added for a new version need an oldVersion guard in onUpgrade
     * and the same change in the onCreate table definitions.
     */
    private static final int    DATABASE_VERSION     = 60;
    public static final String DATABASE_NAME        = "gasoline";

    /**
     * Kept so that onCreate and onUpgrade, which only receive the database, can reach string
     * resources for default rows, shared preferences and the database file path.
     */
    private Context mCtx = null;
    /**
     * Name used to locate the database file in getDatabaseFile; it starts equal to the name passed
     * to the superclass.
     */
    private String dbName = DATABASE_NAME;

    public MyCarDatabaseHelper(Context context) {
        super(context, DATABASE_NAME,
              null, DATABASE_VERSION);

        mCtx = context;
    }

    /**
     * Runs only when no database file exists, so each table is created with all the columns that
     * onUpgrade adds step by step; a column added in a future migration must also be added here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cars(_id integer primary key autoincrement, _rkey text,last_modified TIMESTAMP, name text UNIQUE,image_name text,buyDate date,sellDate date,year text,init_mileage real default 0,made text,model text,note text,plateNumber text,insurance_policy text,tire_rear_size text,tire_front_size text,tire_rear_pressure text,tire_front_pressure text,vin text,purchase_init_mileage real ,octane_id integer,car_fuel_type integer,drive_type integer,road_type integer,use_ac integer,use_trailer integer,tank_init_full boolean default true,distance_unit integer,display_rank integer default 0,price real,price_pos_curr_rate real,price_pos_curr text,price_cost_def_curr real,initial_cost real,init_cost_pos_curr_rate real,init_cost_pos_curr text,init_cost_cost_def_curr real,sellPrice real,sell_price_pos_curr_rate real,sell_price_pos_curr text,sell_price_cost_def_curr real,tank_size real,payment_method integer,tank_size_2 real)");
        db.execSQL("CREATE TABLE items(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, car_id integer not null,parent_id integer,refuelDate date not null,price real,quantity real,quantity_extra_info real,price_2 real,quantity_2 real,efficiency real,efficiency_dist real,efficiency_quantity real,distance real,note text,drive_type integer,road_type integer,use_ac integer,avg_speed real,computer_fuel_efficiency real,use_trailer integer,refuel_type integer,fuel_type2 integer default 0,pos_curr_rate real,pos_curr text,cost_def_curr real,cost_pos_curr real,fuel_station real,payment_method integer,octane_id real)");
        // createIndex builds the name from table and column, here items_refuelDate_idx, the same
        // name the version 6 step creates for upgraded databases.
        createIndex(db, "items", "refuelDate");
        createIndex(db, "items", "_rkey");

        db.execSQL("CREATE TABLE services(_id integer primary key autoincrement, name text,_rkey text, last_modified TIMESTAMP, dec text null,deleteable boolean default true,active boolean default true)");
        db.execSQL("CREATE TABLE services_records(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, car_id integer not null,odometer real,cost real,date date,note text,pos_curr_rate real,pos_curr text,cost_def_curr real,payment_method integer,garage text )");
        createIndex(db, "services_records", "date");
        db.execSQL("CREATE TABLE services_links(_id integer primary key autoincrement, service_id integer not null,service_record_id integer not null)");
        db.execSQL("CREATE TABLE statistics(_id integer primary key autoincrement, app_version text, about_version text, start_date date, last_date date, countNotification integer, count integer)");
        db.execSQL("CREATE TABLE enums(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, category text,parent_id integer default -1,code text)");
        db.execSQL("CREATE TABLE reminders(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, active boolean default true,recurrent boolean default true,desc text null,car_id integer not null,type integer default 0,other_name text,target_id integer not null,freq1_type integer not null,freq1_value integer not null,freq1_start_d date,freq1_enabled boolean default true,freq2_start_distance real,freq2_distance real,freq2_enabled boolean default true,event_code text)");
        // The reminder event table's definition comes from ReminderEventDao, and
        // reminder_events_vw joins against it, so it must exist before createAllViews runs.
        db.execSQL(ReminderEventDao.DATABASE_CREATE_REMINDER_EVENT);
        db.execSQL("CREATE TABLE bills(_id integer primary key autoincrement, _rkey text,last_modified TIMESTAMP, car_id integer not null,bill_type_id integer not null,pos_curr_rate real,pos_curr text,cost_def_curr real,cost real,date date,payment_method integer,note text,event_code text,recurrent boolean)");
        createIndex(db, "bills", "date");

        db.execSQL("CREATE TABLE bills_type(_id integer primary key autoincrement, name text,_rkey text, last_modified TIMESTAMP, pos_curr_rate real,pos_curr text,cost_def_curr real,desc text null)");
        db.execSQL("CREATE TABLE locations(_id integer primary key autoincrement, name text,longitude real,latitude real,country text,accuracy real,type text,locality text,street text,altitude real)");
        db.execSQL("CREATE TABLE trips(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, location_start integer,location_end integer,date_start date,date_end integer,odo_start real,odo_end real,car_id integer,trip_type_id integer,tag_id integer,client_id integer,note text,cost_pos_curr real,cost_def_curr real,pos_curr_rate real,pos_curr text,rate real,accounting_date integer,reimbursed integer,avg_speed real,fuel_efficiency real)");
        db.execSQL("CREATE TABLE picture(_id integer primary key autoincrement, name text,target_type long,target_id long)");
        db.execSQL("CREATE TABLE Note(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, date date,car_id integer,note_type_id integer,tag_id integer,note text)");
        db.execSQL("CREATE TABLE recurrent_bill(_id integer primary key autoincrement,event_code text unique,enabled date,car_id integer,bill_type_id integer,pos_curr_rate real,pos_curr text,cost_def_curr real,cost real,start_date date,last_date date,payment_method integer,note text,event_freq_type integer not null,event_freq_value integer not null)");

        // Default rows come before the views; the views only read tables, so their rows appear
        // once inserted.
        createDefaultData(db, mCtx);
        // Views are created last because each one references tables created above, and
        // car_records_vw also reads recurrent_bill, locations, enums and Note.
        createAllViews(db);
    }

    /**
     * Migrations are cumulative: each block runs when oldVersion is at or below its bound, so an
     * upgrade from 5 runs every block from the <= 5 guard to the end in order. The first blocks
     * list versions with equality checks, which for versions from 1 upward matches a <= test.
     * Example: from 33, the <= 33, <= 34, <= 35 and later blocks run, and the earlier ones are
     * skipped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Views are dropped before any table is changed and rebuilt at the end, so they are always
        // recreated against the final schema.
        dropAllViews(db);

        // The flag is decided here but acted on only after the views are rebuilt, once all columns
        // the clean-up may read exist.
        boolean cleanOrphans = false;
        if (oldVersion <= 11) {
            cleanOrphans = true;
        }

        // A version 1 schema lacks the mileage and make/model columns; after adding them, every
        // refuel is bound to one car and initial mileages are zeroed.
        if (1 == oldVersion) {
            // upgrading all the data to the new version
            addColumn(db, "cars", "init_mileage", "real");
            addColumn(db, "cars", "made", "text");
            addColumn(db, "cars", "model", "text");
            addColumn(db, "items", "drive_type", "integer");
            addColumn(db, "items", "refuel_type", "integer");

            Log.i(TAG, "Upgrading database from version " + oldVersion
                       + " to " + newVersion + ". All old data migrated");

            setFirstCarOnAllRefuels(db);
        }

        if (1 == oldVersion ||
            2 == oldVersion) {

            // The price rescaling depends on the fuel price unit held in the app preferences, so
            // it runs only for the two gallon units and leaves prices unchanged for any other
            // unit.
            FuelPriceUnit fpu = PreferencesHelper.getInstance().getHolder().getFuelPriceUnit();

            if (fpu == FuelPriceUnit.PER_GALLON_UK) {
                // Each stored price is divided by a fixed factor; for example a stored 41.3339
                // becomes about 2.0 with the first factor.
                db.execSQL("UPDATE items SET price=price/" + 20.66695138140193);
            } else if (fpu == FuelPriceUnit.PER_GALLON_US) {
                db.execSQL("UPDATE items SET price=price/" + 14.329342344162768);
            }
        }

        if (1 == oldVersion ||
            2 == oldVersion ||
            3 == oldVersion) {
            // add services table
            db.execSQL("CREATE TABLE services(_id integer primary key autoincrement, name text,_rkey text, last_modified TIMESTAMP, dec text null,deleteable boolean default true,active boolean default true)");
            db.execSQL("CREATE TABLE services_records(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, car_id integer not null,odometer real,cost real,date date,note text,pos_curr_rate real,pos_curr text,cost_def_curr real,payment_method integer,garage text )");
            db.execSQL("CREATE TABLE services_links(_id integer primary key autoincrement, service_id integer not null,service_record_id integer not null)");
            db.execSQL("CREATE TABLE statistics(_id integer primary key autoincrement, app_version text, about_version text, start_date date, last_date date, countNotification integer, count integer)");

            // Default services are inserted only here, when the table is new, so running this
            // block again would duplicate them.
            createDefaultServices(db, mCtx);
        }

        if (1 == oldVersion ||
            2 == oldVersion ||
            3 == oldVersion ||
            4 == oldVersion) {
            addColumn(db, "items", "octane_id", "integer");
            addColumn(db, "items", "fuel_station", "text");
            addColumn(db, "services_records", "garage", "text");
            db.execSQL("CREATE TABLE enums(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, category text,parent_id integer default -1,code text)");
            // The enums table has just been created, so the default fuel subtypes can be inserted
            // into it right away.
            DatabaseEnums.createDefaultFuelSubtype(db, mCtx);
        }

        if (oldVersion <= 5) {
            db.execSQL("CREATE TABLE reminders(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, active boolean default true,recurrent boolean default true,desc text null,car_id integer not null,type integer default 0,other_name text,target_id integer not null,freq1_type integer not null,freq1_value integer not null,freq1_start_d date,freq1_enabled boolean default true,freq2_start_distance real,freq2_distance real,freq2_enabled boolean default true,event_code text)");
            db.execSQL(ReminderEventDao.DATABASE_CREATE_REMINDER_EVENT);
        }

        if (oldVersion <= 6) {
            addColumn(db, "items", "efficiency", "real");
            addColumn(db, "items", "parent_id", "integer");
            addColumn(db, "cars", "purchase_init_mileage", "real" );
            // The index on refuelDate is first created for upgraded databases here; onCreate
            // builds the same one.
            createIndex(db, "items", "refuelDate");
        }

        // version 7
        if (oldVersion <= 7) {
            db.execSQL("CREATE TABLE bills_type(_id integer primary key autoincrement, name text,_rkey text, last_modified TIMESTAMP, pos_curr_rate real,pos_curr text,cost_def_curr real,desc text null)");
            db.execSQL("CREATE TABLE bills(_id integer primary key autoincrement, _rkey text,last_modified TIMESTAMP, car_id integer not null,bill_type_id integer not null,pos_curr_rate real,pos_curr text,cost_def_curr real,cost real,date date,payment_method integer,note text,event_code text,recurrent boolean)");
            createIndex(db, "bills", "date");
            // Default bill types are inserted right after bills_type is created, using the string
            // arrays read in createDefaultBillTypes.
            createDefaultBillTypes(db, mCtx);

            addColumn(db, "statistics", "about_version", "text");
            addColumn(db, "statistics", "start_date", "date");
            addColumn(db, "statistics", "last_date", "date");
            addColumn(db, "statistics", "count", "integer");
        }

        // version 8
        if (oldVersion <= 8) {
            addColumn(db, "cars", "tank_size", "real");
            addColumn(db, "cars", "tank_size_2", "real");

            addColumn(db, "cars", "car_fuel_type", "integer");
            addColumn(db, "items", "fuel_type2", "integer default 0");
        }

        // repeats the version 7 and 8 migrations; each part reports its own failure
        if (oldVersion <= 9) {
            // When oldVersion is 7 or below the version 7 block above has already created
            // bills_type, so this first statement throws, the rest of this part is skipped and the
            // catch reports it; the migration then carries on with the next part.
            try {
                db.execSQL("CREATE TABLE bills_type(_id integer primary key autoincrement, name text,_rkey text, last_modified TIMESTAMP, pos_curr_rate real,pos_curr text,cost_def_curr real,desc text null)");
                db.execSQL("CREATE TABLE bills(_id integer primary key autoincrement, _rkey text,last_modified TIMESTAMP, car_id integer not null,bill_type_id integer not null,pos_curr_rate real,pos_curr text,cost_def_curr real,cost real,date date,payment_method integer,note text,event_code text,recurrent boolean)");
                createIndex(db, "bills", "date");
                createDefaultBillTypes(db, mCtx);

                addColumn(db, "statistics", "about_version", "text");
                addColumn(db, "statistics", "start_date", "date");
                addColumn(db, "statistics", "last_date", "date");
                addColumn(db, "statistics", "count", "integer");

                // The tracker event is sent only when every statement of this part succeeded.
                MyCarTracker.getInstance().trackEvent("Application", "Migrate", "version7", 1L);
            } catch (Exception e) {
                MyCarTracker.getInstance().trackError("Migrate", "<=9a", 1L);
            }

            try {
                // Adding a column that already exists fails inside addColumn, which logs and
                // tracks the error and returns false without throwing, so this part reaches its
                // tracker event either way.
                addColumn(db, "cars", "tank_size", "real");
                addColumn(db, "cars", "tank_size_2", "real");

                addColumn(db, "cars", "car_fuel_type", "integer");
                addColumn(db, "items", "fuel_type2", "integer default 0");

                MyCarTracker.getInstance().trackEvent("Application", "Migrate", "version 8", 1L);
            } catch (Exception e) {
                MyCarTracker.getInstance().trackError("Migrate", "<=9b", 1L);
            }
        }

        // Also adds parent_id to enums, which the version 4 table definition already has;
        // addColumn's failure handling keeps the upgrade going in that case.
        if (oldVersion <= 10) {
            addColumn(db, "cars", "distance_unit", "integer");
            addColumn(db, "cars", "tank_init_full", "integer boolean true");

            addColumn(db, "enums", "parent_id", "integer default -1");
            addColumn(db, "items", "quantity_2", "real");
            addColumn(db, "items", "price_2", "real");
        }

        if (oldVersion <= 12) {
            addColumn(db, "cars", "sellDate", "date");
            addColumn(db, "cars", "note", "text");
            addColumn(db, "cars", "plateNumber", "text");
            addColumn(db, "cars", "vin", "text");
            addColumn(db, "items", "efficiency_dist", "real");
            addColumn(db, "items", "efficiency_quantity", "real");
        }

        if (oldVersion <= 14) {
            addColumn(db, "statistics", "countNotification", "integer");
        }

        if (oldVersion <= 15) {
            addColumn(db, "cars", "insurance_policy", "text");
            addColumn(db, "cars", "tire_front_size", "text");
            addColumn(db, "cars", "tire_rear_size", "text");
            addColumn(db, "cars", "tire_rear_pressure", "text");
            addColumn(db, "cars", "tire_front_pressure", "text");
            addColumn(db, "cars", "year", "text");
        }

        // Adds the default driving condition columns to both refuels and cars, inserts matching
        // default enums and sets the backup history preference to "10".
        if (oldVersion <= 16) {
            createIndex(db, "bills", "date");
            createIndex(db, "services_records", "date");

            addColumn(db, "items", "use_ac", "integer");
            addColumn(db, "items", "use_trailer", "integer");
            addColumn(db, "items", "road_type", "integer");
            addColumn(db, "items", "avg_speed", "real");

            addColumn(db, "cars", "road_type", "integer");     // default road type
            addColumn(db, "cars", "drive_type", "integer");    // default driving style
            addColumn(db, "cars", "use_ac", "integer"); // default ac status
            addColumn(db, "cars", "use_trailer", "integer"); // default trailer status

            addColumn(db, "cars", "sellPrice", "real");
            DatabaseEnums.createDefaultDrivingStyle(db, mCtx);
            DatabaseEnums.createDefaultRoadType(db, mCtx);

            // apply writes the preference asynchronously, so the upgrade does not wait for the
            // write to reach disk.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("data_backup_history_count", "10");
            editor.apply();
        }

        if (oldVersion <= 17) {
            addColumn(db, "cars", "image_name", "text");
        }

        if (oldVersion <= 18) {
            addColumn(db, "items", "quantity_extra_info", "real");
        }

        if (oldVersion <= 26) {
            // The first attempt adds the column with default 0, building ALTER TABLE cars ADD
            // COLUMN display_rank integer default 0. If it returns false, the column is added
            // again with no default, so existing cars then hold NULL rather than 0.
            if (!addColumn(db, "cars", "display_rank", "integer", "0")) {
                addColumn(db, "cars", "display_rank", "integer");
            }
        }

        // Each money record kind gains the same trio of point-of-sale currency, exchange rate and
        // default-currency cost in its own step: refuels here, then bills, services and cars.
        if (oldVersion <= 27) {
            addColumn(db, "items", "pos_curr", "text");
            addColumn(db, "items", "pos_curr_rate", "real");
            addColumn(db, "items", "cost_def_curr", "real");
            addColumn(db, "items", "cost_pos_curr", "real");
        }

        if (oldVersion <= 30) {
            addColumn(db, "bills", "pos_curr", "text");
            addColumn(db, "bills", "pos_curr_rate", "real");
            addColumn(db, "bills", "cost_def_curr", "real");
        }

        if (oldVersion <= 32) {
            addColumn(db, "services_records", "pos_curr", "text");
            addColumn(db, "services_records", "pos_curr_rate", "real");
            addColumn(db, "services_records", "cost_def_curr", "real");
        }

        if (oldVersion <= 33) {
            addColumn(db, "cars", "price_pos_curr", "text");
            addColumn(db, "cars", "price_pos_curr_rate", "real");
            addColumn(db, "cars", "price_cost_def_curr", "real");

            addColumn(db, "cars", "sell_price_pos_curr", "text");
            addColumn(db, "cars", "sell_price_pos_curr_rate", "real");
            addColumn(db, "cars", "sell_price_cost_def_curr", "real");

            addColumn(db, "cars", "init_cost_pos_curr", "text");
            addColumn(db, "cars", "init_cost_pos_curr_rate", "real");
            addColumn(db, "cars", "init_cost_cost_def_curr", "real");
        }

        if (oldVersion <= 34) {
            DatabaseEnums.createDefaultPaymentMethods(db, mCtx);
        }

        if (oldVersion <= 35) {
            addColumn(db, "items", "payment_method", "integer");
            addColumn(db, "services_records", "payment_method", "integer");
            addColumn(db, "bills", "payment_method", "integer");
            addColumn(db, "cars", "payment_method", "integer");
        }

        // Trips reference locations by id and trip types, tags and clients through enums, so the
        // tables and default enums are created together.
        if (oldVersion <= 41) {
            db.execSQL("CREATE TABLE locations(_id integer primary key autoincrement, name text,longitude real,latitude real,country text,accuracy real,type text,locality text,street text,altitude real)");
            db.execSQL("CREATE TABLE trips(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, location_start integer,location_end integer,date_start date,date_end integer,odo_start real,odo_end real,car_id integer,trip_type_id integer,tag_id integer,client_id integer,note text,cost_pos_curr real,cost_def_curr real,pos_curr_rate real,pos_curr text,rate real,accounting_date integer,reimbursed integer,avg_speed real,fuel_efficiency real)");
            DatabaseEnums.createDefaultTripType(db, mCtx);
            DatabaseEnums.createDefaultTagType(db, mCtx);
            DatabaseEnums.createDefaultClient(db, mCtx);
        }

        if (oldVersion <= 42) {
            addColumn(db, "trips", "accounting_date", "integer");
        }

        if (oldVersion <= 47) {
            addColumn(db, "items", "computer_fuel_efficiency", "real");
        }

        if (oldVersion <= 47) {
            addColumn(db, "trips", "avg_speed", "real");
            addColumn(db, "trips", "fuel_efficiency", "real");
        }

        if (oldVersion <= 51) {
            db.execSQL("CREATE TABLE picture(_id integer primary key autoincrement, name text,target_type long,target_id long)");
        }

        if (oldVersion <= 53) {
            createIndex(db, "items", "car_id");
        }

        // Note types are inserted into enums before the Note table is created; both only need to
        // exist before the views are rebuilt.
        if (oldVersion <= 54) {
            DatabaseEnums.createDefaultNoteType(db, mCtx);
            db.execSQL("CREATE TABLE Note(_id integer primary key autoincrement, _rkey text, last_modified TIMESTAMP, date date,car_id integer,note_type_id integer,tag_id integer,note text)");
        }

        if (oldVersion <= 55) {
            addColumn(db, "bills", "recurrent", "boolean");
            addColumn(db, "bills", "event_code", "text");
        }

        if (oldVersion <= 56) {
            addColumn(db, "reminders", "event_code", "text");
        }

        if (oldVersion <= 57) {
            db.execSQL("CREATE TABLE recurrent_bill(_id integer primary key autoincrement,event_code text unique,enabled date,car_id integer,bill_type_id integer,pos_curr_rate real,pos_curr text,cost_def_curr real,cost real,start_date date,last_date date,payment_method integer,note text,event_freq_type integer not null,event_freq_value integer not null)");
        }

        // Adds a text key and a modification timestamp with an index on the key to each synced
        // table; the refuel key index was already created by onCreate, so createIndex only tracks
        // a failure here.
        if (oldVersion <= 59) {
            //bills
            addColumn(db, "bills", "_rkey", "text");
            addColumn(db, "bills", "last_modified", "TIMESTAMP");
            createIndex(db, "bills", "_rkey");
            //Cars
            addColumn(db, "cars", "_rkey", "text");
            addColumn(db, "cars", "last_modified", "TIMESTAMP");
            createIndex(db, "cars", "_rkey");
            //refuel
            addColumn(db, "items", "_rkey", "text");
            addColumn(db, "items", "last_modified", "TIMESTAMP");
            createIndex(db, "items", "_rkey");
            //services
            addColumn(db, "services_records", "_rkey", "text");
            addColumn(db, "services_records", "last_modified", "TIMESTAMP");
            createIndex(db, "services_records", "_rkey");
            //note
            addColumn(db, "Note", "_rkey", "text");
            addColumn(db, "Note", "last_modified", "TIMESTAMP");
            createIndex(db, "Note", "_rkey");
            //trips
            addColumn(db, "trips", "_rkey", "text");
            addColumn(db, "trips", "last_modified", "TIMESTAMP");
            createIndex(db, "trips", "_rkey");

            //enums
            addColumn(db, "enums", "_rkey", "text");
            addColumn(db, "enums", "last_modified", "TIMESTAMP");
            createIndex(db, "enums", "_rkey");

            //services
            addColumn(db, "services", "_rkey", "text");
            addColumn(db, "services", "last_modified", "TIMESTAMP");
            createIndex(db, "services", "_rkey");

            //bills_type
            addColumn(db, "bills_type", "_rkey", "text");
            addColumn(db, "bills_type", "last_modified", "TIMESTAMP");
            createIndex(db, "bills_type", "_rkey");

            //reminders
            addColumn(db, "reminders", "_rkey", "text");
            addColumn(db, "reminders", "last_modified", "TIMESTAMP");
            createIndex(db, "reminders", "_rkey");

            //reminder events
            addColumn(db, "reminder_event", "_rkey", "text");
            addColumn(db, "reminder_event", "last_modified", "TIMESTAMP");
            createIndex(db, "reminder_event", "_rkey");
        }

        // Views must be rebuilt after all schema changes, since car_records_vw and
        // reminder_events_vw read columns added by the later steps.
        createAllViews(db);

        // Only databases from version 11 or older had cleanOrphans set at the start.
        if (cleanOrphans) {
            cleanRefuelParentOrphans(db, mCtx);
        }

        // The old schema version is stored in preferences only after every step has run, so an
        // exception thrown earlier leaves it unset.
        PreferencesHelper.getInstance().getHolder().setAppOldDbVersion(oldVersion);
    }

    /**
     * Each view is dropped in its own try so that one missing view, for example on a database
     * older than that view, does not stop the other drops; failures are only logged.
     */
    private void dropAllViews(SQLiteDatabase db) {
        try {
            db.execSQL("DROP view car_stats_vw");
        } catch (Exception e) {
            Log.e(TAG, "CarStats", e);
        }
        try {
            db.execSQL("DROP view car_records_vw");
        } catch (Exception e) {
            Log.e(TAG, "CarRecords", e);
        }
        try {
            db.execSQL("DROP view reminder_events_vw");
        } catch (Exception e) {
            Log.e(TAG, "ReminderEvents", e);
        }
    }

    /**
     * car_stats_vw gives mileage as init_mileage plus the sum of refuel distances, e.g. 1000 +
     * (300 + 200) = 1500. A car with no refuels still appears through the LEFT JOIN, but SUM gives
     * NULL and so does the addition. car_records_vw stacks six record kinds with record_type 1 to
     * 6 into shared columns by position, e.g. for bills price carries event_code and distance
     * carries bill_type_id. Rows are kept only when their car exists. reminder_events_vw keeps
     * reminders with at least one event and picks the earlier of the smallest distance-based and
     * time-based next dates, e.g. 20 and 15 give 15, or whichever one is not null.
     */
    private void createAllViews(SQLiteDatabase db) {
        db.execSQL("CREATE view car_stats_vw AS SELECT cars._id as _id, cars.name as name, (cars.init_mileage+SUM(items.distance)) as mileage, \"\" as primary_fuel_efficiency, \"\" as secondary_fuel_efficiency, \"\" as image, cars.display_rank as display_rank FROM cars LEFT JOIN items ON cars._id=items.car_id GROUP BY cars._id");
        db.execSQL("CREATE view car_records_vw AS SELECT r._id as _id, 1 as record_type, c.name as car_name, r.refuelDate as date, r.note as note, r.price as price, r.quantity as quantity, r.distance as distance, r.efficiency as efficiency, r.refuel_type as refuel_type, r.fuel_type2 as fuel_type2, c.car_fuel_type as car_fuel_type, r.quantity_2 as quantity2, r.price_2 as price2, r.pos_curr as pos_curr, r.cost_pos_curr as cost_pos_curr FROM items r JOIN cars c ON r.car_id=c._id UNION ALL SELECT r._id, 2, c.name, r.date, r.note, \"\", \"\", r.odometer, \"\", \"\", \"\", \"\", \"\", \"\", r.pos_curr as pos_curr, r.cost FROM services_records r JOIN cars c ON r.car_id=c._id UNION ALL SELECT r._id, 3, c.name, r.date, r.note, r.event_code, \"\", r.bill_type_id, \"\", \"\", \"\", \"\", \"\", \"\", r.pos_curr as pos_curr, r.cost FROM bills r JOIN cars c ON r.car_id=c._id UNION ALL SELECT r._id, 4, c.name, r.date_start as date, r.note, r.date_end, r.odo_start, r.odo_end, etrip.code, r.cost_pos_curr, r.pos_curr,  \"\", \"\", \"\", \"\",\"\"FROM trips r JOIN cars c ON r.car_id=c._id LEFT JOIN locations l1 on l1._id=r.location_start LEFT JOIN locations l2 on l2._id=r.location_end LEFT JOIN enums etrip on etrip._id=r.trip_type_id and etrip.category='TripType' UNION ALL SELECT r._id, 5, c.name, r.date as date, r.note, enote.code, tag.code, \"\", \"\", \"\", \"\",  \"\", \"\", \"\", \"\",\"\"FROM note r JOIN cars c ON r.car_id=c._id LEFT JOIN enums enote on enote._id=r.note_type_id and enote.category='NoteType'LEFT JOIN enums tag on tag._id=r.tag_id and tag.category='TagType' UNION ALL SELECT r._id, 6, c.name, r.start_date, r.note, \"\", \"\", r.bill_type_id, \"\", \"\", \"\", \"\", \"\", \"\", r.pos_curr as pos_curr, r.cost FROM recurrent_bill r JOIN cars c ON r.car_id=c._id ");
        db.execSQL("CREATE view reminder_events_vw AS SELECT DISTINCT r._id _id, r._rkey _rkey, r.last_modified, r.active active, r.recurrent recurrent, r.desc desc, r.car_id car_id, r.type type, r.other_name other_name, r.target_id target_id, r.freq1_type freq1_type, r.freq1_value freq1_value, r.freq1_start_d freq1_start_d, r.freq1_enabled freq1_enabled, r.freq2_distance freq2_distance, r.freq2_start_distance freq2_start_distance, r.freq2_enabled freq2_enabled,  case  when MIN(e.next_distance_d) is not null AND MIN(e.next_time_d) is null THEN MIN(e.next_distance_d) when MIN(e.next_distance_d) is null AND MIN(e.next_time_d) is not null THEN MIN(e.next_time_d) when MIN(e.next_distance_d)<MIN(e.next_time_d) then MIN(e.next_distance_d) else MIN(e.next_time_d)  end as next_date, c.name car_name , r.event_code event_code FROM reminders r, reminder_event e, cars c WHERE r._id=e.reminder_id and e.car_id=c._id  GROUP BY r._id ORDER BY next_date, active desc");
    }

    /**
     * Builds ALTER TABLE <table> ADD COLUMN <name> <type>, e.g. ALTER TABLE items ADD COLUMN
     * price_2 real. Any failure, such as a column that already exists, is logged, reported to the
     * tracker and turned into a false result, so migration steps never abort on it.
     */
    private static boolean addColumn(SQLiteDatabase db, String tableName, String colName, String columnType) {
        StringBuilder query = new StringBuilder("ALTER TABLE ")
                                    .append(tableName).append(" ADD COLUMN ")
                                    .append(colName).append(' ').append(columnType);

        try {
            db.execSQL(query.toString());
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "Cannot add column: "+colName, ex);
            MyCarTracker.getInstance().trackError("addColumn", tableName + "." + colName + " " + ex.getMessage(), 1L);
            return false;
        }
    }

    /**
     * Same as the four-argument version but appends "default <value>", so existing rows get that
     * value in the new column; it reports failures under a separate tracker label.
     */
    private static boolean addColumn(SQLiteDatabase db, String tableName, String colName, String columnType, String defVal) {
        StringBuilder query = new StringBuilder("ALTER TABLE ")
                                              .append(tableName).append(" ADD COLUMN ")
                                              .append(colName).append(' ').append(columnType)
                                              .append(" default ").append(defVal);

        try {
            db.execSQL(query.toString());
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "Cannot add column def: "+colName, ex);
            MyCarTracker.getInstance().trackError("addColumnDef", tableName + "." + colName + " " + ex.getMessage(), 1L);
            return false;
        }
    }

    /**
     * Index names follow <table>_<column>_idx, e.g. bills_date_idx. A failure, including an index
     * that already exists, is only reported to the tracker, which lets several migration steps ask
     * for the same index safely.
     */
    private static void createIndex(SQLiteDatabase db, String tableName, String colName) {
        StringBuilder query = new StringBuilder("CREATE INDEX ")
                                .append(tableName).append("_").append(colName).append("_idx")
                                .append(" ON ").append(tableName).append("(").append(colName).append(")");

        try { db.execSQL(query.toString()); } catch (Exception ex) {
            MyCarTracker.getInstance().trackError("Create index", tableName + "." + colName, 1L);
        }
    }

    /*
        Assigns every refuel to the last car returned by the query
        and resets the initial mileage of all cars to 0
     */
    private static void setFirstCarOnAllRefuels(SQLiteDatabase db) {
        // With no cars the loop never runs and refuels are set to car_id 0. With several cars the
        // loop keeps overwriting idCar, so the id of the final row the unordered query returns is
        // used.
        long idCar = 0;
        Cursor c = db.query("cars", new String[]{ "_id" }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                idCar = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        ContentValues refValues = new ContentValues();
        refValues.put("car_id", idCar);
        // A null where clause updates every row of the table.
        db.update("items", refValues, null, null);

        ContentValues carValues = new ContentValues();
        carValues.put("init_mileage", 0);
        db.update("cars", carValues, null, null);
    }

    /**
     * Inserts one car with the localized default name, a full initial tank, petrol-only fuel and
     * the default distance unit. The name column is UNIQUE, so a second car with the same name is
     * rejected, and SQLiteDatabase.insert reports that by returning -1 rather than throwing.
     */
    public static void createDefaultCar(SQLiteDatabase db, Context context) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", context.getString(R.string.default_name));
        initialValues.put("tank_init_full", true);
        initialValues.put("car_fuel_type", CarFuelTypeE.PETROL_ONLY.getValue());
        initialValues.put("distance_unit", DistanceUnitE.DEFAULT.getValue());
        db.insert("cars", null, initialValues);
    }

    /**
     * Fills a new database: one car, the default services, the default bill types and then the
     * default enums; onCreate calls this before creating the views.
     */
    public static void createDefaultData(SQLiteDatabase db, Context context) {
        createDefaultCar(db, context);
        createDefaultServices(db, context);
        createDefaultBillTypes(db, context);
        DatabaseEnums.createDefault(db, context);
    }

    /**
     * Inserts three services, each with a localized name and a description stored in the column
     * named dec.
     */
    public static void createDefaultServices(SQLiteDatabase db, Context context) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("name", context.getString(R.string.service_major_name));
        initialValues.put("dec", context.getString(R.string.service_major_desc));
        db.insert("services", null, initialValues);

        initialValues = new ContentValues();
        initialValues.put("name", context.getString(R.string.service_basic_name));
        initialValues.put("dec", context.getString(R.string.service_basic_desc));
        db.insert("services", null, initialValues);

        initialValues = new ContentValues();
        initialValues.put("name", context.getString(R.string.service_change_tyres_name));
        initialValues.put("dec", context.getString(R.string.service_change_tyres_desc));
        db.insert("services", null, initialValues);
    }

    /**
     * Names and descriptions come from two parallel string arrays matched by index; a name with no
     * description at its index is inserted without one, e.g. with 5 names and 3 descriptions the
     * last two rows have no desc. Any exception is logged and swallowed, so an upgrade calling
     * this goes on even if no bill type was inserted.
     */
    public static void createDefaultBillTypes(SQLiteDatabase db, Context context) {
        ContentValues initialValues;

        try {
            String name[] = context.getResources().getStringArray(R.array.default_bill_type_name);
            String desc[] = context.getResources().getStringArray(R.array.default_bill_type_desc);

            if (name != null) {
                for (int i = 0; i < name.length; i++) {
                    initialValues = new ContentValues();

                    initialValues.put("name", name[i]);
                    if (desc != null && desc.length >= i + 1) {
                        initialValues.put("desc", desc[i]);
                    }
                    db.insert("bills_type", null, initialValues);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot create default bill types: " + e.getMessage());
        }
    }

    /**
     * Reports the file's read and write flags to the tracker as an error event for diagnostics,
     * then returns whether the file exists.
     */
    public boolean checkDatabaseExists() {
        File dbFile = getDatabaseFile();
        MyCarTracker.getInstance().trackError("CheckDb_exists", Boolean.toString(dbFile.canRead())+Boolean.toString(dbFile.canWrite()), 1L);
        return dbFile.exists();
    }

    /**
     * Sends the write flag to the tracker and returns that same flag, read a second time from the
     * file.
     */
    public boolean checkDatabaseWriteAccess() {
        File dbFile = getDatabaseFile();
        MyCarTracker.getInstance().trackError("CheckDb_canWrite", Boolean.toString(dbFile.canWrite()), 1L);
        return dbFile.canWrite();
    }

    /**
     * Removes only the file at the database path and returns File.delete's result, which is false
     * when nothing was deleted.
     */
    public boolean deleteDatabaseFile() {
        File dbFile = getDatabaseFile();
        MyCarTracker.getInstance().trackError("CheckDb", "DeleteDb", 1L);
        return dbFile.delete();
    }

    /**
     * Resolves the path from the stored context and dbName and logs the read and write flags at
     * error level each time; every public file check goes through here.
     */
    private File getDatabaseFile() {
        File dbFile = mCtx.getDatabasePath(dbName);
        Log.e(TAG, "File: canRead = "+dbFile.canRead());
        Log.e(TAG, "File: canWrite = "+dbFile.canWrite());

        return dbFile;
    }

    /**
     * Wraps the database already open in onUpgrade in a MyCarDbAdapter, so the clean-up runs on
     * that same connection, and logs how long it took in milliseconds.
     */
    void cleanRefuelParentOrphans(SQLiteDatabase db, Context ctx) {
        long start = System.currentTimeMillis();

        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(ctx, this, db);
        RefuelDao.cleanRefuelParentOrphans(dbAdapter);

        Log.i(TAG, "Time to clean refuel parent orphans:"+(System.currentTimeMillis()-start)+ " ms");
    }

    /**
     * Uses the same adapter pattern as the orphan clean-up and hands the work for dual-fuel cars
     * to RefuelDao, logging the elapsed milliseconds.
     */
    public void computeAllBiFuelCarsComputedFiels(SQLiteDatabase db, Context ctx) {
        long start = System.currentTimeMillis();

        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(ctx, this, db);
        RefuelDao.computeAllDualFuelCarsComputedFields(dbAdapter);

        Log.i(TAG, "Time to compute all bifuel refuels:"+(System.currentTimeMillis()-start)+ " ms");
    }

    /**
     * Recomputes derived refuel fields through RefuelDao using the given database, passing null
     * for both of its extra arguments, and logs the elapsed milliseconds.
     */
    public void computeAllRefuelsComputedFields(SQLiteDatabase db, Context ctx) {
        long start = System.currentTimeMillis();

        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(ctx, this, db);
        RefuelDao.computeAllRefuelsComputedFields(dbAdapter, null, null);

        Log.i(TAG, "Time to compute all refuels:" + (System.currentTimeMillis() - start) + " ms");
    }
}
