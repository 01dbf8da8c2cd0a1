package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.utils.ConverterUtils;

public class OdometerLowerThanNextRefuelException extends MyCarsException {

    /**
     * E.g. odometerUser 12000, next trip 500, refuel trip 300: the first argument is 12000 - 500 +
     * 300 = 11800 and the last is 12000.
     */
    public OdometerLowerThanNextRefuelException(RefuelItemShortVO refuel, RefuelItemShortVO next, double odometerUser) {
        // the refuel's distance is by now the trip from the previous refuel, whose odometer is the next's less its trip
        super(R.string.error_odometer_higher_than_next_refuel, ConverterUtils.formatUserDistance(
                odometerUser - next.getDistanceUserNumber() + refuel.getDistanceUserNumber(), true),
                next.getRefuelDateUser(), ConverterUtils.formatUserDistance(odometerUser, true));
    }
}
