/*
 * Builds fuel price series over time, one per pair of fuel type and fuel enum id. Each series is
 * labeled with the short fuel type name, plus "-" and the enum code when the enum id is not 0.
 * Cursor columns are id, date, price, fuel type code and enum fuel id. A new series starts
 * whenever the type or enum id differs from the previous row, so rows of one pair must be
 * adjacent. Prices are converted to user units before plotting.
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
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fuel price chart
 */
public class FuelPriceChart extends GraphLineChart {

    private static final long serialVersionUID = 1L;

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
            cur = RefuelDao.getAllFuelPriceForFuelPriceChart(mDbAdapter, new ItemsQuery(true));
            List<RawData> r = new ArrayList<>();

            if (cur != null && cur.getCount() > 0) {
                RawData rd = new RawData();
                FuelTypeE prevFuelType = null;
                // Together with a null prevFuelType, this makes the first row always start a
                // series.
                int prevEnumFuel = 0;
                while (cur.moveToNext()) {
                    long id = cur.getLong(0);
                    Date date = DateUtils.parseDBDate(cur.getString(1));
                    double fuelPrice = cur.getDouble(2);
                    FuelTypeE fuelType = FuelTypeE.valueOf(cur.getInt(3));
                    int enumFuel = cur.getInt(4);

                    // Both the fuel type and the enum id must match the previous row to continue
                    // the series, so one fuel type with two enum ids gives two series.
                    if (prevFuelType == null
                            || !fuelType.equals(prevFuelType)
                            || enumFuel != prevEnumFuel) {
                        // change fuel type or fuel name => reset RawData
                        rd.sortItems();
                        // On the first row rd is still the empty starting object, so it is dropped
                        // rather than added.
                        if (prevFuelType != null) {
                            r.add(rd);
                        }
                        rd = new RawData();
                        // new label
                        EnumVO enumFuelVO = null;
                        // An enum id of 0 means no named fuel, so there is no lookup and the label
                        // is the fuel type name alone.
                        if (enumFuel != 0) {
                            // One lookup per new series, made while the cursor is still open on
                            // the same adapter.
                            enumFuelVO = EnumDao.getEnum(mDbAdapter, enumFuel);
                        }
                        StringBuilder sbLabel = new StringBuilder();
                        sbLabel.append(activity.getString(fuelType.getTextIdShort()));
                        if (enumFuelVO != null) {
                            sbLabel.append('-').append(enumFuelVO.getCode());
                        }
                        rd.setLabel(sbLabel.toString());
                    }

                    RawDataItem rdItem = new RawDataItem();
                    // The stored price is converted for display, so the y values are in user
                    // units.
                    rdItem.mYValue = (float) ConverterUtils.getUserFuelPrice(fuelPrice);
                    rdItem.mXValue = date;
                    rdItem.mId = id;
                    rd.addItem(rdItem);

                    // Updated after the point is added, so the next row compares against this row.
                    prevFuelType = fuelType;
                    prevEnumFuel = enumFuel;
                }

                // The last series is only closed here, since the loop closes series only on a
                // change.
                rd.sortItems();
                r.add(rd);

                result = new GraphRawData<>(r.toArray(new RawData[r.size()]),
                        getName(activity), getXUnit(activity), false);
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
        return context.getString(R.string.fuel_price_graph_desc);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.fuel_price);
    }

    @Override
    public String getXUnit(Context context) {
        return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    }
}
