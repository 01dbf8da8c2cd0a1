/*
 * Builds a line chart of each refuel's cost over time, with one series per car. execute reads
 * refuels through a query built from ItemsQuery's shared instance, computes each refuel's cost
 * from its quantities and price, and plots it against the refuel date. A new series starts
 * whenever the car name differs from the previous row's, and each series is sorted before the
 * chart data is returned.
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
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.RefuelItemVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Cost over time expenses Chart
 */
public class RefuelsCostChart extends GraphLineChart {

  private static final long serialVersionUID = 1L;

  @Override
  public String getName(Context context) {
    return context.getString(R.string.refuel_cost);
  }

  @Override
  public String getXUnit(Context context) {
    return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
  }

  @Override
  public String getDesc(Context context) {
    return context.getString(R.string.refuel_cost_graph_desc);
  }

  /**
   * Per-instance flag so the page view is tracked only on the first execute of this chart object.
   */
  private boolean tracked = false;

  @Override
  public GraphData execute(Context ctx) {
    if (!tracked) {
      MyCarTracker.getInstance().trackPageView("/chartRefuelCost");
      tracked = true;
    }

    MyCarDbAdapter mDbHelper = new MyCarDbAdapter(ctx);
    // The adapter is opened before the try; the finally block below closes it whether or not the
    // query succeeds.
    mDbHelper.openReadable();
    Cursor c = null;
    try {
      c = RefuelDao.getAllRefuelsForFuelExpensesChart(mDbHelper, ItemsQuery.getInstance());

      List<RawData> dataList = new ArrayList<RawData>();
      if (c != null && c.getCount() > 0) {
        String carName = null;
        RawData rawData = new RawData();
        while (c.moveToNext()) {
          // get element
          RefuelItemVO item = RefuelDao.parseCursor(mDbHelper, c);
          // Cost is recomputed as (quantity + second quantity) × price, e.g. (30 + 10) × 1.5 = 60.
          double refuelCost = (item.getQuantityUserNumber() + item.getQuantity2UserNumber()) * item.getPriceUserNumber();

          String nextCarName = item.getCarName();
          // A new series starts only when a known previous car differs from this row's, so each
          // car's rows must come together from the query.
          if (carName != null && !carName.equals(nextCarName)) {
            // change to other car
            dataList.add(rawData);
            rawData.sortItems();
            rawData = new RawData();
          }

          // set flag to control car changes
          RawDataItem dataItem = new RawDataItem();

          carName = nextCarName;
          // The label is set on every row; within one series it is always the same car name.
          rawData.setLabel(carName);

          dataItem.mYValue = (float) refuelCost;
          dataItem.mXValue = item.getRefuelDate();
          dataItem.mId = item.getId();
          rawData.addItem(dataItem);

        }
        // The last series is never followed by a car change, so it is sorted and stored after the
        // loop.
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
