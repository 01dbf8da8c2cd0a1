/*
 * Charts how far each car could travel on a full tank, one series per car and fuel type. It walks
 * full refuels from the DAO cursor, scales each refuel's distance up to the tank size for the fuel
 * used, and returns the series sorted. Rows for one car and fuel must be adjacent in the cursor,
 * otherwise that pair is split into several series with the same label. An empty cursor yields an
 * empty series array rather than null.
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
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemShortVO;

import java.util.ArrayList;
import java.util.List;

public class CarAutonomyChart extends GraphLineChart {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean averageSupport() {
        return true;
    }

    @Override
    public GraphData execute(Context context) {
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        String previousCarName = null;
        FuelTypeE previousFuelType = null;
        Cursor carAutonomyCursor = null;

        try {
            dbAdapter.openReadable();
            carAutonomyCursor = RefuelDao.getAllFullRefuelsForCarAutonomy(dbAdapter, new ItemsQuery(true));
            List<RawData> graphRawData = new ArrayList<>();
            if (carAutonomyCursor != null && carAutonomyCursor.getCount() > 0) {
                // Placeholder series that the first row replaces without keeping, because
                // previousCarName is still null then.
                RawData rawData = new RawData();
                while (carAutonomyCursor.moveToNext()) {
                    RefuelItemShortVO refuelVO = RefuelDao.parseShortCursor(carAutonomyCursor);
                    // The car is looked up for every row to get its fuel type and tank sizes.
                    CarVO carVO = CarDao.getCarByName(dbAdapter, refuelVO.getCarName());
                    // A new series starts on the first row or when the car name or fuel type
                    // differs from the previous row's; the finished series is sorted and kept.
                    if (!carVO.getName().equals(previousCarName) || !refuelVO.getFuelType().equals(previousFuelType)) {
                        if (previousCarName != null) {
                            rawData.sortItems();
                            graphRawData.add(rawData);
                        }
                        rawData = new RawData();
                        StringBuilder label = new StringBuilder(carVO.getName());
                        // Bi-fuel cars get the fuel's short name appended in brackets, so their
                        // two series carry different labels.
                        if (carVO.getFuelType().isBiFuel()) {
                            label.append("(");
                            label.append(context.getString(refuelVO.getFuelType().getTextIdShort()));
                            label.append(")");
                        }
                        rawData.setLabel(label.toString());
                    }
                    RawDataItem item = new RawDataItem();
                    previousCarName = refuelVO.getCarName();
                    previousFuelType = refuelVO.getFuelType();
                    double autonomyComputed = refuelVO.getDistanceUserNumberDefaultDistanceUnit();
                    // Both quantity fields are summed as the fuel taken in this refuel.
                    double quantityComputed = refuelVO.getQuantityUserNumber() + refuelVO.getQuantity2UserNumber();
                    // Extrapolate the distance to a full tank of the fuel used
                    if (previousFuelType.equals(carVO.getFuelType().getSecondaryFuelTypeE())) {
                        // Secondary-fuel refuels scale to the secondary tank, others to the main
                        // tank, and only when the tank exceeds the fuel taken: 400 distance on 40
                        // with a 50 tank gives 400 / 40 * 50 = 500.
                        if (carVO.getSecondaryTankSizeUserNumber() > quantityComputed) {
                            autonomyComputed = (autonomyComputed / quantityComputed) * carVO.getSecondaryTankSizeUserNumber();
                        }
                    } else {
                        if (carVO.getTankSizeUserNumber() > quantityComputed) {
                            autonomyComputed = (autonomyComputed / quantityComputed) * carVO.getTankSizeUserNumber();
                        }
                    }
                    item.mYValue = (float)autonomyComputed;
                    // The point sits at the refuel date, and the id ties it back to its refuel.
                    item.mXValue = refuelVO.getRefuelDate();
                    item.mId = refuelVO.getId();
                    rawData.addItem(item);
                }
                // The loop never adds the last series itself, so it is closed out here.
                rawData.sortItems();
                graphRawData.add(rawData);
                RawData[] dataBuffer = graphRawData.toArray(new RawData[graphRawData.size()]);
                return new GraphRawData(dataBuffer, getName(context), getXUnit(context), false);
            }
            return new GraphRawData(new RawData[0], getName(context), getXUnit(context), false);
        } finally {
            // Cursor and adapter are closed on every exit, including both returns.
            if (carAutonomyCursor != null) {
                carAutonomyCursor.close();
            }
            dbAdapter.close();
        }
    }

    @Override
    public String getDesc(Context context) {
        return context.getString(R.string.chart_car_autonomy_desc);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.chart_car_autonomy);
    }

    @Override
    public String getXUnit(Context context) {
        return PreferencesHelper.getInstance().getHolder().getDistanceUnitText();
    }

}
