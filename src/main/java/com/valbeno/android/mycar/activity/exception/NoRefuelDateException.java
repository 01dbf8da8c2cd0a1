/*
 * Error naming the car in the error_no_refuel_date message.
 */
package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;

public class NoRefuelDateException extends MyCarsException {

    public NoRefuelDateException(String carName) {
        super(R.string.error_no_refuel_date, carName);
    }
}
