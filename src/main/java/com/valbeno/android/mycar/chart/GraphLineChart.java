/*
 * Base for line charts. It fixes ChartLineBarActivity as the screen that shows them, along with a
 * shared icon and left border colour. Subclasses supply data, names and units. The package-private
 * constructor limits subclasses to this package.
 */
package com.valbeno.android.mycar.chart;

import android.app.Activity;

import com.valbeno.android.mycar.activity.ChartLineBarActivity;
import com.valbeno.android.mycar.activity.R;

public abstract class GraphLineChart extends AbstractChart {

    private static final long serialVersionUID = 1L;

    GraphLineChart() {
        // NOTHING TO DO
    }

    @Override
    public Class<? extends Activity> getChartActivityClass() {
        return ChartLineBarActivity.class;
    }

    @Override
    public int getDrawableImage() {
        return R.drawable.ic_action_line_chart_purple_light;
    }

    @Override
    public int getLeftBorderColor() {
        return R.color.deep_purple_500;
    }
}
