/*
 * Error whose message gets two arguments: the refuel's distance as getDistanceUser returns it, and
 * the previous odometer formatted by ConverterUtils.formatUserDistance.
 */
package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.utils.ConverterUtils;

public class OdometerHigherThanLastRefuelException extends MyCarsException {

    public OdometerHigherThanLastRefuelException(RefuelItemShortVO refuel, RefuelItemShortVO previous, double previousOdometerUser) {
        super(R.string.error_odometer_lower_than_previous_refuel, refuel.getDistanceUser(),
                ConverterUtils.formatUserDistance(previousOdometerUser, true));
    }
}
