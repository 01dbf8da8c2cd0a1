/*
 * Shows how many cars, refuels, bills, service records and trips a MyCarStatsVO reports. The
 * constructor inflates the layout and binds five text fields. voToWidget writes them, converting
 * the four int counts with Integer.toString.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.model.MyCarStatsVO;

public class StatsCountersView extends LinearLayout {

    private final TextView mCarsCount;
    private final TextView mRefuelCount;
    private final TextView mBillsCount;
    private final TextView mServicesCount;
    private final TextView mTripsCount;

    public StatsCountersView(Context context) {
        this(context, null);
    }

    public StatsCountersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        li.inflate(R.layout.stats_counters_view, this, true);

        mCarsCount = (TextView) findViewById(R.id.cars_count);
        mRefuelCount = (TextView) findViewById(R.id.refuel_count);
        mBillsCount = (TextView) findViewById(R.id.bills_count);
        mServicesCount = (TextView) findViewById(R.id.service_records_count);
        mTripsCount = (TextView) findViewById(R.id.trips_count);
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * Shows the record counters of the given statistics.
     */
    public void voToWidget(MyCarStatsVO stats) {
        // Null stats leave the previous counts on screen.
        if (stats == null) {
            return;
        }

        this.mRefuelCount.setText(Integer.toString(stats.getRefuelCount()));
        this.mCarsCount.setText(Integer.toString(stats.getCarsCount()));
        this.mBillsCount.setText(Integer.toString(stats.getBillsCounts()));
        this.mServicesCount.setText(Integer.toString(stats.getServicesCount()));
        // The trip count comes from the trip statistics object rather than an int getter and is
        // set as returned, without Integer.toString.
        mTripsCount.setText(stats.getTripStats().getCount());

    }
}
