/*
 * Read-only car details for statistics: identity, distance unit, fuel type and cost amounts.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.rate.Amount;

public interface CarStatsVO {

    long getId();

    String getName();

    DistanceUnitE getDistanceUnit();

    CarFuelTypeE getFuelType();

    Amount getPriceAmount();

    Amount getInitCostAmount();

    Amount getSellPriceAmount();

    boolean isHoursDistanceUnit();
}
