/*
 * Turns a map of category totals into pie-chart data by keeping only positive amounts, summing
 * them into maxCount and flagging two categories for detail. It then gives each item its share of
 * that sum as a percentage.
 */
package com.valbeno.android.utils;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.chart.GraphPieData;
import com.valbeno.android.mycar.chart.view.PieItem;

import java.util.HashMap;
import java.util.Map;

public class ChartUtils {
    private static final String TAG = "DateUtils";

    public static GraphPieData buildGraphData(Context context, HashMap<String, Double> data) {
        GraphPieData pieData = new GraphPieData();
        for (Map.Entry<String, Double> entry : data.entrySet()) {
            // Zero or negative totals get no slice and add nothing to maxCount.
            if (entry.getValue() > 0) {
                PieItem item = new PieItem();
                item.label = entry.getKey();
                item.value = entry.getValue();
                pieData.pieData.add(item);
                pieData.maxCount += item.value;
                // Labels are compared with the localized strings, so the map keys must be those
                // translated names.
                if (context.getString(R.string.bill).equals(item.label)
                        || context.getString(R.string.service).equals(item.label)) {
                    item.showDetail = true;
                }
            }
        }
        setPiePercent(pieData);

        return pieData;
    }

    /**
     * Percent is value / maxCount × 100; for example, 50 out of 200 gives 25.
     */
    public static void setPiePercent (GraphPieData pieData) {
        for (PieItem item : pieData.pieData) {
            item.percent = (float) ((item.value / pieData.maxCount) * 100);
        }
    }
}
