/*
 * Builds a line chart of refuel cost per 100 distance units over time, with one series per car.
 * execute reads refuels through a query built from ItemsQuery's shared instance and turns each row
 * into a point with the refuel date as X and cost divided by the user distance, times 100, as Y. A
 * new series starts whenever the car name differs from the previous row's. Title and unit labels
 * come from preferences (distance unit and default currency).
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.MyCarTracker;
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

/**
 * Cost per 100 units over the time Chart.
 */
public class CostPer100DistanceUnitOvertimeChart extends GraphLineChart {

  private static final long serialVersionUID = 1L;

  @Override
  public String getName(Context context) {
    // Any distance unit other than KMS gets the per-100-miles label.
    if (DistanceUnitE.KMS.equals(PreferencesHelper.getInstance().getHolder().getDistanceUnit())) {
      return context.getString(R.string.refuel_cost) + context.getString(R.string.cost_by_100km);
    } else {
      return context.getString(R.string.refuel_cost) + context.getString(R.string.cost_by_100miles);
    }
  }

  @Override
  public String getXUnit(Context context) {
    return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
  }

  @Override
  public String getDesc(Context context) {
    return "";
  }

  /**
   * Per-instance flag so the page view is tracked only on the first execute of this chart object.
   */
  private boolean tracked = false;

  @Override
  public GraphData execute(Context ctx) {
    if (!tracked) {
      MyCarTracker.getInstance().trackPageView("/chartAutonomy");
      tracked = true;
    }

    MyCarDbAdapter mDbHelper = new MyCarDbAdapter(ctx);
    Cursor c = null;
    try {
      mDbHelper.openReadable();
      // get all refuels ordered by date
      c = RefuelDao.getAllRefuelsForCostPerDistanceOverTimeChart(mDbHelper, ItemsQuery.getInstance());

      List<RawData> dataList = new ArrayList<RawData>();
      // A null or empty cursor skips to the empty dataset returned after the finally block has
      // closed the cursor and adapter.
      if (c != null && c.getCount() > 0) {
        String carName = null;
        RawData rawData = new RawData();
        while (c.moveToNext()) {
          // get element
          RefuelItemVO item = RefuelDao.parseCursor(mDbHelper, c);
          CarVO car = CarDao.getCarByName(mDbHelper, item.getCarName());

          // Add a serie for each car
          if (!car.getName().equals(carName)) {
            // On the first row carName is still null, so there is no finished series to store yet.
            if (carName != null) {
              rawData.sortItems();
              dataList.add(rawData);
            }
            rawData = new RawData();

            StringBuilder label = new StringBuilder(car.getName());
            // Bi-fuel cars get the short fuel-type name appended to the label, e.g. "Car(short
            // name)".
            if (car.getFuelType().isBiFuel()) {
              label.append("(");
              label.append(ctx.getString(item.getFuelType().getTextIdShort()));
              label.append(")");
            }
            rawData.setLabel(label.toString());

          }
          RawDataItem dataItem = new RawDataItem();
          carName = item.getCarName();
          // calculate cost
          dataItem.mYValue = 0;
          // Zero or negative distance leaves Y at 0 and avoids dividing by zero; e.g. cost 60 over
          // 800 units gives 60 / 800 * 100 = 7.5.
          if (item.getDistanceUserNumber() > 0) {
            dataItem.mYValue = (float) ((item.getCostNumber() / item.getDistanceUserNumber()) * 100);
          }
          dataItem.mXValue = item.getRefuelDate();
          dataItem.mId = item.getId();
          rawData.addItem(dataItem);
        }
        // The last series is never followed by a car change, so it is stored here after the loop.
        rawData.sortItems();
        dataList.add(rawData);

        return new GraphRawData(dataList.toArray(new RawData[] {}), getName(ctx), getXUnit(ctx), false);
      }

    } finally {
      if (c != null) {
        c.close();
      }
      mDbHelper.close();
    }
    // create empty dataset
    return new GraphRawData(new RawData[] {}, getName(ctx), getXUnit(ctx), false);
  }
}
