/*
 * Groups one set of statistics under a type string and a fuel type. The fields are set only by the
 * constructor, and there are no setters.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.view.StatsStatisticsVO;

/**
 * Encapsulates the statistics of a type & fuel type of fuel data combination
 */
public class StatsByTypeFuelVO {
    private String type;
    private FuelTypeE fuelType;
    private StatsStatisticsVO stats;

    /**
     * Stores the references as passed, with no null checks.
     */
    public StatsByTypeFuelVO(String type, FuelTypeE fuelType, StatsStatisticsVO stats) {
        this.type = type;
        this.fuelType = fuelType;
        this.stats = stats;
    }

    public FuelTypeE getFuelType() {
        return fuelType;
    }

    public StatsStatisticsVO getStats() {
        return stats;
    }

    public String getType() {
        return type;
    }
}
