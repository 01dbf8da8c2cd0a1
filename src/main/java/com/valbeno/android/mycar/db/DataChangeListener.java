/*
 * Callback notified with the DataType of whatever kind of stored data changed.
 */
package com.valbeno.android.mycar.db;

public interface DataChangeListener {

    enum DataType {
        REFUEL, CAR, BILL, BILL_TYPE, SERVICE_RECORD, SERVICE_CATEGORY, ENUM, REMINDER, REMINDER_EVENT
    }

    void onChange(DataType dataType);

}
