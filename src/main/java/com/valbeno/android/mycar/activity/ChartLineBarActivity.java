/*
 * Fills the line/bar chart view on each refresh. It runs the current chart, turns on editing and,
 * when the chart supports it, the average line. It then redraws and builds the legend from the raw
 * series.
 */
package com.valbeno.android.mycar.activity;

import com.valbeno.android.mycar.activity.app.MyCarsChartActivity;
import com.valbeno.android.mycar.chart.GraphRawData;
import com.valbeno.android.mycar.chart.view.LineBarChartView;
import com.valbeno.android.mycar.db.MyCarDbAdapter;

import java.util.Date;

/**
 * Line and bar charts (GraphLineChart): a tap on a point opens its detail.
 */
public class ChartLineBarActivity extends MyCarsChartActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.chart_line_bar;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshData(MyCarDbAdapter db) {
        final GraphRawData<Date> data = (GraphRawData<Date>) mChart.execute(this);
        data.setDisplayEdit(true);
        data.setDisplayAverage(mChart.averageSupport());
        final LineBarChartView chartView = findViewById(R.id.chart);
        chartView.setGraphData(data);
        chartView.invalidate();
        setLineLabels(data.getRawData());
    }
}
