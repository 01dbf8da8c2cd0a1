/*
 * Builds pie data that splits the total cost, in the user's currency, among cost categories. It
 * uses the global statistics for the current ItemsQuery. The GlobalFilter item type picks the
 * categories: 0 or any unknown value gives fuel, service, bill, purchase and other, while 1, 2 and
 * 3 give only fuel, service or bill. The label-to-value map goes through
 * ChartUtils.buildGraphData. When the total cost is not positive, an empty GraphPieData is
 * returned.
 */
package com.valbeno.android.mycar.chart;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.mycar.model.MyCarStatsVO;
import com.valbeno.android.utils.ChartUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.HashMap;

/**
 * Running costs pie chart
 */
public class CostPieChart extends PieChart {

    private static final long serialVersionUID = 1L;

    /**
     * Structure to hold data to build the chart
     */
    HashMap<String, Double> typeCostMap;

    /**
     * Keeps a slice only if the map exists, the label is not empty and the value is above zero, so
     * a zero-cost category gets no slice. A repeated label overwrites the earlier value.
     */
    private void addTypeCostItem(String label, Double value) {
        if (typeCostMap != null && StringUtils.isNotEmpty(label)
                && value > 0) {
            typeCostMap.put(label, value);
        }
    }

    @Override
    public GraphData execute(Context activity) {
        GraphPieData result = new GraphPieData();

        MyCarDbAdapter mDbAdapter = new MyCarDbAdapter(activity);
        try {
            mDbAdapter.openReadable();
            MyCarStatsVO statsVO = GlobalStatsDao.getGlobalStatsByQuery(mDbAdapter, new ItemsQuery(true));

            // Without any cost there is nothing to split, and the empty result built above is
            // returned as is.
            if (statsVO.getTotalCostUserNumber() > 0) {
                typeCostMap = new HashMap<>();
                switch (GlobalFilter.getInstance().getItemType()) {
                    case 0:
                    default:
                        addTypeCostItem(activity.getString(R.string.fuel), statsVO.getTotalRefuelsCostUserNumber());
                        addTypeCostItem(activity.getString(R.string.service), statsVO.getServicesCostUserNumber());
                        addTypeCostItem(activity.getString(R.string.bill), statsVO.getBillsCostUserNumber());
                        // Purchase and sale costs go into one slice: 10000 and 2000 give a slice
                        // of 12000. If the sum is zero or below, the slice is dropped.
                        addTypeCostItem(activity.getString(R.string.purchase_lower_case_short),
                                statsVO.getCarPurchaseCostUserNumber() + statsVO.getCarSaleCostUserNumber());
                        addTypeCostItem(activity.getString(R.string.other),
                                statsVO.getCarInitialCostUserNumber());
                        break;
                    case 1:
                        addTypeCostItem(activity.getString(R.string.fuel), statsVO.getTotalRefuelsCostUserNumber());
                        break;
                    case 2:
                        addTypeCostItem(activity.getString(R.string.service), statsVO.getServicesCostUserNumber());
                        break;
                    case 3:
                        addTypeCostItem(activity.getString(R.string.bill), statsVO.getBillsCostUserNumber());
                        break;
                }
                result = ChartUtils.buildGraphData(activity, typeCostMap);
            }
        } finally {
            // Runs whether or not the stats query throws, so the adapter is always closed.
            mDbAdapter.close();
        }
        return result;
    }

    @Override
    public String getDesc(Context activity) {
        return activity.getString(R.string.chart_pie_cost_detailed);
    }

    @Override
    public String getName(Context activity) {
        return activity.getString(R.string.chart_pie_cost_summary);
    }

    @Override
    public String getXUnit(Context activity) {
        return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    }

}
