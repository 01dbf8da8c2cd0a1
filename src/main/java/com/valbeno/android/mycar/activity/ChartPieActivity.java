/*
 * Draws the pie for the current chart and opens a detail pie on touch. refreshData keeps the
 * sorted data in mData, which getItemAt reads to hit-test a touch against the slice angles; a
 * touch before the first refresh finds nothing. A slice flagged for detail starts this same
 * activity again and passes the detail chart class name as an extra. The bill slice picks the bill
 * detail, and any other flagged slice picks the service detail.
 */
package com.valbeno.android.mycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valbeno.android.mycar.activity.app.MyCarsChartActivity;
import com.valbeno.android.mycar.chart.BillDetailPieChart;
import com.valbeno.android.mycar.chart.GraphPieData;
import com.valbeno.android.mycar.chart.ServiceDetailPieChart;
import com.valbeno.android.mycar.chart.view.PieChartView;
import com.valbeno.android.mycar.chart.view.PieItem;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.locale.MyCarsTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Pie charts: a tap on the bills or services slice opens its detail by bill type or service category.
 */
public class ChartPieActivity extends MyCarsChartActivity {

    /**
     * Set by refreshData; it is null until then, which getItemAt treats as no slice.
     */
    private GraphPieData mData;

    @Override
    protected int getLayoutResId() {
        return R.layout.chart_pie;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.chart).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final PieItem item = getItemAt(view, event.getX(), event.getY());
                    if (item != null && item.showDetail) {
                        final Intent intent = new Intent(ChartPieActivity.this, ChartPieActivity.class);
                        intent.putExtra("detailPieChartType", (getString(R.string.bill).equals(item.label)
                                ? BillDetailPieChart.class : ServiceDetailPieChart.class).getName());
                        startActivity(intent);
                    }
                }
                // Every touch event is consumed, whether or not a slice was hit.
                return true;
            }
        });
    }

    @Override
    public void refreshData(MyCarDbAdapter db) {
        mData = (GraphPieData) mChart.execute(this);
        // Sorted in place; the legend below is built in this same order and takes its colour by
        // index.
        Collections.sort(mData.pieData);
        final PieChartView chartView = findViewById(R.id.chart);
        chartView.setData(mData);
        chartView.invalidate();
        final List<String> labels = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < mData.pieData.size(); i++) {
            final PieItem item = mData.pieData.get(i);
            // Example: a label "Fuel" at 40.26 percent reads "Fuel 40.3%" in a dot-decimal locale.
            labels.add(String.format(Locale.getDefault(), "%s %.1f%%", item.label, item.percent));
            colors.add(MyCarsTheme.getPieChartColor(i));
        }
        setLineLabels(labels, colors);
    }

    /** The slice under a point of the pie (angles as PieChartView.onDraw stores them). */
    private PieItem getItemAt(View view, float x, float y) {
        // The pie is taken as a circle centred at (radius, radius), inscribed in the view's
        // top-left square.
        final float radius = Math.min(view.getWidth(), view.getHeight()) / 2f;
        // Points outside the circle miss. Example: in a 400x300 view the radius is 150, so
        // (300,150) lies exactly 150 from (150,150) and counts, but (310,150) misses.
        if (mData == null || Math.hypot(x - radius, y - radius) > radius) {
            return null;
        }
        // atan2 gives -180..180 degrees; since screen y grows downward, angles run clockwise from
        // the positive x axis.
        final double angle = Math.toDegrees(Math.atan2(y - radius, x - radius));
        for (PieItem item : mData.pieData) {
            // A single-value pie returns the first non-zero slice wherever the touch lands.
            // Otherwise the angle is made relative to the slice start and normalised into 0..360.
            // Example: start 350, sweep 30 and touch at 10 give ((10-350)%360+360)%360 = 20, which
            // is inside.
            if (item.value > 0 && (mData.isSingleValue()
                    || ((angle - item.startAngle) % 360 + 360) % 360 <= item.sweepAngle)) {
                return item;
            }
        }
        return null;
    }
}
