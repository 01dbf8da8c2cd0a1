/*
 * Reuses the parent cost-over-time chart for duration-measured vehicles: returning false from
 * isDistanceBased switches both the visibility check and the query, and the name reads as cost per
 * hour.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;

public class RefuelCostPerDurationUnitOvertimeChart extends RefuelCostPerDistanceUnitOvertimeChart {

    private static final long serialVersionUID = 1L;

    @Override
    public String getName(Context context) {
        return context.getString(R.string.refuel_cost) + context.getString(R.string.cost_by_hour);
    }

    @Override
    public boolean isDistanceBased() {
        return false;
    }

}
