/*
 * Inflates a fixed layout of trip statistics and fills three counters from a stats value object.
 * The constructor looks up the total, in-progress and reimbursed text views once and lower-cases
 * the reimbursed label using the app's last locale. voToWidget then copies the trip counts from
 * the value object into those views, and does nothing when given null.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.MyCarStatsVO;

public class StatsTripsView extends LinearLayout {

    private final TextView mTotal;
    private final TextView mInProgress;
    private final TextView mReimbursed;

    public StatsTripsView(Context context) {
        this(context, null);
    }

    public StatsTripsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.stats_trips_view, this, true);

        mTotal = findViewById(R.id.trips_count);
        mInProgress = findViewById(R.id.trip_in_progress);
        mReimbursed = findViewById(R.id.trip_reimbursed);

        if (!isInEditMode()) {
            TextView tv = findViewById(R.id.trip_reimbursed_label);
            if (tv != null) {
                // Lower-casing uses the locale from MyCarsLocale rather than the device default,
                // so the case rules follow the app's chosen language.
                tv.setText(tv.getText().toString().toLowerCase(MyCarsLocale.getLastLocale()));
            }
        }

    }

    public void voToWidget(MyCarStatsVO statsVO) {

        if (statsVO == null) {
            return;
        }

        mTotal.setText(statsVO.getTripStats().getCount());
        mInProgress.setText(statsVO.getTripStats().getInProgressCount());
        mReimbursed.setText(statsVO.getTripStats().getReimbursedCount());

    }

    @Override
    public boolean isInEditMode() {
        return false;
    }
}
