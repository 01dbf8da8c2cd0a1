/*
 * Error for a refuel date already used on a car; the message receives the user-formatted date
 * first, then the car name.
 */
package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;

public class DuplicateRefuelDateException extends MyCarsException {

    public DuplicateRefuelDateException(String refuelDateUser, String carName) {
        super(R.string.error_duplicate_refuel_date, refuelDateUser, carName);
    }
}
