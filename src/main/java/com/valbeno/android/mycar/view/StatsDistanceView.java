/*
 * Shows distance statistics: the total distance and its unit, the distance covered between
 * refuels, an optional driven-distance row, and averages per day, month and year. The constructor
 * binds the fields and writes the per-period labels once; voToWidget fills the values on each
 * call. The unit is either an hours string lower-cased for the last locale from MyCarsLocale or
 * the distance unit text from the shared preferences holder, chosen by the isHours argument.
 * setHours separately swaps the section label for a duration label.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.MyCarStatsDistanceVO;

public class StatsDistanceView extends LinearLayout {

    private final TextView mTotalDistance;
    private final TextView mDistanceLabel;
    private final TextView mTotalDistanceUnit;
    private final View mDrivenDistanceSection;
    private final TextView mTripDistanceTotal;
    private final TextView mDrivenDistanceTotal;

    private final TextView mRefuelDistancePerDay;
    private final TextView mRefuelDistancePerMonth;
    private final TextView mRefuelDistancePerYear;

    public StatsDistanceView(Context context) {
        this(context, null);
    }

    public StatsDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
        li.inflate(R.layout.stats_distance_view, this, true);

        mTotalDistance = (TextView) findViewById(R.id.total_distance);
        mTotalDistanceUnit = (TextView) findViewById(R.id.total_distance_unit);
        mTripDistanceTotal = (TextView) findViewById(R.id.trip_distance_total);
        mDrivenDistanceTotal = (TextView) findViewById(R.id.driven_distance_total);

        final TextView refuelDistancePerDayLabel = (TextView) findViewById(R.id.refuel_distance_per_day_label);
        mRefuelDistancePerDay = (TextView) findViewById(R.id.refuel_distance_per_day);

        final TextView refuelDistancePerMonthLabel = (TextView) findViewById(R.id.refuel_distance_per_month_label);
        mRefuelDistancePerMonth = (TextView) findViewById(R.id.refuel_distance_per_month);

        final TextView refuelDistancePerYearLabel = (TextView) findViewById(R.id.refuel_distance_per_year_label);
        mRefuelDistancePerYear = (TextView) findViewById(R.id.refuel_distance_per_year);

        mDrivenDistanceSection = findViewById(R.id.driven_distance_row);

        mDistanceLabel = (TextView) findViewById(R.id.distance_label);

        // Each label is a slash before the localised period word, for example "/" followed by the
        // day string.
        refuelDistancePerDayLabel.setText("/" + getContext().getString(R.string.day));
        refuelDistancePerMonthLabel.setText("/" + getContext().getString(R.string.month));
        refuelDistancePerYearLabel.setText("/" + getContext().getString(R.string.year));
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    public void setHours() {
        // Only the section label changes; units still follow the isHours argument of voToWidget,
        // so an hours display needs both.
        mDistanceLabel.setText(R.string.duration);
    }

    /**
     * Shows the distance statistics, in hours when isHours is set.
     *
     * @param stats
     */
    public void voToWidget(MyCarStatsDistanceVO stats, boolean isHours) {
        // Null stats leave all text and the driven-distance row unchanged.
        if (stats == null) {
            return;
        }

        mTotalDistance.setText(stats.getTotalDistanceUser());

        // The driven-distance row appears only when the wrapped statistics use the purchase
        // initial mileage, and is hidden again otherwise so a refilled view does not keep a stale
        // row.
        if (!stats.stats.isUsePurchaseInitMileage()) {
            mDrivenDistanceSection.setVisibility(View.GONE);
        } else {
            mDrivenDistanceTotal.setText(stats.getTotalDrivenDistanceUser());
            mDrivenDistanceSection.setVisibility(View.VISIBLE);
        }

        mRefuelDistancePerDay.setText(stats.getTotalDistanceUserPerDay());
        mRefuelDistancePerMonth.setText(stats.getTotalDistanceUserPerMonth());
        mRefuelDistancePerYear.setText(stats.getTotalDistanceUserPerYear());

        if (isHours) {
            mTotalDistanceUnit.setText(R.string.distance_unit_hours_long);
            // Two steps, because the resource must become text before it can be lower-cased with
            // the locale last recorded by MyCarsLocale.
            mTotalDistanceUnit.setText(mTotalDistanceUnit.getText().toString().toLowerCase(MyCarsLocale.getLastLocale()));
        } else {
            mTotalDistanceUnit.setText(PreferencesHelper.getInstance().getHolder().getDistanceUnitText());
        }
        // This field shows the total distance between refuels, apart from the overall total set
        // above.
        mTripDistanceTotal.setText(stats.getTotalRefuelDistanceUser());

    }
}
