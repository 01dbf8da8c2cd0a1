/*
 * Rebuilds the scroll container on each refresh: it runs the current chart, removes the old views
 * and adds a title and a monthly bar chart view for each series.
 */
package com.valbeno.android.mycar.activity;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.app.MyCarsChartActivity;
import com.valbeno.android.mycar.chart.GraphMonthlyData;
import com.valbeno.android.mycar.chart.view.MonthlyChartView;
import com.valbeno.android.mycar.db.MyCarDbAdapter;

/**
 * Monthly bar charts (MonthlyChart): one chart per series, the first one is the total.
 */
public class ChartMonthlyActivity extends MyCarsChartActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.chart_scroll;
    }

    @Override
    public void refreshData(MyCarDbAdapter db) {
        final GraphMonthlyData data = (GraphMonthlyData) mChart.execute(this);
        final LinearLayout container = findViewById(R.id.chart);
        container.removeAllViews();
        // 160 dp converted to pixels; at a density of 2.0, each chart is 320 px high.
        final int height = (int) (160 * getResources().getDisplayMetrics().density);
        for (GraphMonthlyData.MonthlyData serie : data.serie) {
            final TextView label = new TextView(this);
            // A series without a label gets the total title.
            label.setText(serie.label != null ? serie.label : getString(R.string.chart_total));
            container.addView(label);
            final MonthlyChartView chartView = new MonthlyChartView(this);
            chartView.setData(serie);
            container.addView(chartView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }
}
