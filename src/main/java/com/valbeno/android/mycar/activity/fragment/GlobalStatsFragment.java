/*
 * Shows aggregated car statistics in a fragment. An AsyncTaskLoader reads one MyCarStatsVO from
 * the database on a background thread, and onLoadFinished hands it to refreshWidgets.
 * refreshWidgets fills fixed stat views and rebuilds the dynamic rows that sit between pairs of
 * separator views. A date-filter spinner, with optional from/till date pickers, pushes its choices
 * to GlobalFilterSpinnerHelper. Change notifications for cars, refuels, service records, bills and
 * trips restart the loader. Nested parser classes adapt the stats value objects to the DataParser
 * and CostParser interfaces the views read from.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsFragment;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.activity.helper.GlobalFilterSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.chart.ChartList;
import com.valbeno.android.mycar.chart.FuelEfficiencyReport;
import com.valbeno.android.mycar.chart.IChart;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataChangeHelper;
import com.valbeno.android.mycar.db.update.DataType;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.MyCarStatsDistanceVO;
import com.valbeno.android.mycar.model.MyCarStatsFuelVO;
import com.valbeno.android.mycar.model.MyCarStatsTripVO;
import com.valbeno.android.mycar.model.MyCarStatsVO;
import com.valbeno.android.mycar.view.StatsCostsView;
import com.valbeno.android.mycar.view.StatsCountersView;
import com.valbeno.android.mycar.view.StatsDistanceView;
import com.valbeno.android.mycar.view.StatsRefuelDistanceView;
import com.valbeno.android.mycar.view.StatsStatisticsVO;
import com.valbeno.android.mycar.view.StatsStatisticsView;
import com.valbeno.android.mycar.view.StatsTripsView;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Lifecycle order matters: onCreate builds mCarSpinnerHelper, then onCreateView inflates mView,
 * runs initWidgets and then initFilterDate. initFilterDate reads mCustomDatesView, mFromDate and
 * mTillDate, which initWidgets assigns. The loader is started in onResume.
 */
public class GlobalStatsFragment extends MyCarsFragment implements LoaderManager.LoaderCallbacks<MyCarStatsVO> {

    // FINALS
    private static final int LOADER_ID = MyCarsConstants.LOADER_GLOBAL_STATS;
    private static final String TAG = "GlobalStatsFragment";

    /**
     * The same format is used to write dates into the from/till fields and to parse them back, so
     * a date shown in a field can be read back by showDateDialog and the picker listeners.
     */
    private static final DateType SEARCH_DATE_TYPE = DateType.SHORT_DATE_FULL_YEAR;

    // WIDGETS AND VIEWS
    private View mView;
    private StatsDistanceView mStatsDistanceView;
    /**
     * Same view class as mStatsDistanceView, switched to hours mode by setHours in initWidgets and
     * fed the hours stats.
     */
    private StatsDistanceView mStatsHoursView;
    private StatsCostsView mStatsCostView;
    private StatsCostsView mStatsCostPerKmView;
    private StatsCostsView mStatsCostPer100KmView;
    private StatsCostsView mStatsCostPerHourView;
    private StatsCostsView mStatsCostPerDayView;
    private StatsCostsView mStatsCostPerMonthView;
    private StatsCostsView mStatsCostPerYearView;
    private StatsRefuelDistanceView mStatsRefuelDistanceView;
    /**
     * Refuel-interval view fed with hours stats; its visibility follows the hours total exactly
     * like mStatsHoursView.
     */
    private StatsRefuelDistanceView mStatsHourslDistanceView;
    private StatsCountersView mStatsCounterView;
    private StatsTripsView mStatsTripView;

    /**
     * Created once on the first initFilterDate call and reused on later calls from initFilters.
     */
    private MyCarsSpinner mFilterDate;

    /**
     * Container for the from/till fields, visible only while the spinner's custom-range entry is
     * selected.
     */
    private View mCustomDatesView;
    private EditText mFromDate;
    private EditText mTillDate;
    /**
     * Both dialogs are rebuilt on every initFilterDate call; showDateDialog moves them to the
     * field's date before showing.
     */
    private DatePickerDialog mFromDatePickerDialog;
    private DatePickerDialog mToDatePickerDialog;

    private CarSpinnerHelper mCarSpinnerHelper;

    /**
     * Default constructor needed by the system
     */
    public GlobalStatsFragment() {
    }

    /**
     * Builds one efficiency row for a fuel entry and inserts it at currentPosition in the panel.
     * It returns the next free index so callers can chain inserts in order, e.g. currentPosition 5
     * puts the row at index 5 and returns 6.
     */
    private int addFuelEfficiencyStat(ViewGroup statsPanel, MyCarStatsFuelVO stats, int currentPosition) {
        StatsStatisticsView fuelEfficiencyStat = new StatsStatisticsView(getActivity());
        // The inverted flag is read from the current fuel-efficiency unit preference each time a
        // row is built, so a changed preference applies on the next refresh.
        fuelEfficiencyStat.setInverted(!PreferencesHelper.getInstance().getHolder().getFuelEfficiencyUnit().isEfficiencyUnit());
        fuelEfficiencyStat.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        fuelEfficiencyStat.voToWidget(new FuelEfficiencyParser(stats, getActivity()));
        statsPanel.addView(fuelEfficiencyStat, currentPosition++);
        return currentPosition;
    }

    /**
     * Same insert-and-advance contract as addFuelEfficiencyStat, with the row backed by the fuel
     * price statistics.
     */
    private int addFuelPriceStat(ViewGroup statsPanel, MyCarStatsFuelVO stats, int currentPosition) {
        StatsStatisticsView fuelPriceStat = new StatsStatisticsView(getActivity());
        fuelPriceStat.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        fuelPriceStat.voToWidget(new FuelPriceParser(stats, getActivity()));
        statsPanel.addView(fuelPriceStat, currentPosition++);
        return currentPosition;
    }

    /**
     * Same insert-and-advance contract, with the row backed by the fuel quantity statistics.
     */
    private int addFuelQuantityStat(ViewGroup statsPanel, MyCarStatsFuelVO stats, int currentPosition) {
        StatsStatisticsView fuelQuantityStat = new StatsStatisticsView(getActivity());
        fuelQuantityStat.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        fuelQuantityStat.voToWidget(new FuelQuantityParser(stats, getActivity()));
        statsPanel.addView(fuelQuantityStat, currentPosition++);
        return currentPosition;
    }

    /**
     * Hours-based efficiency row; it uses the same inverted rule as the distance-based one but
     * reads the hours efficiency through HoursEfficiencyParser.
     */
    private int addHoursEfficiencyStat(ViewGroup statsPanel, MyCarStatsFuelVO stats, int currentPosition) {
        StatsStatisticsView fuelEfficiencyStat = new StatsStatisticsView(getActivity());
        fuelEfficiencyStat.setInverted(!PreferencesHelper.getInstance().getHolder().getFuelEfficiencyUnit().isEfficiencyUnit());
        fuelEfficiencyStat.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        fuelEfficiencyStat.voToWidget(new HoursEfficiencyParser(stats, getActivity()));
        statsPanel.addView(fuelEfficiencyStat, currentPosition++);
        return currentPosition;
    }

    /**
     * Inserts a trip cost row backed by an inline parser. Only average, max, min and total come
     * from the trip cost stats; count, last and last-three-months values are fixed at 0 or null.
     */
    private int addTripCostStat(ViewGroup statsPanel, final MyCarStatsTripVO stats, int currentPosition) {
        StatsStatisticsView tripCostStat = new StatsStatisticsView(getActivity());
        tripCostStat.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tripCostStat.voToWidget(new StatsStatisticsView.DataParser() {

            @Override
            public String getAvg() {
                return stats.getTripCostStats().getAverage();
            }

            @Override
            public double getAvgNumber() {
                return stats.getTripCostStats().getAverageNumber();
            }

            @Override
            public int getCount() {
                // Fixed at 0, because the trip cost stats supply no count here.
                return 0;
            }

            @Override
            public String getLabel() {
                return getString(R.string.cost);
            }

            @Override
            public String getLabelUnit() {
                // The unit shown is the default currency from preferences, read each time the view
                // asks.
                return PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
            }

            @Override
            public String getLast() {
                // No last value exists for trips, so the view receives null here and for the
                // three-month text.
                return null;
            }

            @Override
            public String getLast3M() {
                return null;
            }

            @Override
            public double getLast3MNumber() {
                return 0;
            }

            @Override
            public double getLastNumber() {
                return 0;
            }

            @Override
            public String getMax() {
                return stats.getTripCostStats().getMax();
            }

            @Override
            public String getMin() {
                return stats.getTripCostStats().getMin();
            }

            @Override
            public String getTotal() {
                return stats.getTripCostStats().getTotal();
            }

            @Override
            public double getTotalNumber() {
                return stats.getTripCostStats().getTotalNumber();
            }
        });
        statsPanel.addView(tripCostStat, currentPosition++);
        return currentPosition;
    }

    /**
     * Inserts a trip distance row; like the cost row, it fills only the average, max, min and
     * total text from the trip distance stats.
     */
    private int addTripDistanceStat(ViewGroup statsPanel, final MyCarStatsTripVO stats, int currentPosition) {
        StatsStatisticsView tripDistanceStat = new StatsStatisticsView(getActivity());
        tripDistanceStat.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tripDistanceStat.voToWidget(new StatsStatisticsView.DataParser() {

            @Override
            public String getAvg() {
                return stats.getTripDistanceStats().getAverage();
            }

            @Override
            public double getAvgNumber() {
                // The average is supplied as text by getAvg, but its numeric form is fixed at 0,
                // unlike the cost row, which passes the real average number.
                return 0;
            }

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public String getLabel() {
                return getString(R.string.distance);
            }

            @Override
            public String getLabelUnit() {
                // The unit label follows the user's distance unit preference text.
                return PreferencesHelper.getInstance().getHolder().getDistanceUnitText();
            }

            @Override
            public String getLast() {
                return null;
            }

            @Override
            public String getLast3M() {
                return null;
            }

            @Override
            public double getLast3MNumber() {
                return 0;
            }

            @Override
            public double getLastNumber() {
                return 0;
            }

            @Override
            public String getMax() {
                return stats.getTripDistanceStats().getMax();
            }

            @Override
            public String getMin() {
                return stats.getTripDistanceStats().getMin();
            }

            @Override
            public String getTotal() {
                return stats.getTripDistanceStats().getTotal();
            }

            @Override
            public double getTotalNumber() {
                return stats.getTripDistanceStats().getTotalNumber();
            }
        });
        statsPanel.addView(tripDistanceStat, currentPosition++);
        return currentPosition;
    }

    /**
     * Linear scan that matches by view id, not by identity, and returns the index of the first
     * child with the same id. It returns -1 when no child matches.
     */
    private static int getChildPosition(ViewGroup parent, View child) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == child.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wires the date filter: it fills the spinner, syncs the custom-range container and text
     * fields with the current selection, and installs listeners that keep the filter and fields in
     * step. It needs initWidgets to have run first.
     */
    private void initFilterDate() {
        // Init fields
        if (this.mFilterDate == null) {
            // Wrapped only once; later calls reuse the wrapper, but initSpinner below still runs
            // every time.
            this.mFilterDate = new MyCarsSpinner((Spinner) this.mView.findViewById(R.id.filterDate));
        }
        GlobalFilterSpinnerHelper.initSpinner(getActivity(), this.mFilterDate);
        // Position 1 is the custom date range
        if (1 == this.mFilterDate.getSelectedItemPosition()) {
            mCustomDatesView.setVisibility(View.VISIBLE);
        } else {
            mCustomDatesView.setVisibility(View.GONE);
        }

        // On each selection it toggles the custom-range container, stores the choice through
        // setFilterDate, and then rewrites both fields from GlobalFilter so they show the dates
        // now in the filter.
        mFilterDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (1 == pos) {
                    mCustomDatesView.setVisibility(View.VISIBLE);
                } else {
                    mCustomDatesView.setVisibility(View.GONE);
                }

                GlobalFilterSpinnerHelper.setFilterDate(GlobalStatsFragment.this.mFilterDate);

                setFromDate();
                setToDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        // Initial fill of the fields from the current GlobalFilter dates, before the user touches
        // anything.
        setFromDate();
        setToDate();

        // Initialize the custom date pickers
        final Calendar calendar = Calendar.getInstance();
        // After a from-date is picked, it writes the date to the field, parses whatever the till
        // field holds, and passes both to setCustomDate with the from date first.
        this.mFromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar.set(year, month, day) changes only the date fields, so the hour, minute
                // and second of "now" are kept. For example, picking a date at 14:30 yields that
                // date at 14:30. DatePicker months are zero-based like Calendar's, so the value
                // passes straight through.
                newDate.set(year, monthOfYear, dayOfMonth);
                mFromDate.setText(DateUtils.formatUserDate(newDate.getTime(), SEARCH_DATE_TYPE));

                Date parsedDate = DateUtils.parseUserDate(mTillDate.getText().toString(), SEARCH_DATE_TYPE);
                GlobalFilterSpinnerHelper.setCustomDate(newDate.getTime(), parsedDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Mirror of the from-date listener: the picked date becomes the till date, and the from
        // field is parsed to supply the first argument.
        this.mToDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                mTillDate.setText(DateUtils.formatUserDate(newDate.getTime(), SEARCH_DATE_TYPE));

                Date parsedDate = DateUtils.parseUserDate(mFromDate.getText().toString(), SEARCH_DATE_TYPE);
                GlobalFilterSpinnerHelper.setCustomDate(parsedDate, newDate.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The fields take no typed input, so a click is the only way to change them, and it opens
        // the matching picker.
        mFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog(mFromDatePickerDialog, mFromDate);
            }
        });

        mTillDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog(mToDatePickerDialog, mTillDate);
            }
        });
    }

    /**
     * Looks up every fixed stat view in the inflated layout. It needs mView set by onCreateView
     * and mCarSpinnerHelper created in onCreate.
     */
    private void initWidgets() {
        mStatsDistanceView = (StatsDistanceView) mView.findViewById(R.id.distance_stats);
        mStatsHoursView = (StatsDistanceView) mView.findViewById(R.id.hours_stats);
        mStatsHoursView.setHours();
        mStatsCostView = (StatsCostsView) mView.findViewById(R.id.stats_costs);
        mStatsCostPerKmView = (StatsCostsView) mView.findViewById(R.id.stats_costs_per_km);
        mStatsCostPer100KmView = (StatsCostsView) mView.findViewById(R.id.stats_costs_per_100km);
        mStatsCostPerHourView = (StatsCostsView) mView.findViewById(R.id.stats_costs_per_hour);
        mStatsCostPerDayView = (StatsCostsView) mView.findViewById(R.id.stats_costs_per_day);
        mStatsCostPerMonthView = (StatsCostsView) mView.findViewById(R.id.stats_costs_per_month);
        mStatsCostPerYearView = (StatsCostsView) mView.findViewById(R.id.stats_costs_per_year);
        mStatsRefuelDistanceView = (StatsRefuelDistanceView) mView.findViewById(R.id.stats_refuel_distance);
        mStatsHourslDistanceView = (StatsRefuelDistanceView) mView.findViewById(R.id.stats_refuel_hours);
        mStatsCounterView = (StatsCountersView) mView.findViewById(R.id.stats_counters);
        mStatsTripView = (StatsTripsView) mView.findViewById(R.id.trip_distance_start);

        Spinner spinner = (Spinner) mView.findViewById(R.id.car);
        // Hands the car spinner to the helper that the base class reaches through
        // getCarSpinnerHelper.
        mCarSpinnerHelper.setSpinner(spinner);

        mCustomDatesView = mView.findViewById(R.id.customDates);
        mFromDate = (EditText) mView.findViewById(R.id.fromDate);
        // Input type 0 is InputType.TYPE_NULL, so no keyboard entry is offered and the date comes
        // only from the picker opened on click.
        mFromDate.setInputType(0);
        mTillDate = (EditText) mView.findViewById(R.id.tillDate);
        mTillDate.setInputType(0);
    }

    /**
     * Rebuilds the fuel efficiency section. It clears rows left from the previous load, adds one
     * distance-efficiency row and one hours-efficiency row per fuel entry whose average is above
     * zero, and falls back to the first entry when none qualified. For example, fuels with
     * averages 6.2 and 0 give one row; averages 0 and 0 give the first entry's rows.
     */
    private void manageFuelEfficiency(final MyCarStatsVO stats) {

        // Add fuel stats
        List<MyCarStatsFuelVO> fuelStats = stats.getFuelStats();

        ImageButton chartButton = (ImageButton) mView.findViewById(R.id.fuel_efficiency_zoom);
        // The listener is replaced on every refresh. It looks up the first FuelEfficiencyReport in
        // the chart list, uses index 0 if none is found, and launches that chart's activity with
        // the index in the "chart" extra.
        chartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IChart[] charts = ChartList.getCharts(getContext());
                int index = 0;
                for (int i = 0; i < charts.length; i++) {
                    IChart chart = charts[i];
                    if (chart instanceof FuelEfficiencyReport) {
                        index = i;
                        break;
                    }
                }

                Intent launchChart = new Intent(v.getContext(), charts[index].getChartActivityClass());
                launchChart.putExtra("chart", index);
                startActivity(launchChart);
            }
        });

        View fuelEfficiencySeparatorStart = mView.findViewById(R.id.fuel_efficiency_separator_start);
        View fuelEfficiencySeparatorEnd = mView.findViewById(R.id.fuel_efficiency_separator_end);
        ViewGroup statsPanel = (ViewGroup) fuelEfficiencySeparatorStart.getParent();
        // The start separator is shown only when fuel stats exist; insertion begins right after
        // it.
        int currentPosition = prepareDynamicViews(statsPanel, fuelEfficiencySeparatorStart, fuelEfficiencySeparatorEnd, fuelStats != null);

        if (fuelStats != null) {
            int numStatsShown = 0;
            for (int i = 0; i < fuelStats.size(); i++) {
                MyCarStatsFuelVO fuelStat = fuelStats.get(i);
                // The null check comes first because an entry may lack efficiency data; a zero
                // average counts as no data.
                if (fuelStat.getFuelEfficiency() != null && fuelStat.getFuelEfficiency().avg > 0.0) {
                    currentPosition = addFuelEfficiencyStat(statsPanel, fuelStat, currentPosition);
                    numStatsShown++;
                }
                if (fuelStat.getHoursEfficiency() != null && fuelStat.getHoursEfficiency().avg > 0.0) {
                    currentPosition = addHoursEfficiencyStat(statsPanel, fuelStat, currentPosition);
                    numStatsShown++;
                }
            }
            // The fallback runs only when the list is non-empty and nothing was added, so the
            // section never stays empty while fuel entries exist.
            if (numStatsShown == 0 && !fuelStats.isEmpty()) {
                MyCarStatsFuelVO fuelStat = fuelStats.get(0);
                if (fuelStat.getFuelEfficiency() != null) {
                    addFuelEfficiencyStat(statsPanel, fuelStat, currentPosition);
                }
                if (fuelStat.getHoursEfficiency() != null) {
                    addHoursEfficiencyStat(statsPanel, fuelStat, currentPosition);
                }
            }
        }
    }

    /**
     * Same rebuild pattern for fuel price: one row per fuel whose average price is above zero,
     * else a single row for the first fuel.
     */
    private void manageFuelPrice(final MyCarStatsVO stats) {
        // Add fuel stats
        List<MyCarStatsFuelVO> fuelStats = stats.getFuelStats();
        View fuelEfficiencySeparatorStart = mView.findViewById(R.id.fuel_price_separator_start);
        View fuelEfficiencySeparatorEnd = mView.findViewById(R.id.fuel_price_separator_end);
        ViewGroup statsPanel = (ViewGroup) fuelEfficiencySeparatorStart.getParent();
        int currentPosition = prepareDynamicViews(statsPanel, fuelEfficiencySeparatorStart, fuelEfficiencySeparatorEnd, fuelStats != null);

        if (fuelStats != null) {
            int numStatsShown = 0;
            for (int i = 0; i < fuelStats.size(); i++) {
                MyCarStatsFuelVO fuelStat = fuelStats.get(i);
                // Unlike the efficiency section, the price stats object is used without a null
                // check.
                if (fuelStat.getFuelPrice().avg > 0.0) {
                    currentPosition = addFuelPriceStat(statsPanel, fuelStat, currentPosition);
                    numStatsShown++;
                }
            }
            if (numStatsShown == 0 && !fuelStats.isEmpty()) {
                MyCarStatsFuelVO fuelStat = fuelStats.get(0);
                addFuelPriceStat(statsPanel, fuelStat, currentPosition);
            }

        }
    }

    /**
     * Same rebuild pattern for fuel quantity. The test is total != 0, so any non-zero total,
     * including a negative one, gets a row.
     */
    private void manageFuelQuantity(final MyCarStatsVO stats) {
        // Add fuel stats
        List<MyCarStatsFuelVO> fuelStats = stats.getFuelStats();
        View fuelEfficiencySeparatorStart = mView.findViewById(R.id.fuel_quantity_separator_start);
        View fuelEfficiencySeparatorEnd = mView.findViewById(R.id.fuel_quantity_separator_end);
        ViewGroup statsPanel = (ViewGroup) fuelEfficiencySeparatorStart.getParent();
        int currentPosition = prepareDynamicViews(statsPanel, fuelEfficiencySeparatorStart, fuelEfficiencySeparatorEnd, fuelStats != null);

        if (fuelStats != null) {
            int numStatsShown = 0;
            for (int i = 0; i < fuelStats.size(); i++) {
                MyCarStatsFuelVO fuelStat = fuelStats.get(i);
                if (fuelStat.getFuelQuantity().total != 0.0) {
                    currentPosition = addFuelQuantityStat(statsPanel, fuelStat, currentPosition);
                    numStatsShown++;
                }
            }
            if (numStatsShown == 0 && !fuelStats.isEmpty()) {
                MyCarStatsFuelVO fuelStat = fuelStats.get(0);
                addFuelQuantityStat(statsPanel, fuelStat, currentPosition);
            }

        }
    }

    /**
     * Fills the trip summary view, then uses it as the start marker of the dynamic trip rows that
     * end at trip_distance_end. A distance row and then a cost row are added, each only when its
     * total is non-zero.
     */
    private void manageTripsData(final MyCarStatsVO stats) {
        mStatsTripView.voToWidget(stats);
        ViewGroup statsPanel = (ViewGroup) mStatsTripView.getParent();
        View tripDistanceEnd = mView.findViewById(R.id.trip_distance_end);
        // The trip count is a string, so "no trips" is detected by comparing with "0"; a null trip
        // stats object or a null count also hides the summary.
        int currentPosition = prepareDynamicViews(statsPanel, mStatsTripView, tripDistanceEnd, stats.getTripStats() != null && stats.getTripStats().getCount() != null
                && !"0".equals(stats.getTripStats().getCount()));

        if (stats.getTripStats() != null) {
            if (stats.getTripStats().getTripDistanceStats() != null && stats.getTripStats().getTripDistanceStats().getTotalNumber() != 0.0) {
                currentPosition = addTripDistanceStat(statsPanel, stats.getTripStats(), currentPosition);
            }
            if (stats.getTripStats().getTripCostStats() != null && stats.getTripStats().getTripCostStats().getTotalNumber() != 0.0) {
                // The returned position is discarded because the cost row is the last insert in
                // this section.
                addTripCostStat(statsPanel, stats.getTripStats(), currentPosition);
            }
        }

    }

    /**
     * Removes every view strictly between the two markers and returns the index just after the
     * start marker. For example, start at 4 and end at 7 give a gap of 3, so the 2 views at 5 and
     * 6 are removed and 5 is returned. Without this, each refresh would stack new rows on the old
     * ones.
     */
    private int prepareDynamicViews(ViewGroup statsPanel, View separatorStart, View separatorEnd, boolean dataShown) {
        int currentPosition = getChildPosition(statsPanel, separatorStart);
        int sepGap = getChildPosition(statsPanel, separatorEnd) - currentPosition;

        // Remove old stats
        if (sepGap > 1) {
            // Adjacent markers (gap 1) mean there is nothing to remove.
            statsPanel.removeViews(currentPosition + 1, sepGap - 1);
        }

        // Only the start marker's visibility follows dataShown; the end marker is left unchanged.
        separatorStart.setVisibility(dataShown ? View.VISIBLE : View.GONE);
        currentPosition++;
        return currentPosition;
    }

    /**
     * Pushes one loaded result into every widget. Fixed views are filled first, then the dynamic
     * sections are rebuilt by the manage* methods, each working within its own pair of markers.
     */
    private void refreshWidgets(MyCarStatsVO stats) {
        // Distance_stats
        mStatsDistanceView.voToWidget(stats.getDistanceStats(), false);
        mStatsRefuelDistanceView.voToWidget(stats.getDistanceStats(), false);
        // The distance summary and refuel-interval views are shown only when the total refuel
        // distance is positive; the hours pair below follows the same rule using the hours stats.
        if (stats.getDistanceStats().getTotalRefuelDistanceUserNumber() > 0.0) {
            mStatsDistanceView.setVisibility(View.VISIBLE);
            mStatsRefuelDistanceView.setVisibility(View.VISIBLE);
        } else {
            mStatsDistanceView.setVisibility(View.GONE);
            mStatsRefuelDistanceView.setVisibility(View.GONE);
        }
        mStatsHoursView.voToWidget(stats.getHoursStats(), true);
        mStatsHourslDistanceView.voToWidget(stats.getHoursStats(), true);
        if (stats.getHoursStats().getTotalRefuelDistanceUserNumber() > 0.0) {
            mStatsHourslDistanceView.setVisibility(View.VISIBLE);
            mStatsHoursView.setVisibility(View.VISIBLE);
        } else {
            mStatsHourslDistanceView.setVisibility(View.GONE);
            mStatsHoursView.setVisibility(View.GONE);
        }

        // Refresh cost widgets
        mStatsCostPerKmView.voToWidget(new CostByDistanceUnitParser(stats, stats.getDistanceStats(), getActivity()));
        mStatsCostPer100KmView.voToWidget(new CostBy100DistanceUnitParser(stats, stats.getDistanceStats(), getActivity()));
        // The per-hour cost view reuses the per-distance-unit parser logic but is given the hours
        // stats object instead of the distance one.
        mStatsCostPerHourView.voToWidget(new CostByHourUnitParser(stats, stats.getHoursStats(), getActivity()));
        mStatsCostView.voToWidget(new GlobalCostParser(stats, getActivity()));
        mStatsCostPerDayView.voToWidget(new CostByDayParser(stats, getActivity()));
        mStatsCostPerMonthView.voToWidget(new CostByMonthParser(stats, getActivity()));
        mStatsCostPerYearView.voToWidget(new CostByYearParser(stats, getActivity()));
        mStatsCounterView.voToWidget(stats);
        manageFuelEfficiency(stats);
        manageFuelPrice(stats);
        manageFuelQuantity(stats);
        manageTripsData(stats);
    }

    /**
     * Writes the filter's from date in SEARCH_DATE_TYPE format, or clears the field when the
     * filter has no from date.
     */
    private void setFromDate() {
        this.mFromDate.setText(GlobalFilter.getInstance().getFromDate() != null ? DateUtils.formatUserDate(GlobalFilter.getInstance().getFromDate(), SEARCH_DATE_TYPE) : null);
    }

    /**
     * Till-date counterpart of setFromDate, with the same clear-on-null behaviour.
     */
    private void setToDate() {
        this.mTillDate.setText(GlobalFilter.getInstance().getTillDate() != null ? DateUtils.formatUserDate(GlobalFilter.getInstance().getTillDate(), SEARCH_DATE_TYPE) : null);
    }

    /**
     * Moves the dialog to the date currently in the field before showing it. When parsing yields
     * null, the calendar stays at today's date.
     */
    private void showDateDialog(final DatePickerDialog datePickerDialog, EditText dateField) {
        Date date = DateUtils.parseUserDate(dateField.getText().toString(), SEARCH_DATE_TYPE);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        datePickerDialog.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Gives the base fragment access to the helper created in onCreate.
     */
    @Override
    protected CarSpinnerHelper getCarSpinnerHelper() {
        return this.mCarSpinnerHelper;
    }

    /**
     * Runs the base filter setup and then re-runs initFilterDate. That call reuses the spinner
     * wrapper but re-fills its entries and reinstalls the listeners and dialogs.
     */
    @Override
    public void initFilters() {
        super.initFilters();
        initFilterDate();
    }

    /**
     * Reloads only for changes to cars, refuels, service records, bills or trips; any other data
     * type is ignored.
     */
    @Override
    public void onChange(final DataChange change) {
        if (DataChangeHelper.hasCarChanged(change) || DataChangeHelper.hasRefuelChanged(change) || DataChangeHelper.hasChanged(DataType.SERVICE_RECORD, change)
                || DataChangeHelper.hasChanged(DataType.BILL, change) || DataChangeHelper.hasChanged(DataType.TRIP, change)) {
            refreshData();
        }
    }

    /**
     * Batch form of onChange with the same five triggers. A single refreshData call covers any
     * number of matching changes in the set.
     */
    @Override
    public void onChanges(Set<DataChange> changes) {
        if (DataChangeHelper.hasCarChanged(changes) || DataChangeHelper.hasRefuelChanged(changes) || DataChangeHelper.hasChanged(DataType.SERVICE_RECORD, changes)
                || DataChangeHelper.hasChanged(DataType.BILL, changes) || DataChangeHelper.hasChanged(DataType.TRIP, changes)) {
            refreshData();
        }
    }

    /**
     * When profiling debug is on, method tracing starts here and stops at the start of
     * onCreateView, so the trace spans the creation steps in between. The car spinner helper must
     * exist before onCreateView calls initWidgets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationUtils.isProfDebug()) {
            Debug.startMethodTracing("global_stats");
        }
        this.mCarSpinnerHelper = new CarSpinnerHelper(getActivity());
    }

    /**
     * The id and params are not used; every call returns a fresh StatsLoader bound to the activity
     * context.
     */
    @Override
    public Loader<MyCarStatsVO> onCreateLoader(int id, Bundle params) {
        return new StatsLoader(getActivity());
    }

    /**
     * Inflates without attaching to the container, then wires the widgets and the date filter in
     * that order, because initFilterDate uses the fields that initWidgets looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        if (ApplicationUtils.isProfDebug()) {
            Debug.stopMethodTracing();
        }
        this.mView = inflater.inflate(R.layout.global_stats, container, false);

        // Load the widgets
        initWidgets();

        // initialize headers and opciones in spinners
        initFilterDate();

        // Return the view
        return mView;
    }

    /**
     * Nothing to release, because the fragment keeps no field pointing to the loaded stats object.
     */
    @Override
    public void onLoaderReset(Loader<MyCarStatsVO> loader) {
        // Do nothing
    }

    /**
     * LoaderManager delivers results on the main thread, so views can be updated directly here.
     */
    @Override
    public void onLoadFinished(Loader<MyCarStatsVO> loader, MyCarStatsVO stats) {
        refreshWidgets(stats);
    }

    /**
     * initLoader reuses an existing loader with this id and reconnects it to this fragment;
     * otherwise it creates one through onCreateLoader.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void refreshData() {
        refreshData(null);
    }

    /**
     * The adapter argument is not used, because the loader opens its own. The work is posted to
     * the UI thread for the LoaderManager calls. Destroying and then initialising forces a new
     * loader and a fresh query instead of reusing the last result. It does nothing while the
     * fragment has no activity.
     */
    @Override
    public void refreshData(MyCarDbAdapter dbAdapter) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getLoaderManager().destroyLoader(LOADER_ID);
                    getLoaderManager().initLoader(LOADER_ID, null, GlobalStatsFragment.this);
                }
            });
        }
    }

    /**
     * Declared static, so it holds no implicit reference to the enclosing fragment while it runs
     * in the background.
     */
    private static class StatsLoader extends AsyncTaskLoader<MyCarStatsVO> {
        public StatsLoader(Context context) {
            super(context);
        }

        /**
         * Results that arrive while the loader is not started are dropped rather than kept. A
         * later start triggers a new load through onStartLoading.
         */
        @Override
        public void deliverResult(MyCarStatsVO data) {
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Opens its own readable adapter and closes it in finally, even if the query throws, so
         * the database is never left open. It logs the elapsed milliseconds at verbose level.
         */
        @Override
        public MyCarStatsVO loadInBackground() {
            long start = System.currentTimeMillis();
            MyCarDbAdapter dbAdapter = new MyCarDbAdapter(getContext());
            MyCarStatsVO result;
            try {
                dbAdapter.openReadable();
                result = GlobalStatsDao.getGlobalStatsByQuery(dbAdapter, new ItemsQuery(true));
            } finally {
                dbAdapter.close();
            }
            Log.v(TAG, "Load global stats in " + (System.currentTimeMillis() - start) + " ms");
            return result;
        }

        /**
         * Always forces a new load on start, since no earlier result is cached for reuse.
         */
        @Override
        protected void onStartLoading() {
            forceLoad();
        }
    }

    /**
     * Shared base for the period and per-unit cost parsers. It adds nothing to GlobalCostParser;
     * subclasses override the getters they change.
     */
    static class AbstractCostByParser extends GlobalCostParser {
        AbstractCostByParser(MyCarStatsVO stats, Context context) {
            super(stats, context);
        }
    }

    /**
     * Maps a StatsStatisticsVO onto DataParser: text getters use the value object's formatters,
     * and numeric getters read its public fields directly. Subclasses supply only the label and
     * unit.
     */
    public abstract static class AbstractStatsParser implements StatsStatisticsView.DataParser {
        public final StatsStatisticsVO stats;
        public final Context context;

        public AbstractStatsParser(StatsStatisticsVO stats, Context context) {
            this.stats = stats;
            this.context = context;
        }

        @Override
        public String getAvg() {
            return stats.getAvg();
        }

        @Override
        public double getAvgNumber() {
            return stats.avg;
        }

        @Override
        public int getCount() {
            return stats.count;
        }

        @Override
        public String getLast() {
            return stats.getLast();
        }

        @Override
        public String getLast3M() {
            // The "last 3 months" slot is filled with the three-month average, both as text and,
            // in getLast3MNumber, as a number.
            return stats.getAvgLast3M();
        }

        @Override
        public double getLast3MNumber() {
            return stats.avgLast3Months;
        }

        @Override
        public double getLastNumber() {
            return stats.last;
        }

        @Override
        public String getMax() {
            return stats.getMax();
        }

        @Override
        public String getMin() {
            return stats.getMin();
        }

        @Override
        public String getTotal() {
            return stats.getTotal();
        }

        @Override
        public double getTotalNumber() {
            return stats.total;
        }

    }

    /**
     * Parser over the distance-based fuel efficiency stats. The label is the fuel type's name, and
     * the unit text is requested with DistanceUnitE.KMS, whereas HoursEfficiencyParser passes
     * HOURS.
     */
    public static class FuelEfficiencyParser extends AbstractStatsParser {
        private final MyCarStatsFuelVO fuelStats;

        public FuelEfficiencyParser(MyCarStatsFuelVO fuelStats, Context context) {
            super(fuelStats.getFuelEfficiency(), context);
            this.fuelStats = fuelStats;
        }

        @Override
        public String getLabel() {
            return context.getString(this.fuelStats.getFuelType().getTextId());
        }

        @Override
        public String getLabelUnit() {
            return this.fuelStats.getFuelType().getFuelEfficiencyUnitText(context, DistanceUnitE.KMS);
        }
    }

    /**
     * Parser over the fuel price stats, labelled by fuel type, with the fuel type's price unit
     * text.
     */
    static class FuelPriceParser extends AbstractStatsParser {
        private final MyCarStatsFuelVO fuelStats;

        FuelPriceParser(MyCarStatsFuelVO fuelStats, Context context) {
            super(fuelStats.getFuelPrice(), context);
            this.fuelStats = fuelStats;
        }

        @Override
        public String getLabel() {
            return context.getString(this.fuelStats.getFuelType().getTextId());
        }

        @Override
        public String getLabelUnit() {
            return this.fuelStats.getFuelType().getFuelPriceUnitText(context);
        }
    }

    /**
     * Parser over the fuel quantity stats; the unit is the fuel type's short quantity unit string.
     */
    static class FuelQuantityParser extends AbstractStatsParser {
        private final MyCarStatsFuelVO fuelStats;

        FuelQuantityParser(MyCarStatsFuelVO fuelStats, Context context) {
            super(fuelStats.getFuelQuantity(), context);
            this.fuelStats = fuelStats;
        }

        @Override
        public String getLabel() {
            return context.getString(this.fuelStats.getFuelType().getTextId());
        }

        @Override
        public String getLabelUnit() {
            return context.getString(this.fuelStats.getFuelType().getQuantityUnitShortTextId());
        }
    }

    /**
     * Parser over the hours-based fuel efficiency stats; it differs from FuelEfficiencyParser only
     * in the stats object and the unit it passes.
     */
    static class HoursEfficiencyParser extends AbstractStatsParser {
        private final MyCarStatsFuelVO fuelStats;

        HoursEfficiencyParser(MyCarStatsFuelVO fuelStats, Context context) {
            super(fuelStats.getHoursEfficiency(), context);
            this.fuelStats = fuelStats;
        }

        @Override
        public String getLabel() {
            return context.getString(this.fuelStats.getFuelType().getTextId());
        }

        @Override
        public String getLabelUnit() {
            return this.fuelStats.getFuelType().getFuelEfficiencyUnitText(context, DistanceUnitE.HOURS);
        }
    }

    /**
     * Per-day cost breakdown. Each getter picks the per-day variant from the stats, and the trip
     * share is computed by the trip stats with the whole stats object passed in.
     */
    static class CostByDayParser extends AbstractCostByParser {
        CostByDayParser(MyCarStatsVO stats, Context context) {
            super(stats, context);
        }

        @Override
        public String getBillCost() {
            return stats.getBillsCostPerDay();
        }

        @Override
        public String getCarInitCost() {
            return stats.getCarInitalCostPerDay();
        }

        @Override
        public String getCarPurchaseCost() {
            return stats.getCarPurchaseCostPerDay();
        }

        @Override
        public String getCarSaleCost() {
            return stats.getCarSaleCostPerDay();
        }

        @Override
        public String getCostLabel() {
            // The label joins the localized cost and day strings with a slash, and getCostUnit
            // does the same with the currency in front of the slash.
            return this.context.getString(R.string.cost) + "/" + this.context.getString(R.string.day);
        }

        @Override
        public String getCostUnit() {
            return this.defaultCurrency + "/" + this.context.getString(R.string.day);
        }

        @Override
        public String getRefuelCost() {
            return stats.getRefuelCostPerDay();
        }

        @Override
        public String getServiceCost() {
            return stats.getServiceCostPerDay();
        }

        @Override
        public String getTotalCost() {
            return stats.getTotalCostPerDay();
        }

        /**
         * The trip stats object is used without a null check here and in the other period and unit
         * parsers.
         */
        @Override
        public String getTripCost() {
            return stats.getTripStats().getTripsCostPerDay(this.stats);
        }
    }

    /**
     * Per-month variant of CostByDayParser; only the getters called and the "month" string differ.
     */
    static class CostByMonthParser extends AbstractCostByParser {
        CostByMonthParser(MyCarStatsVO stats, Context context) {
            super(stats, context);
        }

        @Override
        public String getBillCost() {
            return stats.getBillsCostPerMonth();
        }

        @Override
        public String getCarInitCost() {
            return stats.getCarInitalCostPerMonth();
        }

        @Override
        public String getCarPurchaseCost() {
            return stats.getCarPurchaseCostPerMonth();
        }

        @Override
        public String getCarSaleCost() {
            return stats.getCarSaleCostPerMonth();
        }

        @Override
        public String getCostLabel() {
            return this.context.getString(R.string.cost) + "/" + this.context.getString(R.string.month);
        }

        @Override
        public String getCostUnit() {
            return this.defaultCurrency + "/" + this.context.getString(R.string.month);
        }

        @Override
        public String getRefuelCost() {
            return stats.getRefuelCostPerMonth();
        }

        @Override
        public String getServiceCost() {
            return stats.getServiceCostPerMonth();
        }

        @Override
        public String getTotalCost() {
            return stats.getTotalCostPerMonth();
        }

        @Override
        public String getTripCost() {
            return stats.getTripStats().getTripsCostPerMonth(this.stats);
        }
    }

    /**
     * Per-year variant of CostByDayParser; only the getters called and the "year" string differ.
     */
    static class CostByYearParser extends AbstractCostByParser {
        CostByYearParser(MyCarStatsVO stats, Context context) {
            super(stats, context);
        }

        @Override
        public String getBillCost() {
            return stats.getBillsCostPerYear();
        }

        @Override
        public String getCarInitCost() {
            return stats.getCarInitalCostPerYear();
        }

        @Override
        public String getCarPurchaseCost() {
            return stats.getCarPurchaseCostPerYear();
        }

        @Override
        public String getCarSaleCost() {
            return stats.getCarSaleCostPerYear();
        }

        @Override
        public String getCostLabel() {
            return this.context.getString(R.string.cost) + "/" + this.context.getString(R.string.year);
        }

        @Override
        public String getCostUnit() {
            return this.defaultCurrency + "/" + this.context.getString(R.string.year);
        }

        @Override
        public String getRefuelCost() {
            return stats.getRefuelCostPerYear();
        }

        @Override
        public String getServiceCost() {
            return stats.getServiceCostPerYear();
        }

        @Override
        public String getTotalCost() {
            return stats.getTotalCostPerYear();
        }

        @Override
        public String getTripCost() {
            return stats.getTripStats().getTripsCostPerYear(this.stats);
        }
    }

    /**
     * Cost per 100 distance units, taken from the distance stats object supplied by the caller.
     */
    static class CostBy100DistanceUnitParser extends AbstractCostByParser {
        /**
         * Field initialisers run after the superclass constructor, so prefsHolder from
         * GlobalCostParser is already set here. Any unit other than KMS counts as miles.
         */
        private final boolean isKm = this.prefsHolder.getDistanceUnit().equals(DistanceUnitE.KMS);
        private final MyCarStatsDistanceVO distanceVO;

        CostBy100DistanceUnitParser(MyCarStatsVO stats, MyCarStatsDistanceVO distanceVO, Context context) {
            super(stats, context);
            this.distanceVO = distanceVO;
        }

        @Override
        public String getBillCost() {
            return this.distanceVO.getBillsCostPer100DistanceUnit();
        }

        @Override
        public String getCarInitCost() {
            // The car cost getters are called with true here, while CostByDistanceUnitParser calls
            // the same getters with false.
            return this.distanceVO.getCarInitCostPerDistanceUnit(true);
        }

        @Override
        public String getCarPurchaseCost() {
            return this.distanceVO.getCarPurchaseCostPerDistanceUnit(true);
        }

        @Override
        public String getCarSaleCost() {
            return this.distanceVO.getCarSaleCostPerDistanceUnit(true);
        }

        @Override
        public String getCostLabel() {
            // The localized cost string is followed directly by a suffix picked by isKm; there is
            // no separator, unlike the period parsers.
            return this.context.getString(R.string.cost) + (this.isKm ? this.context.getString(R.string.cost_by_100km) : this.context.getString(R.string.cost_by_100miles));
        }

        @Override
        public String getCostUnit() {
            return this.defaultCurrency + (this.isKm ? this.context.getString(R.string.cost_by_100km) : this.context.getString(R.string.cost_by_100miles));
        }

        @Override
        public String getRefuelCost() {
            return this.distanceVO.getRefuelCostPer100DistanceUnit();
        }

        @Override
        public String getServiceCost() {
            return this.distanceVO.getServicesCostPer100DistanceUnit();
        }

        @Override
        public String getTotalCost() {
            return this.distanceVO.getTotalCostPer100DistanceUnit();
        }

        @Override
        public String getTripCost() {
            return this.stats.getTripStats().getTripCostPer100DistanceUnit(this.stats);
        }
    }

    /**
     * Cost per single distance unit; same structure as the per-100 parser, but it calls the
     * per-unit getters and passes false to the car cost getters.
     */
    static class CostByDistanceUnitParser extends AbstractCostByParser {
        private final boolean isKm = this.prefsHolder.getDistanceUnit().equals(DistanceUnitE.KMS);
        private final MyCarStatsDistanceVO distanceVO;

        public CostByDistanceUnitParser(MyCarStatsVO stats, MyCarStatsDistanceVO distanceVO, Context context) {
            super(stats, context);
            this.distanceVO = distanceVO;
        }

        @Override
        public String getBillCost() {
            return this.distanceVO.getBillsCostPerDistanceUnit();
        }

        @Override
        public String getCarInitCost() {
            return this.distanceVO.getCarInitCostPerDistanceUnit(false);
        }

        @Override
        public String getCarPurchaseCost() {
            return this.distanceVO.getCarPurchaseCostPerDistanceUnit(false);
        }

        @Override
        public String getCarSaleCost() {
            return this.distanceVO.getCarSaleCostPerDistanceUnit(false);
        }

        @Override
        public String getCostLabel() {
            return this.context.getString(R.string.cost) + (this.isKm ? this.context.getString(R.string.cost_by_km) : this.context.getString(R.string.cost_by_mile));
        }

        @Override
        public String getCostUnit() {
            return this.defaultCurrency + (this.isKm ? this.context.getString(R.string.cost_by_km) : this.context.getString(R.string.cost_by_mile));
        }

        @Override
        public String getRefuelCost() {
            return this.distanceVO.getRefuelCostPerDistanceUnit();
        }

        @Override
        public String getServiceCost() {
            return this.distanceVO.getServicesCostPerDistanceUnit();
        }

        @Override
        public String getTotalCost() {
            return this.distanceVO.getTotalCostPerDistanceUnit();
        }

        @Override
        public String getTripCost() {
            return this.stats.getTripStats().getTripCostPerDistanceUnit(this.stats);
        }
    }

    /**
     * Inherits every cost getter from the per-unit distance parser and changes only the label and
     * unit to per-hour. refreshWidgets builds it with the hours stats object, so the same getters
     * return hour-based figures.
     */
    static class CostByHourUnitParser extends CostByDistanceUnitParser {
        CostByHourUnitParser(MyCarStatsVO stats, MyCarStatsDistanceVO distanceVO, Context context) {
            super(stats, distanceVO, context);
        }

        @Override
        public String getCostLabel() {
            return this.context.getString(R.string.cost) + this.context.getString(R.string.cost_by_hour);
        }

        @Override
        public String getCostUnit() {
            return this.defaultCurrency + this.context.getString(R.string.cost_by_hour);
        }
    }

    /**
     * Totals parser and base for the cost parsers. Preferences and the default currency are read
     * once when the object is created, so a parser keeps the values current at the moment
     * refreshWidgets built it.
     */
    static class GlobalCostParser implements StatsCostsView.CostParser {
        final PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();
        final String defaultCurrency = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
        final MyCarStatsVO stats;
        final Context context;

        GlobalCostParser(MyCarStatsVO stats, Context context) {
            this.stats = stats;
            this.context = context;
        }

        @Override
        public String getBillCost() {
            return this.stats.getBillsCostUser();
        }

        @Override
        public String getCarInitCost() {
            return this.stats.getCarInitialCostUser();
        }

        @Override
        public String getCarPurchaseCost() {
            return this.stats.getCarPurchaseCostUser();
        }

        @Override
        public String getCarSaleCost() {
            return this.stats.getCarSaleCostUser();
        }

        @Override
        public String getCostLabel() {
            return this.context.getString(R.string.cost);
        }

        @Override
        public String getCostUnit() {
            return this.defaultCurrency;
        }

        @Override
        public String getRefuelCost() {
            return this.stats.getTotalRefuelsCostUser();
        }

        @Override
        public String getServiceCost() {
            return this.stats.getServicesCostUser();
        }

        @Override
        public String getTotalCost() {
            return this.stats.getTotalCostUser();
        }

        @Override
        public String getTripCost() {
            // The trip total comes from the nested trip stats, unlike the other totals here, which
            // come directly from the stats object.
            return this.stats.getTripStats().getTripsTotalCost();
        }
    }

}
