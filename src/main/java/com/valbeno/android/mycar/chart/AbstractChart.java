/*
 * Base for chart classes: supplies IChart defaults that subclasses override and stores the
 * positions of the neighbouring charts.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;

public abstract class AbstractChart implements IChart {

    private static final long serialVersionUID = 1L;

    /**
     * Written by setNextChartPosition and read unchanged by both getNextChartPosition and
     * nextChartPosition; the previous position works the same way.
     */
    private int nextChartPosition;

    private int previousChartPosition;

    public boolean averageSupport() {
        return false;
    }

    public int getNextChartPosition() {
        return nextChartPosition;
    }

    public int getPreviousChartPosition() {
        return previousChartPosition;
    }

    @Override
    public boolean isVisible(Context context) {
        return true;
    }

    public boolean isWithItemFilter() {
        return false;
    }

    @Override
    public int nextChartPosition() {
        return nextChartPosition;
    }

    @Override
    public int previousChartPosition() {
        return previousChartPosition;
    }

    @Override
    public void setNextChartPosition(int nextChartPosition) {
        this.nextChartPosition = nextChartPosition;
    }

    @Override
    public void setPreviousChartPosition(int previousChartPosition) {
        this.previousChartPosition = previousChartPosition;
    }

}
