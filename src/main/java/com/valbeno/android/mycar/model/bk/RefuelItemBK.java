/*
 * Exposes a refuel record's car name, refuel date string and fuel type.
 */
package com.valbeno.android.mycar.model.bk;

import com.valbeno.android.mycar.model.FuelTypeE;

public interface RefuelItemBK {

    String getCarName();

    String getRefuelDateDB();

    FuelTypeE getFuelType();

}
