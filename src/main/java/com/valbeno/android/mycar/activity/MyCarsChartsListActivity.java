package com.valbeno.android.mycar.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.chart.ChartList;
import com.valbeno.android.mycar.chart.IChart;

/**
 * The charts tab (a Fragment, despite its name): the list of the visible charts; a tap opens the chart.
 */
public class MyCarsChartsListActivity extends ListFragment {

    private IChart[] mCharts;

    @Override
    public void onResume() {
        super.onResume();
        MyCarTracker.getInstance().trackPageView(TrackerEvents.CHART_LIST);
        // Reloaded on every resume, so the list follows changes made since it was last shown.
        mCharts = ChartList.getCharts(getContext());
        setListAdapter(new ArrayAdapter<IChart>(getContext(), R.layout.chart_list_row, mCharts) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Reuses the recycled row when the list hands one back.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.chart_list_row, parent, false);
                }
                final IChart chart = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(chart.getName(getContext()));
                ((TextView) row.findViewById(R.id.description)).setText(chart.getDesc(getContext()));
                ((ImageView) row.findViewById(R.id.image)).setImageResource(chart.getDrawableImage());
                // The left border color is a resource id supplied by the chart.
                row.findViewById(R.id.left_border).setBackgroundResource(chart.getLeftBorderColor());
                return row;
            }
        });
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The list position is passed, not the chart. The opened activity must resolve it against
        // the same ChartList order.
        final Intent intent = new Intent(getActivity(), mCharts[position].getChartActivityClass());
        intent.putExtra(IChart.CHART, position);
        startActivity(intent);
    }
}
