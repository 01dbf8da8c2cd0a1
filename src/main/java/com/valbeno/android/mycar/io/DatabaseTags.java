/*
 * Entity names used to label backup sections. CsvDatabaseTags extends this interface, and its
 * '#entity:' headers use the same spellings, including the mixed-case 'FuelSubtype'.
 */
package com.valbeno.android.mycar.io;

public interface DatabaseTags {
    static final String CAR_TAG_NAME = "car";
    static final String REFUEL_TAG_NAME = "refuel";
    static final String BILL_TYPE_TAG_NAME = "bill_type";
    static final String BILL_TAG_NAME = "bill";
    static final String RECURRENT_BILL_TAG_NAME = "recurrent_bill";
    static final String REMINDER_TAG_NAME = "reminder";
    static final String REMINDER_EVENT_TAG_NAME = "reminder_event";
    static final String PREFS_TAG_NAME = "preferences";
    static final String PAYMENT_METHOD_TAG_NAME = "payment_method";
    static final String FUEL_SUBTYPE_TAG_NAME = "FuelSubtype";
    static final String SERVICE_CATEGORY_TAG_NAME = "service_category";
    static final String SERVICE_RECORD_TAG_NAME = "service_record";
    static final String NOTE_TAG_NAME = "note";
    static final String TAG_TYPE_NAME = "tag_type";
    static final String DRIVING_STYLE_TAG_NAME = "driving_style";
    /**
     * The constant says CLIENT_TYPE, but its value is 'client', the name the CSV header uses.
     */
    static final String CLIENT_TYPE_TAG_NAME = "client";
    static final String TRIP_TYPE_TAG_NAME = "trip_type";
    static final String ROAD_TYPE_TAG_NAME = "road_type";
    static final String TRIP_TAG_NAME = "trip";
    static final String LOCATION_TAG_NAME ="location";
}
