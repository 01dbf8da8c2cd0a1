/*
 * Error raised when an initial mileage is below the first refuel's odometer; the message shows
 * that odometer, formatted by ConverterUtils.formatUserDistance.
 */
package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.utils.ConverterUtils;

public class InitMileageLowerThanFirstRefuelException extends MyCarsException {

    public InitMileageLowerThanFirstRefuelException(double firstRefuelOdometerUser) {
        super(R.string.error_init_mileage_lower_than_first_refuel,
                ConverterUtils.formatUserDistance(firstRefuelOdometerUser, true));
    }
}
