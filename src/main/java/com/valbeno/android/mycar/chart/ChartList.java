/*
 * Keeps every chart in one fixed order and, on each getCharts call, builds the sublist of charts
 * visible for the given context. Each visible chart gets the indices of its neighbours in that
 * sublist, and the ends wrap around. getNextChart and getPreviousChart read those stored indices
 * against the last built sublist, so getCharts must run before them. All three methods are static
 * synchronized and share mActiveCharts.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to handle charts order/position
 */
public class ChartList {

    /**
     * List of all available charts
     */
    private static final IChart[] mCharts = new IChart[]{
        new FuelEfficiencyChart(),
        new MonthlyFuelEfficiencyChart(true),
        new MonthlyFuelEfficiencyChart(false),
        new MonthlyRunningCostsChart(),
        new FuelEfficiencyReport(),
        new RunningCostPieChart(),
        new CostPieChart(),
        new CostsLineChart(),
        new RadarFuelEfficiencyChart(),
        new RefuelCostPerDistanceUnitOvertimeChart(),
        new RefuelCostPer100DistanceUnitOvertimeChart(),
        new RefuelCostPerDurationUnitOvertimeChart(),
        new FuelPriceChart(),
        new RefuelsDistanceChart(),
        new CarAutonomyChart(),
        new CarOdometerChart()
    };

    /**
     * List of active charts
     */
    private static List<IChart> mActiveCharts;

    /**
     * position counts only visible charts, so the indices match the returned array. Example with
     * visible A, B, C: B gives A.next=1 and B.prev=0; C gives B.next=2 and C.prev=1; the wrap
     * after the loop sets A.prev=2 and C.next=0. At least one chart must be visible, because the
     * wrap calls get(0) on the list. With one visible chart its previous and next indices are both
     * 0.
     */
    public static synchronized IChart[] getCharts(Context context) {
        // Rebuilt on each call, so indices set earlier refer to the list from the latest call.
        mActiveCharts = new ArrayList<>();
        int position = 0;
        IChart prevItem = null;
        for (IChart item : mCharts) {
            if (!item.isVisible(context)) {
                continue;
            }
            mActiveCharts.add(item);
            if (prevItem != null) {
                int nextPositionToSet = position;
                prevItem.setNextChartPosition(nextPositionToSet);
                // nextPositionToSet - 1 is the index prevItem got one step earlier.
                item.setPreviousChartPosition(nextPositionToSet - 1);
            }
            prevItem = item;
            position++;
        }

        // now set first > previous = last
        mActiveCharts.get(0).setPreviousChartPosition(mActiveCharts.size() - 1);
        // and last > next = first
        mActiveCharts.get(mActiveCharts.size() - 1).setNextChartPosition(0);
        return mActiveCharts.toArray(new IChart[0]);
    }

    /**
     * The index is only meaningful after getCharts has placed item in the current list.
     */
    public static synchronized IChart getNextChart(IChart item) {
        return mActiveCharts.get(item.nextChartPosition());
    }

    public static synchronized IChart getPreviousChart(IChart item) {
        return mActiveCharts.get(item.previousChartPosition());
    }
}
