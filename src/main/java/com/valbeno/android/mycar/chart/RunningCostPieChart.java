/*
 * Builds a pie chart splitting running cost into fuel, service and bill slices from global
 * statistics. The global filter's item type decides which slices are computed. execute fills the
 * typeCostMap field through addTypeCostItem and then hands the map to ChartUtils.buildGraphData,
 * so addTypeCostItem only has an effect while execute is running after the map has been created.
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

public class RunningCostPieChart extends PieChart {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by execute and addTypeCostItem. It is recreated on each execute whose total cost is
     * positive and is null before the first such call, so addTypeCostItem does nothing then.
     */
    HashMap<String, Double> typeCostMap;

    @Override
    public String getDesc(Context context) {
        return context.getString(R.string.chart_pie_running_cost_detailed);
    }

    @Override
    public GraphData execute(Context context) {
        // This empty pie is what is returned when the total cost is zero or negative.
        GraphPieData graphPieData = new GraphPieData();
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            MyCarStatsVO globalStats = GlobalStatsDao.getGlobalStatsByQuery(dbAdapter, new ItemsQuery(true));
            if (globalStats.getTotalCostUserNumber() > 0) {
                GlobalFilter globalFilter = GlobalFilter.getInstance();
                typeCostMap = new HashMap<String, Double>();

                // Item type 1 gives fuel only, 2 service only, 3 bills only, and any other value,
                // e.g. 0, gives all three slices.
                switch (globalFilter.getItemType()) {
                    case 1:
                        addTypeCostItem(context.getString(R.string.fuel), globalStats.getTotalRefuelsCostUserNumber());
                        break;
                    case 2:
                        addTypeCostItem(context.getString(R.string.service), globalStats.getServicesCostUserNumber());
                        break;
                    case 3:
                        addTypeCostItem(context.getString(R.string.bill), globalStats.getBillsCostUserNumber());
                        break;
                    default:
                        addTypeCostItem(context.getString(R.string.fuel), globalStats.getTotalRefuelsCostUserNumber());
                        addTypeCostItem(context.getString(R.string.service), globalStats.getServicesCostUserNumber());
                        addTypeCostItem(context.getString(R.string.bill), globalStats.getBillsCostUserNumber());
                }

                graphPieData = ChartUtils.buildGraphData(context, typeCostMap);
            }
        } finally {
            // The adapter is closed even if loading the statistics throws; by this point the graph
            // data has already been built.
            dbAdapter.close();
        }
        return graphPieData;
    }

    private void addTypeCostItem(String type, Double cost) {
        // Empty labels and non-positive costs get no slice, e.g. with bills at 0 only the fuel and
        // service slices remain.
        if (typeCostMap != null && StringUtils.isNotEmpty(type) && cost > 0) {
            typeCostMap.put(type, cost);
        }
    }

    @Override
    public String getXUnit(Context context) {
        return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.chart_pie_running_cost_summary);
    }

}
