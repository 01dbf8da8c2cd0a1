package com.valbeno.android.mycar.db.update;

/**
 * Data type
 */
public enum DataType {
    /**
     * DataChangeHelper matches these constants with equals, so their declaration order carries no
     * meaning there.
     */
    REFUEL, // Refuel
    CAR, // Car
    BILL, // Bill
    BILL_TYPE, // Bill type
    SERVICE_RECORD, // Service record
    SERVICE_CATEGORY, // Service category
    ENUM, // Enumeration table
    REMINDER, // Reminder
    REMINDER_EVENT, // Reminder event
    LOCATION, // Location
    TRIP, // Trip
    PICTURE, // Picture
    NOTE, // Note
    RECURRENT_BILL // Recurrent bill
}
