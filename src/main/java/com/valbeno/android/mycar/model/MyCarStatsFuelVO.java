package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.view.StatsStatisticsVO;

/**
 * Holds fuel statistics with plain getters and setters and no checks. Every field is null until
 * its setter runs, so callers must handle null.
 */
public class MyCarStatsFuelVO {

    private FuelTypeE fuelType;
    private StatsStatisticsVO fuelEfficiency;
    private StatsStatisticsVO fuelPrice;
    private StatsStatisticsVO fuelQuantity;
    /**
     * Kept apart from fuelEfficiency, which allows a separate hours-based figure for the same fuel
     * type.
     */
    private StatsStatisticsVO hoursEfficiency;

    public StatsStatisticsVO getFuelEfficiency() {
        return fuelEfficiency;
    }

    public StatsStatisticsVO getFuelPrice() {
        return fuelPrice;
    }

    public StatsStatisticsVO getFuelQuantity() {
        return fuelQuantity;
    }

    public FuelTypeE getFuelType() {
        return fuelType;
    }

    public StatsStatisticsVO getHoursEfficiency() {
        return hoursEfficiency;
    }

    /**
     * @param fuelEfficiency the fuelEfficiency to set
     */
    public void setFuelEfficiency(StatsStatisticsVO fuelEfficiency) {
        this.fuelEfficiency = fuelEfficiency;
    }

    /**
     * @param fuelPrice the fuelPrice to set
     */
    public void setFuelPrice(StatsStatisticsVO fuelPrice) {
        this.fuelPrice = fuelPrice;
    }

    /**
     * @param fuelQuantity the fuelQuantity to set
     */
    public void setFuelQuantity(StatsStatisticsVO fuelQuantity) {
        this.fuelQuantity = fuelQuantity;
    }

    /**
     * @param fuelType the fuelType to set
     */
    public void setFuelType(FuelTypeE fuelType) {
        this.fuelType = fuelType;
    }

    /**
     * @param hoursEfficiency the hoursEfficiency to set
     */
    public void setHoursEfficiency(StatsStatisticsVO hoursEfficiency) {
        this.hoursEfficiency = hoursEfficiency;
    }
}
