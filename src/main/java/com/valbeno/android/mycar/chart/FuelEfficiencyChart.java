/*
 * Turns full refuels into fuel-consumption series, one per car and fuel type. Each point holds
 * that refuel's efficiency and a running average since the series began. Rows come from RefuelDao
 * and are parsed into RefuelItemShortVO. A new series starts when the car name or fuel type
 * differs from the previous row, so matching rows must be adjacent. The bi-fuel car list, loaded
 * once, lets setLabel add the fuel name only where a car uses more than one fuel.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.chart.view.RawData;
import com.valbeno.android.mycar.chart.view.RawDataItem;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemShortVO;
import com.valbeno.android.utils.ConverterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fuel efficiency chart
 */
public class FuelEfficiencyChart extends GraphLineChart {

    private static final long serialVersionUID = 1L;

    /**
     * The label becomes "car/short fuel name" only when the fuel type is flagged for chart labels
     * and the car is in biFuelCars. Otherwise it is the plain car name.
     */
    private void setLabel(Context context, List<String> biFuelCars, String label, FuelTypeE fuelType, RawData rd) {
        // Adds fuel type to the label only if the car is bi-fuel
        StringBuilder concatLabel = new StringBuilder(label);
        if (fuelType != null && fuelType.isDisplayLabelInCharts() && biFuelCars != null && biFuelCars.contains(label)) {
            concatLabel.append("/").append(context.getString(fuelType.getTextIdShort()));
        }
        rd.setLabel(concatLabel.toString());
    }

    @Override
    public boolean averageSupport() {
        return true;
    }

    @Override
    public GraphData execute(Context activity) {
        GraphData result;
        MyCarDbAdapter mDbAdapter = new MyCarDbAdapter(activity);
        mDbAdapter.openReadable();
        Cursor cur = null;
        try {
            cur = RefuelDao.getAllFullRefuelsForFuelEfficiencyChart(mDbAdapter, new ItemsQuery(true));
            List<RawData> r = new ArrayList<>();

            List<String> biFuelCars = CarDao.getAllBiFuelCarsList(mDbAdapter);

            if (cur != null && cur.getCount() > 0) {
                RawData rd = new RawData();
                String label = null;
                FuelTypeE prevFuelType = null;
                double accDist = 0;
                double accQty = 0;
                while(cur.moveToNext()) {
                    RefuelItemShortVO item = RefuelDao.parseShortCursor(cur);

                    // label is null only on the first row, so no empty series is added before the
                    // first point. The finished series is labeled with the previous row's car and
                    // fuel type.
                    if (label != null
                            && (!label.equals(item.getCarName())
                                    || !item.getFuelType().equals(prevFuelType))) {
                        // change label, fuel type => reset RawData
                        setLabel(activity, biFuelCars, label, prevFuelType, rd);
                        rd.sortItems();
                        r.add(rd);
                        rd = new RawData();
                        // Reset so each car and fuel pair averages only its own refuels.
                        accDist = 0;
                        accQty = 0;
                    }

                    // Added before the average is computed, so the current refuel counts in it.
                    accDist += item.getFuelEfficiencyDistDb();
                    accQty += item.getFuelEfficiencyQuantityDb();

                    RawDataItem rdItem = new RawDataItem();
                    label = item.getCarName();
                    prevFuelType = item.getFuelType();
                    // The per-refuel value already comes in user units. The average below has to
                    // be converted.
                    rdItem.mYValue = (float) item.getFuelEfficiencyUserNumber();
                    rdItem.mXValue = item.getRefuelDate();
                    rdItem.mId = item.getId();
                    // Quantity per 100 distance units: after refuels of 400 and 500 with 30 and 35
                    // of fuel, 100 * 65 / 900 ≈ 7.22. That value is converted with the car's
                    // distance unit. A total distance of zero makes this double division give
                    // Infinity or NaN.
                    double avgFe100DistAux = 100d * accQty / accDist;
                    rdItem.mYAvgValue = (float) ConverterUtils.getUserFuelEfficiency(
                            avgFe100DistAux, item.getCarDistanceUnit());
                    rd.addItem(rdItem);
                }

                // Closes the last series, which the loop only does on a change.
                rd.sortItems();
                setLabel(activity, biFuelCars, label, prevFuelType, rd);
                r.add(rd);

                result = new GraphRawData<>(r.toArray(new RawData[r.size()]),
                        getName(activity), getXUnit(activity), false, true);
            } else {
                result = new GraphRawData<>(new RawData[0], getName(activity),
                        getXUnit(activity), false);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
            mDbAdapter.close();
        }

        return result;
    }

    @Override
    public String getDesc(Context context) {
        return context.getString(R.string.fuel_efficiency_graph_desc);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.fuel_consumption);		
    }

    @Override
    public String getXUnit(Context context) {
        // The unit text is fixed to petrol over kilometres, whatever the cars' own fuel types and
        // units are.
        return FuelTypeE.PETROL.getFuelEfficiencyUnitText(context, DistanceUnitE.KMS);
    }
}
