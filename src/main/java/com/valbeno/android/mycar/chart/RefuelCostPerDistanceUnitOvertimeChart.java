/*
 * Builds a line chart of refuel cost per distance unit over time, or per duration unit when
 * isDistanceBased is overridden. isVisible checks whether any vehicle uses the relevant kind of
 * unit. execute walks refuel rows from a cursor and starts a new RawData series whenever the car
 * name changes from the previous row, so each run of rows for one car becomes one labelled series,
 * then wraps all series in GraphRawData. Subclasses adjust behaviour only through the
 * isDistanceBased and is100Factor hooks, which both execute and isVisible call each time they run.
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
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.RefuelItemVO;

import java.util.ArrayList;
import java.util.List;

public class RefuelCostPerDistanceUnitOvertimeChart extends GraphLineChart {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isVisible(Context context) {
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            CarDao.VehicilesDistanceUnits vehicilesDistanceUnits = CarDao.getVehiculesDistanceUnits(dbAdapter);
            // The same method serves the duration subclass: the chart is shown only if at least
            // one vehicle is counted under the unit kind chosen by isDistanceBased.
            if ( isDistanceBased() && vehicilesDistanceUnits.distanceCount > 0 ) {
                return true;
            } else if ( ! isDistanceBased() && vehicilesDistanceUnits.durationCount > 0 ) {
                return true;
            } else {
                return false;
            }
        } finally {
            // Closing in finally releases the adapter even when the count query throws.
            dbAdapter.close();
        }
    }

    @Override
    public String getDesc(Context context) {
        return "";
    }

    @Override
    public GraphData execute(Context context) {
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            Cursor cursor = null;
            try {
                // The distance/duration flag is passed to the query, which is what lets the
                // duration subclass reuse this loop unchanged.
                cursor = RefuelDao.getAllRefuelsForCostPerDistanceOverTimeChart(dbAdapter, new ItemsQuery(true), isDistanceBased());
                String carName = null;
                List<RawData> rawDataList = new ArrayList<RawData>();
                if ( cursor != null && cursor.getCount() > 0 ) {
                    // This first RawData is only a placeholder: on the first row carName is null,
                    // so the name check below is true and it gets replaced before any item is
                    // added.
                    RawData rawDataItem = new RawData();
                    while ( cursor.moveToNext() ) {
                        RefuelItemVO refuel = RefuelDao.parseCursor(dbAdapter, cursor);
                        // The car is looked up by name on every row because the label needs its
                        // fuel type, which the refuel row does not carry.
                        CarVO car = CarDao.getCarByName(dbAdapter, refuel.getCarName());
                        // This compares against the previous row's car name (set below), so a
                        // series is flushed only when consecutive rows switch cars.
                        if ( ! car.getName().equals(carName) ) {
                            // On the first row there is nothing to flush, since the placeholder
                            // holds no items.
                            if ( carName != null ) {
                                rawDataItem.sortItems();
                                rawDataList.add(rawDataItem);
                            }
                            rawDataItem = new RawData();

                            StringBuilder labelSB = new StringBuilder();
                            labelSB.append(car.getName());
                            // For bi-fuel cars the label gets the short fuel-type text of this
                            // run's first refuel in parentheses, as "name(short text)".
                            if ( car.getFuelType().isBiFuel() ) {
                                labelSB.append("(");
                                labelSB.append(context.getString(refuel.getFuelType().getTextIdShort()));
                                labelSB.append(")");
                            }
                            rawDataItem.setLabel(labelSB.toString());
                        }

                        RawDataItem dateYItem = new RawDataItem();
                        carName = refuel.getCarName();

                        // Y stays 0 when the distance is zero or negative, which avoids dividing
                        // by zero.
                        dateYItem.mYValue = 0f;
                        int factor = is100Factor() ? 100 : 1;
                        if ( refuel.getDistanceUserNumber() > 0 ) {
                            // Cost is divided before scaling: 50 in the default currency over 400
                            // units gives 0.125, or 12.5 when is100Factor returns true.
                            dateYItem.mYValue = (float) (refuel.getCostAmount().getValueDefCurrencyNumber() / refuel.getDistanceUserNumber() * factor);
                        }

                        dateYItem.mXValue = refuel.getRefuelDate();
                        dateYItem.mId = refuel.getId();

                        rawDataItem.addItem(dateYItem);
                    }
                    // The loop flushes only on a car change, so the last series is added here; a
                    // non-empty cursor guarantees it holds at least one point.
                    rawDataItem.sortItems();
                    rawDataList.add(rawDataItem);
                    return new GraphRawData(rawDataList.toArray(new RawData[rawDataList.size()]), getName(context), getXUnit(context), false);
                } else {
                    // A null or empty cursor still yields a chart object with name and unit but no
                    // series.
                    return new GraphRawData(new RawData[0], getName(context), getXUnit(context), false);
                }
            } finally {
                // This inner finally closes the cursor before the outer one closes the adapter.
                if ( cursor != null ) {
                    cursor.close();
                }
            }
        } finally {
            dbAdapter.close();
        }
    }

    @Override
    public boolean averageSupport() {
        return true;
    }

    @Override
    public String getXUnit(Context context) {
        return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    }

    /**
     * Hook that returns false here, so values are cost per single unit; an override returning true
     * multiplies each value by 100.
     */
    public boolean is100Factor() {
        return false;
    }

    /**
     * Hook read by both isVisible and execute to choose distance rather than duration.
     */
    public boolean isDistanceBased() {
        return true;
    }

    @Override
    public String getName(Context context) {
        // Any unit other than KMS gets the per-mile suffix.
        if (DistanceUnitE.KMS.equals(PreferencesHelper.getInstance().getHolder().getDistanceUnit())) {
            return context.getString(R.string.refuel_cost) + context.getString(R.string.cost_by_km);
        } else {
            return context.getString(R.string.refuel_cost) + context.getString(R.string.cost_by_mile);
        }
    }

}
