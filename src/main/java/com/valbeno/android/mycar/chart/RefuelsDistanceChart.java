/*
 * Builds a line chart of the distance covered per refuel, with the default distance unit on Y and
 * the refuel date on X. Rows from the full-refuel query are grouped into one series per run of
 * consecutive rows with the same car name, and missed-full refuels are skipped. Each point keeps
 * the refuel id.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.chart.view.RawDataItem;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.mycar.model.RefuelTypeE;

import java.util.ArrayList;
import java.util.List;

public class RefuelsDistanceChart extends GraphLineChart {

    private static final long serialVersionUID = 1L;

    @Override
    public String getDesc(Context context) {
        return context.getString(R.string.fuel_distance_graph_desc);
    }

    @Override
    public GraphData execute(Context context) {
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        dbAdapter.openReadable();
        Cursor cursor = null;
        try {
            cursor = RefuelDao.getAllFullRefuelsForRefuelDistanceChart(dbAdapter, new ItemsQuery(true));
            String carName = null;
            List<RawData> rawDataList = new ArrayList<RawData>();
            if ( cursor != null && cursor.getCount() > 0 ) {
                // This first series is used directly for the first car, because a new series
                // starts only when an earlier car name exists and differs.
                RawData rawDataItem = new RawData();
                while ( cursor.moveToNext() ) {
                    RefuelItemShortVO refuel = RefuelDao.parseShortCursor(cursor);

                    // Missed-full rows are dropped before they can set carName or start a series.
                    if ( RefuelTypeE.MISSED_FULL.equals(refuel.getRefuelTypeValueE()) ) continue;

                    // Flushes the finished series when the car changes, e.g. rows A, A, B give
                    // series A with two points and then start series B.
                    if ( carName != null && ! carName.equals(refuel.getCarName())) {
                        rawDataItem.sortItems();
                        rawDataList.add(rawDataItem);
                        rawDataItem = new RawData();
                    }

                    RawDataItem distanceItem = new RawDataItem();
                    carName = refuel.getCarName();
                    // The label is reset on every row, but within one series it is always the same
                    // car name.
                    rawDataItem.setLabel(carName);
                    // Distance is converted to the default unit, matching the unit text returned
                    // by getXUnit.
                    distanceItem.mYValue = (float) refuel.getDistanceUserNumberDefaultDistanceUnit();
                    distanceItem.mXValue = refuel.getRefuelDate();
                    distanceItem.mId = refuel.getId();
                    rawDataItem.addItem(distanceItem);
                }
                // Flushes the last series; if every row was missed-full, this adds an unlabelled
                // series with no points.
                rawDataItem.sortItems();
                rawDataList.add(rawDataItem);
                return new GraphRawData(rawDataList.toArray(new RawData[rawDataList.size()]), getName(context), getXUnit(context), false);
            } else {
                return new GraphRawData(new RawData[0], getName(context), getXUnit(context), false);
            }
        } finally {
            // The cursor is closed before the adapter that produced it.
            if ( cursor != null ) {
                cursor.close();
            }
            dbAdapter.close();
        }
    }

    @Override
    public String getXUnit(Context context) {
        return PreferencesHelper.getInstance().getHolder().getDistanceUnitText();
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.chart_distance_trip);
    }

    @Override
    public boolean averageSupport() {
        return true;
    }

}
