/*
 * Groups one set of fuel statistics under a vehicle name, together with that vehicle's distance
 * unit and fuel type. The values are set only by the constructor and are read back through
 * getters.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.view.StatsStatisticsVO;

/**
 * Encapsulates the statistics of fuel data by vehicle
 */
public class StatsByVehicleVO {
    private String vehicleName;
    private DistanceUnitE distanceUnitE;
    private StatsStatisticsVO stats;
    private FuelTypeE fuelType;

    /**
     * The parameter order (name, unit, fuel type, stats) differs from the assignment order, so
     * callers must pass the fuel type third and the stats last.
     */
    public StatsByVehicleVO(String vehicleName, DistanceUnitE distUnit, FuelTypeE fuelType, StatsStatisticsVO stats) {
        this.vehicleName = vehicleName;
        this.distanceUnitE = distUnit;
        this.stats = stats;
        this.fuelType = fuelType;
    }

    public DistanceUnitE getDistanceUnitE() {
        return distanceUnitE;
    }

    public FuelTypeE getFuelType() {
        return fuelType;
    }

    public StatsStatisticsVO getStats() {
        return stats;
    }

    public String getVehicleName() {
        return vehicleName;
    }
}
