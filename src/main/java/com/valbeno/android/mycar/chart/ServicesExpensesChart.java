/*
 * Builds a line chart of service record costs over time, with one series per car. execute reads
 * service records through a query built from ItemsQuery's shared instance and plots each record's
 * cost against its date. A new series starts whenever the car name, resolved through the open
 * adapter, differs from the previous row's. A non-empty result is tagged with the SERVICE chart
 * entity.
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
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceRecordVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Graph that shows the expenses over the time
 */
public class ServicesExpensesChart extends GraphLineChart {

  private static final long serialVersionUID = 1L;

  @Override
  public String getName(Context context) {
    return context.getString(R.string.chart_service_expenses);
  }

  @Override
  public String getXUnit(Context context) {
    return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
  }

  @Override
  public String getDesc(Context context) {
    return context.getString(R.string.chart_service_expenses_desc);
  }

  /**
   * Per-instance flag so the page view is tracked only on the first execute of this chart object.
   */
  private boolean tracked = false;

  @Override
  public GraphData execute(Context ctx) {
    if (!tracked) {
      MyCarTracker.getInstance().trackPageView("/serviceExpenses");
      tracked = true;
    }

    MyCarDbAdapter mDbHelper = new MyCarDbAdapter(ctx);
    // The adapter is opened before the try; the finally block below closes it whether or not the
    // query succeeds.
    mDbHelper.openReadable();
    Cursor c = null;
    try {
      c = ServicesDao.getAllServiceRecords(mDbHelper, ItemsQuery.getInstance(), null);

      List<RawData> dataList = new ArrayList<RawData>();
      if (c != null && c.getCount() > 0) {
        String carName = null;
        RawData rawData = new RawData();
        while (c.moveToNext()) {
          // get element
          ServiceRecordVO item = ServicesDao.parseServiceRecord(mDbHelper, c);
          // The car name is resolved through the adapter, so it must still be open while rows are
          // parsed.
          String nextCarName = item.getCarName(mDbHelper);
          // A new series starts only when a known previous car differs from this row's, so each
          // car's rows must come together from the query.
          if (carName != null && !carName.equals(nextCarName)) {
            // change to other car
            rawData.sortItems();
            dataList.add(rawData);
            rawData = new RawData();
          }

          RawDataItem dataItem = new RawDataItem();
          // set flag to control car changes
          carName = item.getCarName(mDbHelper);
          rawData.setLabel(carName);

          // Y is the cost stored in the database for the service record, cast to float.
          dataItem.mYValue = (float) item.getDbCost();
          dataItem.mXValue = item.getDate();
          dataItem.mId = item.getId();
          rawData.addItem(dataItem);

        }
        // The last series is never followed by a car change, so it is sorted and stored after the
        // loop.
        rawData.sortItems();
        dataList.add(rawData);

        GraphRawData graph = new GraphRawData(dataList.toArray(new RawData[] {}), getName(ctx), getXUnit(ctx), false);
        // Only the non-empty result carries the SERVICE entity; the empty dataset below is
        // returned without it.
        graph.setChartEntity(ChartEntityE.SERVICE);
        return graph;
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
