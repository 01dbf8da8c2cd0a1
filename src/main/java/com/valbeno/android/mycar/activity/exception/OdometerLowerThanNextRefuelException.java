package com.valbeno.android.mycar.activity.exception;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.utils.ConverterUtils;

public class OdometerLowerThanNextRefuelException extends MyCarsException {

    public OdometerLowerThanNextRefuelException(RefuelItemShortVO refuel, RefuelItemShortVO next, double odometerUser) {
        super(R.string.error_odometer_higher_than_next_refuel, refuel.getDistanceUser(),
                next.getRefuelDateUser(), ConverterUtils.formatUserDistance(odometerUser, true));
    }
}
