/*
 * Shows the shortest, longest and average distance between refuels from a MyCarStatsDistanceVO,
 * followed by a unit label. The values arrive as ready strings; only the unit is chosen here, from
 * the isHours flag.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.model.MyCarStatsDistanceVO;

public class StatsRefuelDistanceView extends LinearLayout {

    private final TextView mTripDistanceAverage;
    private final TextView mTripDistanceMin;
    private final TextView mTripDistanceMax;
    private final TextView mDistanceUnit;

    public StatsRefuelDistanceView(Context context) {
        this(context, null);
    }

    public StatsRefuelDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        li.inflate(R.layout.stats_refuel_distance_view, this, true);

        mTripDistanceAverage = (TextView) findViewById(R.id.avg_refuel_distance);
        mTripDistanceMin = (TextView) findViewById(R.id.min_refuel_distance);
        mTripDistanceMax = (TextView) findViewById(R.id.max_refuel_distance);
        mDistanceUnit = (TextView) findViewById(R.id.distance_unit);
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    /**
     * Shows the minimum, maximum and average distance between refuels.
     */
    public void voToWidget(MyCarStatsDistanceVO stats, boolean isHours) {
        // Null stats leave the previous values shown.
        if (stats == null) {
            return;
        }

        this.mTripDistanceMin.setText(stats.getRefuelTripDistanceMin());
        this.mTripDistanceMax.setText(stats.getRefuelTripDistanceMax());
        this.mTripDistanceAverage.setText(stats.getRefuelTripDistanceAverage());

        if (isHours) {
            // Unlike StatsDistanceView, the hours unit is shown as the resource gives it, without
            // lower-casing.
            mDistanceUnit.setText(R.string.distance_unit_hours_long);
        } else {
            // Otherwise the distance unit text comes from the shared preferences holder, as in
            // StatsDistanceView.
            mDistanceUnit.setText(PreferencesHelper.getInstance().getHolder().getDistanceUnitText());
        }
    }
}
