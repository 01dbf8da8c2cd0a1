package com.valbeno.android.mycar.activity;

import android.widget.LinearLayout;

import com.valbeno.android.mycar.activity.app.MyCarsChartActivity;
import com.valbeno.android.mycar.activity.fragment.GlobalStatsFragment;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.chart.GraphReportData;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.MyCarStatsFuelVO;
import com.valbeno.android.mycar.view.StatsStatisticsView;

/**
 * Fuel efficiency report (GraphReport): the fuel efficiency statistics of each fuel type.
 */
public class FuelEfficiencyStatsActivity extends MyCarsChartActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.chart_scroll;
    }

    @Override
    public void refreshData(MyCarDbAdapter db) {
        // The chart's execute result is expected to be GraphReportData for this report.
        final GraphReportData data = (GraphReportData) mChart.execute(this);
        final LinearLayout container = findViewById(R.id.chart);
        // Clears the previous views so a repeated refresh does not stack them.
        container.removeAllViews();
        // Inverted whenever the chosen unit is not an efficiency unit.
        final boolean inverted = !PreferencesHelper.getInstance().getHolder().getFuelEfficiencyUnit().isEfficiencyUnit();
        // One statistics view per fuel type, in the order getFuelStats returns them.
        for (MyCarStatsFuelVO stats : data.statsVO.getFuelStats()) {
            final StatsStatisticsView statsView = new StatsStatisticsView(this);
            statsView.setInverted(inverted);
            statsView.voToWidget(new GlobalStatsFragment.FuelEfficiencyParser(stats, this));
            container.addView(statsView);
        }
    }
}
