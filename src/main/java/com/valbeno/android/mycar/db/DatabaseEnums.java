/*
 * Seeds the enums table with default reference values read from string-array resources, one row
 * per string, each tagged with a category name. createDefault seeds the fuel subtypes and then
 * calls createResetedData, which seeds the other seven categories one after another through the
 * shared createDefaultEnum helper. Each seeding step catches and logs its own exceptions, so a
 * failing category does not stop the ones after it.
 */
package com.valbeno.android.mycar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.model.FuelTypeE;

public class DatabaseEnums implements DatabaseModel{
    private static final String TAG = "DatabaseEnums";

    /**
     * These strings are stored in the category column and matched by SQL elsewhere. For example,
     * car_records_vw filters on 'TripType', 'NoteType' and 'TagType', so changing a value
     * separates existing rows from their category.
     */
    public static final String FUEL_SUB_TYPE = "FuelSubtype";
    public static final String DEPRECATED_FUEL_SUB_TYPE = "FuelOctane";
    public static final String PAYMENT_METHOD = "PaymentMethod";
    public static final String ROAD_TYPE = "RoadType";
    public static final String DRIVING_STYLE = "DrivingStyle";
    public static final String TAG_TYPE = "TagType";
    public static final String TRIP_TYPE = "TripType";
    public static final String CLIENT = "Client";
    public static final String NOTE_TYPE = "NoteType";

    public static void createDefault(SQLiteDatabase db, Context context){

        createDefaultFuelSubtype(db, context);

        createResetedData(db, context);

    }


    /**
     * Re-creates the default reference data, except the fuel subtypes, after a reset (restore of a backup).
     */
    public static void createResetedData(SQLiteDatabase db, Context context){
        createDefaultDrivingStyle(db, context);
        createDefaultPaymentMethods(db, context);
        createDefaultRoadType(db, context);
        createDefaultTripType(db, context);
        createDefaultTagType(db, context);
        createDefaultClient(db, context);
        createDefaultNoteType(db, context);
    }

    /**
     * Unlike the other categories, fuel subtypes record their owning fuel type in parent_id, so
     * each fuel type gets its own list of codes.
     */
    public static void createDefaultFuelSubtype(SQLiteDatabase db, Context context){
        String[] subtypes;
        ContentValues value;
        try {
            FuelTypeE[] fuelTypes = FuelTypeE.values();

            if (fuelTypes != null){
                for (FuelTypeE fuelType : fuelTypes) {

                    // NONE is skipped, so it gets no subtype rows.
                    if(!FuelTypeE.NONE.equals(fuelType)){
                        subtypes = context.getResources().getStringArray(fuelType.getDefaultCodesArrayId());

                        if(subtypes != null){
                            for (String subType : subtypes) {
                                value = new ContentValues();

                                value.put(KEY_ENUM_CATEGORY, FUEL_SUB_TYPE);
                                // Links each subtype to its fuel type. The other categories leave
                                // parent_id at the column default of -1.
                                value.put(KEY_ENUM_PARENT_ID, fuelType.getValueForFuelSubType());
                                value.put(KEY_ENUM_CODE, subType);

                                // SQLiteDatabase.insert reports a failed row by returning -1
                                // rather than throwing, so only resource lookups or other errors
                                // reach the catch.
                                db.insert(TABLE_ENUMS, null, value);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // An exception ends the remaining loop, but rows already inserted stay in the table,
            // so a partial list of subtypes can remain.
            Log.e(TAG, "Cannot create default fuel subtype: " + e.getMessage());
        }
    }

    public static void createDefaultDrivingStyle(SQLiteDatabase db, Context context){
        createDefaultEnum(db, context, DRIVING_STYLE, R.array.default_driving_styles);
    }

    public static void createDefaultPaymentMethods(SQLiteDatabase db, Context context){
        createDefaultEnum(db, context, PAYMENT_METHOD, R.array.default_payment_method);
    }

    public static void createDefaultRoadType(SQLiteDatabase db, Context context){
        createDefaultEnum(db, context, ROAD_TYPE, R.array.default_road_types);
    }

    public static void createDefaultTagType(SQLiteDatabase db, Context context){
        createDefaultEnum(db, context, TAG_TYPE, R.array.default_tags);
    }

    public static void createDefaultTripType(SQLiteDatabase db, Context context){
        createDefaultEnum(db, context, TRIP_TYPE, R.array.default_trip_types);
    }

    public static void createDefaultClient(SQLiteDatabase db, Context context){
        createDefaultEnum(db, context, CLIENT, R.array.default_clients);
    }

    public static void createDefaultNoteType(SQLiteDatabase db, Context context){
        createDefaultEnum(db, context, NOTE_TYPE, R.array.default_note_types);
    }

    /**
     * Inserts one row per string in the array: a three-entry array yields three rows that share
     * enumType as their category.
     */
    private static void createDefaultEnum(SQLiteDatabase db, Context context, String enumType, int resourceStringArray){
        try{
            String[] values = context.getResources().getStringArray(resourceStringArray);

            // One ContentValues is reused for every row. The category is set once and the code is
            // overwritten before each insert, and each insert uses the values as they stand at
            // that call.
            ContentValues value = new ContentValues();
            value.put(KEY_ENUM_CATEGORY, enumType);

            for(String val:values){
                value.put(KEY_ENUM_CODE, val);
                db.insert(TABLE_ENUMS, null, value);
            }

        }catch (Exception e){
            Log.e(TAG, "Cannot create category[" + enumType + "] ->" + e.getMessage());
        }
    }
}
