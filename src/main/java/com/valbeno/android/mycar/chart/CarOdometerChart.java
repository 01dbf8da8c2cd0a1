/*
 * Plots each car's odometer reading over time, one line per car. Starting from a baseline, it adds
 * each refuel's distance to a running total in database units, converts that total to the user's
 * distance unit and places it at the refuel date. The baseline is the car's initial mileage or,
 * when the global filter has a from date, the mileage up to the first listed refuel minus that
 * refuel's distance. An empty cursor yields an empty series array.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.chart.view.RawDataItem;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.List;

public class CarOdometerChart extends GraphLineChart {

    private static final long serialVersionUID = 1L;

    @Override
    public GraphData execute(Context context) {
        Cursor carRefuelsCursor = null;
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        dbAdapter.openReadable();
        String previousCarName = null;

        try {
            carRefuelsCursor = RefuelDao.getAllRefuelsForCarOdometerChart(dbAdapter, new ItemsQuery(true), null);
            List<RawData> graphRawData = new ArrayList<>();
            if (carRefuelsCursor != null && carRefuelsCursor.getCount() > 0) {
                // first and prevKm restart for each car, so running totals never carry over
                // between cars.
                boolean first = true;
                double prevKm = 0;
                RawData rawData = new RawData();
                while (carRefuelsCursor.moveToNext()) {
                    RefuelItemShortVO refuelVO = RefuelDao.parseCursor(dbAdapter, carRefuelsCursor);
                    // A change of car name ends the current series, so rows must come grouped by
                    // car to give one line per car.
                    if (previousCarName != null && !previousCarName.equals(refuelVO.getCarName())) {
                        rawData.sortItems();
                        graphRawData.add(rawData);
                        rawData = new RawData();
                        first = true;
                        prevKm = 0;
                    }
                    RawDataItem item = new RawDataItem();
                    previousCarName = refuelVO.getCarName();
                    rawData.setLabel(previousCarName);
                    if (first) {
                        // With a from date set, a returned mileage of 12300 and a refuel distance
                        // of 300 give a baseline of 12000, and adding the 300 below plots 12300.
                        if (GlobalFilter.getInstance().getFromDate() != null) {
                            double carMileageUntilDate = RefuelDao.getCarMileageDbUntilDate(dbAdapter, refuelVO.getCarName(), refuelVO.getRefuelDate());
                            prevKm = carMileageUntilDate - refuelVO.getDistanceDb();
                        } else {
                            CarVO carVO = CarDao.getCarByName(dbAdapter, refuelVO.getCarName());
                            // An unknown car leaves the baseline at 0, so its line shows distance
                            // from the first refuel.
                            if (carVO != null) {
                                prevKm = carVO.getInitMileageDb();
                            }
                        }
                        first = false;
                    }
                    // The total stays in database units; only the plotted value is converted.
                    prevKm += refuelVO.getDistanceDb();
                    item.mYValue = (float)ConverterUtils.getUserDistance(prevKm);
                    item.mXValue = refuelVO.getRefuelDate();
                    item.mId = refuelVO.getId();
                    rawData.addItem(item);
                }
                // The loop never adds the last car's series itself, so it is added here.
                rawData.sortItems();
                graphRawData.add(rawData);
                RawData[] dataBuffer = graphRawData.toArray(new RawData[graphRawData.size()]);
                return new GraphRawData(dataBuffer, getName(context), getXUnit(context), false);
            }
            return new GraphRawData(new RawData[0], getName(context), getXUnit(context), false);
        } finally {
            // Cursor and adapter are closed on every exit, including both returns.
            if (carRefuelsCursor != null) {
                carRefuelsCursor.close();
            }
            dbAdapter.close();
        }
    }

    @Override
    public String getDesc(Context context) {
        return context.getString(R.string.chart_car_odometer_desc);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.chart_car_odometer);
    }

    @Override
    public String getXUnit(Context context) {
        return PreferencesHelper.getInstance().getHolder().getDistanceUnitText();
    }

}
