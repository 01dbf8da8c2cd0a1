/*
 * On each refresh, runs the current chart as float-keyed raw data and turns the average on. It
 * then hands the data to the radar view, redraws, and builds the legend from the raw series.
 */
package com.valbeno.android.mycar.activity;

import com.valbeno.android.mycar.activity.app.MyCarsChartActivity;
import com.valbeno.android.mycar.chart.GraphRawData;
import com.valbeno.android.mycar.chart.view.RadarChartView;
import com.valbeno.android.mycar.db.MyCarDbAdapter;

/**
 * Scatter ("radar") charts (GraphRadarChart), with the diagonal as reference.
 */
public class ChartRadarActivity extends MyCarsChartActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.chart_radar;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshData(MyCarDbAdapter db) {
        final GraphRawData<Float> data = (GraphRawData<Float>) mChart.execute(this);
        data.setDisplayAverage(true);
        final RadarChartView chartView = findViewById(R.id.chart);
        chartView.setGraphData(data);
        chartView.invalidate();
        setLineLabels(data.getRawData());
    }
}
