/*
 * Shows statistics for the car chosen in one spinner, limited to the date range chosen in a second
 * spinner. refreshData builds an ItemsQuery from those two choices, loads one MyCarStatsVO through
 * GlobalStatsDao and copies its formatted strings into views bound once in onCreate, hiding rows
 * whose value is empty or zero. The fuel efficiency and fuel price sections are rebuilt on each
 * refresh: the rows between their marker views in the table are removed and new rows are inserted
 * for each fuel type. Database and preference callbacks only set mRefreshDataRequired, and
 * onResume performs the reload, which clears the flag again.
 */
package com.valbeno.android.mycar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Debug;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.valbeno.android.mycar.activity.app.MyCarsActivity;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.DefaultMenuOptionsHandler;
import com.valbeno.android.mycar.activity.reminder.RemindersListActivity;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.db.DataChangeListener;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.GlobalStatsDao;
import com.valbeno.android.mycar.locale.MyCarsTheme;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.MyCarStatsFuelVO;
import com.valbeno.android.mycar.model.MyCarStatsVO;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.SpannableMarker;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity showing global statistics.
 * 
 */
public class GlobalStatsActivity extends MyCarsActivity implements Refresheable, DataChangeListener,
    OnSharedPreferenceChangeListener {

  /**
   * Equal to Menu.FIRST, the lowest id Android gives to application menu items and groups.
   */
  public static final int PREFS_ID = Menu.FIRST;

  /**
   * Tag for the verbose log lines written after preferences load and after each refresh with its
   * duration in milliseconds.
   */
  private static final String TAG = "MyCarActivity";

  /**
   * Distance totals; the unit view next to the total gets the preference's distance unit text on
   * each refresh.
   */
  private TextView mTotalDistance;
  private TextView mTotalDistanceUnit;

  /**
   * For each cost-per-distance pair, the Text view gets a per-km or per-mile label chosen from the
   * distance unit preference, and the Value view gets the formatted figure from the stats.
   */
  private TextView mTotalCost;
  private TextView mCostPerTotalDistanceUnitText;
  private TextView mCostPerTotalDistanceUnitValue;
  private TextView mCostPerTotal100DistanceUnitText;
  private TextView mCostPerTotal100DistanceUnitValue;
  private TextView mCostPerRefuelDistanceUnitText;
  private TextView mCostPerRefuelDistanceUnitValue;
  private TextView mCostPerRefuel100DistanceUnitText;
  private TextView mCostPerRefuel100DistanceUnitValue;

  /**
   * Absolute cost and count values, overwritten on every refresh.
   */
  private TextView mRefuelsCost;
  private TextView mServicesCost;
  private TextView mCurrency;
  private TextView mCarsCount;
  private TextView mRefuelCount;
  private TextView mTripDistanceAverage;
  private TextView mTripDistanceMin;
  private TextView mTripDistanceMax;
  private TextView mTripDistanceTotal;
  
  private TextView mCarSaleCost;

  private TextView mCarPurchaseCost;

  private TextView mOtherCost;

  private TextView mDistanceUnit;

  /**
   * Per-period distance values; their "/day", "/month" and "/year" labels below are set once in
   * onCreate because refreshData only writes the values.
   */
  private TextView mTotalRefuelDistanceUserPerDay;
  private TextView mTotalRefuelDistanceUserPerMonth;
  private TextView mTotalRefuelDistanceUserPerYear;
  
  private TextView mTotalRefuelDistanceUserPerDayLabel;
  private TextView mTotalRefuelDistanceUserPerMonthLabel;
  private TextView mTotalRefuelDistanceUserPerYearLabel;

  /**
   * Read once in onCreate; supplies the distance unit, currency, and unit label texts that
   * refreshData uses.
   */
  private PreferencesHolder prefsHolder;

  /**
   * Wraps the car spinner; gives the selected car name for queries and tells onResume whether a
   * reload is needed.
   */
  private CarSpinnerHelper mCarSpinnerHelper;

  /**
   * Total cost per period; labels are fixed in onCreate, values come from the stats on each
   * refresh.
   */
  private TextView mTotalCostPerDayText;
  private TextView mTotalCostPerMonthText;
  private TextView mTotalCostPerYearText;
  
  private TextView mTotalCostPerDayValue;
  private TextView mTotalCostPerMonthValue;
  private TextView mTotalCostPerYearValue;
  
  private TextView mRefuelCostPerDayText;
  private TextView mRefuelCostPerMonthText;
  private TextView mRefuelCostPerYearText;
  
  private TextView mRefuelCostPerDayValue;
  private TextView mRefuelCostPerMonthValue;
  private TextView mRefuelCostPerYearValue;
  
  //Services
  private TableRow mServicesCostPerDayRow;
  private TextView mServicesCostPerDayText;
  private TextView mServicesCostPerDayValue;
  
  /**
   * Services and bills period rows are hidden whenever the matching stats string is empty; their
   * value is written only when the row is shown.
   */
  private TableRow mServicesCostPerMonthRow;
  private TextView mServicesCostPerMonthText;
  private TextView mServicesCostPerMonthValue;
  
  private TableRow mServicesCostPerYearRow;
  private TextView mServicesCostPerYearText;
  private TextView mServicesCostPerYearValue;
  
  //Bills
  private TableRow mBillsCostPerDayRow;
  private TextView mBillsCostPerDayText;
  private TextView mBillsCostPerDayValue;
  
  private TableRow mBillsCostPerMonthRow;
  private TextView mBillsCostPerMonthText;
  private TextView mBillsCostPerMonthValue;
  
  private TableRow mBillsCostPerYearRow;
  private TextView mBillsCostPerYearText;
  private TextView mBillsCostPerYearValue;
  
  /**
   * Date filter spinner; setFilterDate turns its selected position into a date range on the query.
   */
  private Spinner mFilterDate;
  
  /**
   * These per-distance rows are shown or hidden in pairs, the per-unit row together with the
   * per-100-unit row, based on a single number from the stats.
   */
  private TableRow mCostPerServicesDistanceUnitRow;
  private TableRow mCostPerServices100DistanceUnitRow;
  
  private TableRow mCostPerBillsDistanceUnitRow;
  private TableRow mCostPerBills100DistanceUnitRow;
  
  /**
   * Shown only when the purchase amount is positive, or when the sale amount is non-zero.
   */
  private TableRow mCarPurchaseCostRow;
  private TableRow mCarSaleCostRow;
  
  private TableRow mBillsCostRow;
  private TableRow mOtherCostRow;
  
  private TextView mCostPerServicesDistanceUnitText;
  private TextView mCostPerServicesDistanceUnitValue;
  
  private TextView mCostPerServices100DistanceUnitText;
  private TextView mCostPerServices100DistanceUnitValue;
  
  private TextView mCostPerBillsDistanceUnitText;
  private TextView mCostPerBillsDistanceUnitValue;
  
  private TextView mCostPerBills100DistanceUnitText;
  private TextView mCostPerBills100DistanceUnitValue;
  
  private TextView mBillsCost;
  private TextView mBillsCount;

  /**
   * Set by the data and preference callbacks, checked in onResume and cleared at the end of
   * refreshData.
   */
  private boolean mRefreshDataRequired = false;

  /** {@inheritDoc} */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Method tracing covers the whole setup, including view binding and the first refresh, when
    // profiling debug is on; it stops at the end of this method.
    if (ApplicationUtils.isProfDebug()) {
      Debug.startMethodTracing("global_stats");
    }
    // The layout must be set before any findViewById below, otherwise each lookup returns null.
    setContentView(R.layout.mycar_main);

    MyCarTracker.getInstance().trackPageView("/globalStats");

    // Get the persistent preferences
    prefsHolder = PreferencesHelper.getInstance().getHolder();

    // By this point every view lookup can rely on prefsHolder, which refreshData dereferences
    // without a null check.
    Log.v(TAG, "prefs initialized");

    // Every view used by refreshData is bound here once; refreshData never looks these up again.
    mDistanceUnit = (TextView) findViewById(R.id.distance_unit);

    mTotalDistance = (TextView) findViewById(R.id.total_distance);
    mTotalDistanceUnit = (TextView) findViewById(R.id.total_distance_unit);
    mCarsCount = (TextView) findViewById(R.id.cars_count);
    mRefuelCount = (TextView) findViewById(R.id.refuel_count);
    mTripDistanceAverage = (TextView) findViewById(R.id.trip_distance_average);
    mTripDistanceMin = (TextView) findViewById(R.id.trip_distance_min);
    mTripDistanceMax = (TextView) findViewById(R.id.trip_distance_max);
    mTripDistanceTotal = (TextView) findViewById(R.id.trip_distance_total);

    mRefuelsCost = (TextView) findViewById(R.id.refuels_cost);
    mServicesCost = (TextView) findViewById(R.id.services_cost);
    mBillsCost = (TextView) findViewById(R.id.bills_cost);

    mCarPurchaseCost = (TextView) findViewById(R.id.purchase_cost);
    mCarSaleCost = (TextView) findViewById(R.id.sale_cost);
    mOtherCost = (TextView) findViewById(R.id.other_cost);
    
    mTotalCost = (TextView) findViewById(R.id.total_cost);
    
    mCostPerTotalDistanceUnitText = (TextView) findViewById(R.id.cost_per_unit_text);
    mCostPerTotalDistanceUnitValue = (TextView) findViewById(R.id.cost_per_unit_value);
    
    mCostPerTotal100DistanceUnitText = (TextView) findViewById(R.id.cost_per_100_unit_text);
    mCostPerTotal100DistanceUnitValue = (TextView) findViewById(R.id.cost_per_100_unit_value);
    
    mCostPerRefuelDistanceUnitText = (TextView) findViewById(R.id.refuel_cost_per_unit_text);
    mCostPerRefuelDistanceUnitValue = (TextView) findViewById(R.id.refuel_cost_per_unit_value);
    
    mCostPerRefuel100DistanceUnitText = (TextView) findViewById(R.id.refuel_cost_per_100_unit_text);
    mCostPerRefuel100DistanceUnitValue = (TextView) findViewById(R.id.refuel_cost_per_100_unit_value);
    
    mCostPerServicesDistanceUnitText = (TextView) findViewById(R.id.service_cost_per_unit_text);
    mCostPerServicesDistanceUnitValue = (TextView) findViewById(R.id.service_cost_per_unit_value);
    
    mCostPerServices100DistanceUnitText = (TextView) findViewById(R.id.service_cost_per_100_unit_text);
    mCostPerServices100DistanceUnitValue = (TextView) findViewById(R.id.service_cost_per_100_unit_value);
    
    mCostPerBillsDistanceUnitText = (TextView) findViewById(R.id.bill_cost_per_unit_text);
    mCostPerBillsDistanceUnitValue = (TextView) findViewById(R.id.bill_cost_per_unit_value);
    
    mCostPerBills100DistanceUnitText = (TextView) findViewById(R.id.bill_cost_per_100_unit_text);
    mCostPerBills100DistanceUnitValue = (TextView) findViewById(R.id.bill_cost_per_100_unit_value);
    
    mCurrency = (TextView) findViewById(R.id.currency);
    
    mTotalRefuelDistanceUserPerDay = (TextView) findViewById(R.id.refuel_distance_per_day);
    mTotalRefuelDistanceUserPerDayLabel = (TextView) findViewById(R.id.refuel_distance_per_day_label);
    // Each label becomes "/" followed by the localized unit word, for example "/day".
    mTotalRefuelDistanceUserPerDayLabel.setText("/"+getString(R.string.day));
    
    mTotalRefuelDistanceUserPerMonth = (TextView) findViewById(R.id.refuel_distance_per_month);
    mTotalRefuelDistanceUserPerMonthLabel = (TextView) findViewById(R.id.refuel_distance_per_month_label);
    mTotalRefuelDistanceUserPerMonthLabel.setText("/"+getString(R.string.month));
    
    mTotalRefuelDistanceUserPerYear = (TextView) findViewById(R.id.refuel_distance_per_year);
    mTotalRefuelDistanceUserPerYearLabel = (TextView) findViewById(R.id.refuel_distance_per_year_label);
    mTotalRefuelDistanceUserPerYearLabel.setText("/"+getString(R.string.year));
    
    //Total costs
    mTotalCostPerDayValue = (TextView) findViewById(R.id.total_cost_per_day_value);
    // The total, refuel, services and bills cost labels get the same "/day", "/month" and "/year"
    // suffixes as the distance labels above.
    mTotalCostPerDayText = (TextView) findViewById(R.id.total_cost_per_day_label);
    mTotalCostPerDayText.setText("/"+getString(R.string.day));
    
    mRefuelCostPerDayValue = (TextView) findViewById(R.id.refuel_cost_per_day_value);
    mRefuelCostPerDayText = (TextView) findViewById(R.id.refuel_cost_per_day_text);
    mRefuelCostPerDayText.setText("/"+getString(R.string.day));
    
    mServicesCostPerDayValue = (TextView) findViewById(R.id.service_cost_per_day_value);
    mServicesCostPerDayText = (TextView) findViewById(R.id.service_cost_per_day_text);
    mServicesCostPerDayText.setText("/"+getString(R.string.day));
    
    mBillsCostPerDayValue = (TextView) findViewById(R.id.bill_cost_per_day_value);
    mBillsCostPerDayText = (TextView) findViewById(R.id.bill_cost_per_day_text);
    mBillsCostPerDayText.setText("/"+getString(R.string.day));
    
    mTotalCostPerMonthValue = (TextView) findViewById(R.id.total_cost_per_month_value);
    mTotalCostPerMonthText = (TextView) findViewById(R.id.total_cost_per_month_label);
    mTotalCostPerMonthText.setText("/"+getString(R.string.month));
    
    mRefuelCostPerMonthValue = (TextView) findViewById(R.id.refuel_cost_per_month_value);
    mRefuelCostPerMonthText = (TextView) findViewById(R.id.refuel_cost_per_month_text);
    mRefuelCostPerMonthText.setText("/"+getString(R.string.month));
    
    mServicesCostPerMonthValue = (TextView) findViewById(R.id.service_cost_per_month_value);
    mServicesCostPerMonthText = (TextView) findViewById(R.id.service_cost_per_month_text);
    mServicesCostPerMonthText.setText("/"+getString(R.string.month));
    
    mBillsCostPerMonthValue = (TextView) findViewById(R.id.bill_cost_per_month_value);
    mBillsCostPerMonthText = (TextView) findViewById(R.id.bill_cost_per_month_text);
    mBillsCostPerMonthText.setText("/"+getString(R.string.month));
    
    mTotalCostPerYearValue = (TextView) findViewById(R.id.total_cost_per_year_value);
    mTotalCostPerYearText = (TextView) findViewById(R.id.total_cost_per_year_label);
    mTotalCostPerYearText.setText("/"+getString(R.string.year));
    
    mRefuelCostPerYearValue = (TextView) findViewById(R.id.refuel_cost_per_year_value);
    mRefuelCostPerYearText = (TextView) findViewById(R.id.refuel_cost_per_year_text);
    mRefuelCostPerYearText.setText("/"+getString(R.string.year));
    
    mServicesCostPerYearValue = (TextView) findViewById(R.id.service_cost_per_year_value);
    mServicesCostPerYearText = (TextView) findViewById(R.id.service_cost_per_year_text);
    mServicesCostPerYearText.setText("/"+getString(R.string.year));
    
    mBillsCostPerYearValue = (TextView) findViewById(R.id.bill_cost_per_year_value);
    mBillsCostPerYearText = (TextView) findViewById(R.id.bill_cost_per_year_text);
    mBillsCostPerYearText.setText("/"+getString(R.string.year));
    
    //Extras visibles
    mCostPerServicesDistanceUnitRow = (TableRow) findViewById(R.id.service_cost_per_unit_row);
    // Optional rows whose visibility refreshData toggles on each run.
    mCostPerServices100DistanceUnitRow = (TableRow) findViewById(R.id.service_cost_per_100_unit_row);
    mCostPerBillsDistanceUnitRow = (TableRow) findViewById(R.id.bill_cost_per_unit_row);
    mCostPerBills100DistanceUnitRow = (TableRow) findViewById(R.id.bill_cost_per_100_unit_row);
    
    mServicesCostPerDayRow = (TableRow) findViewById(R.id.service_cost_per_day_row);
    mBillsCostPerDayRow = (TableRow) findViewById(R.id.bill_cost_per_day_row);
    
    mServicesCostPerMonthRow = (TableRow) findViewById(R.id.service_cost_per_month_row);
    mBillsCostPerMonthRow = (TableRow) findViewById(R.id.bill_cost_per_month_row);
    
    mServicesCostPerYearRow = (TableRow) findViewById(R.id.service_cost_per_year_row);
    mBillsCostPerYearRow = (TableRow) findViewById(R.id.bill_cost_per_year_row);
    
    mCarPurchaseCostRow = (TableRow) findViewById(R.id.purchase_cost_row);
    mCarSaleCostRow = (TableRow) findViewById(R.id.sale_cost_row);
    
    mBillsCostRow = (TableRow) findViewById(R.id.bills_cost_row);
    mOtherCostRow = (TableRow) findViewById(R.id.other_cost_row);
    
    Spinner carSpinner = (Spinner) findViewById(R.id.car);
    // The activity is passed both as the context and as a callback; onDestroy later removes this
    // helper from MyCarDbAdapter's data change listeners.
    mCarSpinnerHelper = new CarSpinnerHelper(this, carSpinner, this);

    ImageButton button = (ImageButton) findViewById(R.id.insert_refuel_item);
    // Opens the refuel form for the car currently selected in the spinner.
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        createRefuelItem();
      }
    });

    manageRemindersButton();

    // Must run before refreshData, because setFilterDate reads mFilterDate's selected position and
    // would fail on a null spinner.
    initFilterDate();
    
    // The first load happens here, with the spinner's default position 0, which means all dates.
    refreshData();

    // Listeners are registered after the first load and only mark data as stale; onDestroy removes
    // them.
    MyCarDbAdapter.addDataChangeListener(this);
    PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);

    if (ApplicationUtils.isProfDebug()) {
      Debug.stopMethodTracing();
    }
  }
  
  /**
   * The entry order fixes the positions setFilterDate tests: 0 all, 1 current year, 2 last year, 3
   * last 12 months, 4 last 6 months, 5 last 3 months. Reordering this list without changing
   * setFilterDate would apply the wrong range.
   */
  private void initFilterDate() {
    mFilterDate = (Spinner) findViewById(R.id.filterDate);
    
    List<String> filterDates = new ArrayList<String>();
    
    filterDates.add(getText(R.string.all).toString());
    filterDates.add(DateUtils.getCurrentYear());
    filterDates.add(DateUtils.getLastYear());
    filterDates.add(getText(R.string.last12Months).toString());
    filterDates.add(getText(R.string.last6Months).toString());
    filterDates.add(getText(R.string.last3Months).toString());
    
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, filterDates);
    // The closed spinner and its dropdown use the platform's stock item layouts.
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mFilterDate.setAdapter(adapter);
    // A change of selection reloads the stats at once, unlike data changes, which wait for
    // onResume. Spinners usually also report their initial selection after layout, which causes
    // one more refresh.
    mFilterDate.setOnItemSelectedListener(new OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        refreshData();
      }
      // With nothing selected, the current display is kept.
      public void onNothingSelected(AdapterView<?> parent) {
        
      }
    });
    
  }
  
  /**
   * Maps the spinner position to one range setter on the query. Every position outside 1 to 5,
   * including 0 and the no-selection position, falls through to all dates; for example, position 4
   * calls setLast6Months.
   */
  private void setFilterDate(ItemsQuery itemsQuery) {
    if (1==mFilterDate.getSelectedItemPosition()) {
      itemsQuery.setCurrentYear();
    } else if (2==mFilterDate.getSelectedItemPosition()) {
      itemsQuery.setLastYear();
    } else if (3==mFilterDate.getSelectedItemPosition()) {
      itemsQuery.setLast12Months();
    } else if (4==mFilterDate.getSelectedItemPosition()) {
      itemsQuery.setLast6Months();
    } else if (5==mFilterDate.getSelectedItemPosition()) {
      itemsQuery.setLast3Months();
    } else {
      itemsQuery.setAllDates();
    }
     
  }

  /**
   * Wires the reminders button to open RemindersListActivity.
   */
  private void manageRemindersButton() {
    ImageButton imageButton = (ImageButton) findViewById(R.id.viewReminders);

    // The context is held in a final local variable so the anonymous click listener can capture
    // it.
    final Context activity = this;
    
    imageButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Intent i = new Intent(activity, RemindersListActivity.class);
        activity.startActivity(i);
      }
    });

  }

  /**
   * Returning true lets the inflated main menu be shown.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  /**
   * A new handler is built for each selection with this activity passed twice, and its boolean is
   * returned unchanged to tell the framework whether the item was consumed.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    DefaultMenuOptionsHandler handler = new DefaultMenuOptionsHandler(this, this);
    return handler.onOptionsItemSelected(item);
  }

  /**
   * The caller owns dbHelper: it must already be open for reading, and this method neither opens
   * nor closes it. Every part of the screen, including the dynamic fuel rows, is rewritten from
   * one stats object.
   */
  public void refreshData(MyCarDbAdapter dbHelper) {
    long t0 = System.currentTimeMillis();

    // The query combines the selected car name with the date range from the filter spinner.
    ItemsQuery itemsQuery = new ItemsQuery();
    itemsQuery.setCarName(mCarSpinnerHelper.getSelectedCarName());
    
    setFilterDate(itemsQuery);

    // A single DAO call returns all the formatted strings and numbers used below.
    MyCarStatsVO stats = GlobalStatsDao.getGlobalStatsByQuery(dbHelper, itemsQuery);

    mTotalDistance.setText(stats.getTotalDistanceUser());
    
    // The driven distance row is looked up by id on each refresh instead of being cached, and is
    // shown only when the stats use the purchase's initial mileage.
    if (stats.isUsePurchaseInitMileage()) {
      ((TextView) findViewById(R.id.driven_distance_total)).setText(stats.getTotalDrivenDistanceUser());
      ((TableRow) findViewById(R.id.driven_distance_row)).setVisibility(View.VISIBLE);
    } else {
      ((TableRow) findViewById(R.id.driven_distance_row)).setVisibility(View.GONE);
    }
    
    mTotalRefuelDistanceUserPerDay.setText(stats.getTotalRefuelDistanceUserPerDay());
    mTotalRefuelDistanceUserPerMonth.setText(stats.getTotalRefuelDistanceUserPerMonth());
    mTotalRefuelDistanceUserPerYear.setText(stats.getTotalRefuelDistanceUserPerYear());
    
    mTotalCostPerDayValue.setText(stats.getTotalCostPerDay());
    mRefuelCostPerDayValue.setText(stats.getRefuelCostPerDay());
    
    mRefuelCostPerDayValue.setText(stats.getRefuelCostPerDay());
    
    // A row is hidden when StringUtils.isEmpty reports its string empty, and setText runs only in
    // the visible branch, so a hidden row keeps its older text until it is shown again.
    if (StringUtils.isEmpty(stats.getServiceCostPerDay())) {
      mServicesCostPerDayRow.setVisibility(View.GONE);
    } else {
      mServicesCostPerDayRow.setVisibility(View.VISIBLE);
      mServicesCostPerDayValue.setText(stats.getServiceCostPerDay());
    }
    
    if (StringUtils.isEmpty(stats.getBillsCostPerDay())) {
      mBillsCostPerDayRow.setVisibility(View.GONE);
    } else {
      mBillsCostPerDayRow.setVisibility(View.VISIBLE);
      mBillsCostPerDayValue.setText(stats.getBillsCostPerDay());
    }
    
    // Monthly figures follow the same pattern as the daily ones: totals and refuels are always
    // written, while services and bills depend on their strings.
    mTotalCostPerMonthValue.setText(stats.getTotalCostPerMonth());
    mRefuelCostPerMonthValue.setText(stats.getRefuelCostPerMonth());
    
    if (StringUtils.isEmpty(stats.getServiceCostPerMonth())) {
      mServicesCostPerMonthRow.setVisibility(View.GONE);
    } else {
      mServicesCostPerMonthRow.setVisibility(View.VISIBLE);
      mServicesCostPerMonthValue.setText(stats.getServiceCostPerMonth());
    }
    
    if (StringUtils.isEmpty(stats.getBillsCostPerMonth())) {
      mBillsCostPerMonthRow.setVisibility(View.GONE);
    } else {
      mBillsCostPerMonthRow.setVisibility(View.VISIBLE);
      mBillsCostPerMonthValue.setText(stats.getBillsCostPerMonth());
    }
    
    mTotalCostPerYearValue.setText(stats.getTotalCostPerYear());
    mRefuelCostPerYearValue.setText(stats.getRefuelCostPerYear());
    
    if (StringUtils.isEmpty(stats.getServiceCostPerYear())) {
      mServicesCostPerYearRow.setVisibility(View.GONE);
    } else {
      mServicesCostPerYearRow.setVisibility(View.VISIBLE);
      mServicesCostPerYearValue.setText(stats.getServiceCostPerYear());
    }
    
    if (StringUtils.isEmpty(stats.getBillsCostPerYear())) {
      mBillsCostPerYearRow.setVisibility(View.GONE);
    } else {
      mBillsCostPerYearRow.setVisibility(View.VISIBLE);
      mBillsCostPerYearValue.setText(stats.getBillsCostPerYear());
    }
    
    // Counts and cost totals are always written, since they have no row to hide.
    mRefuelCount.setText(stats.getRefuelCount());

    mCarsCount.setText(stats.getCarsCount());

    mRefuelsCost.setText(stats.getRefuelsCostUser());
    mServicesCost.setText(stats.getServicesCostUser());
    
    // Bills and purchase rows need a strictly positive amount. The sale row uses != 0, so a
    // negative sale amount is still shown.
    if (stats.getBillsCostUserNumber() > 0) {
      mBillsCost.setText(stats.getBillsCostUser());
      mBillsCostRow.setVisibility(View.VISIBLE);
    } else {
      mBillsCostRow.setVisibility(View.GONE);
    }

    if (stats.getCarPurchaseCostUserNumber() > 0) {
      mCarPurchaseCost.setText(stats.getCarPurchaseCostUser());
      mCarPurchaseCostRow.setVisibility(View.VISIBLE);
    } else {
      mCarPurchaseCostRow.setVisibility(View.GONE);
    }
    
    if (stats.getCarSaleCostUserNumber() != 0) {
      mCarSaleCost.setText(stats.getCarSaleCostUser());
      mCarSaleCostRow.setVisibility(View.VISIBLE);
    } else {
      mCarSaleCostRow.setVisibility(View.GONE);
    }
    
    // The other cost row, filled from the initial cost, appears only when that cost is positive.
    if (stats.getCarInitialCostUserNumber() > 0) {
      mOtherCost.setText(stats.getCarInitialCostUser());
      mOtherCostRow.setVisibility(View.VISIBLE);
    } else {
      mOtherCostRow.setVisibility(View.GONE);
    }
      mOtherCost.setText(stats.getCarInitialCostUser());

    mTotalCost.setText(stats.getTotalCostUser());

    // Total and refuel cost-per-distance rows have no visibility switch and are always shown.
    mCostPerTotalDistanceUnitValue.setText(stats.getTotalCostPerDistanceUnit());
    mCostPerTotal100DistanceUnitValue.setText(stats.getTotalCostPer100DistanceUnit());

    mCostPerRefuelDistanceUnitValue.setText(stats.getRefuelCostPerDistanceUnit());
    mCostPerRefuel100DistanceUnitValue.setText(stats.getRefuelCostPer100DistanceUnit());
    
    // Only an exact zero hides the services pair; for example, 0.0 hides both rows, while any
    // non-zero value shows both and fills their texts.
    if (stats.getServicesCostPerDistanceUnitUserNumber()==0) {
      mCostPerServicesDistanceUnitRow.setVisibility(View.GONE);
      mCostPerServices100DistanceUnitRow.setVisibility(View.GONE);
    } else {
      mCostPerServicesDistanceUnitRow.setVisibility(View.VISIBLE);
      mCostPerServices100DistanceUnitRow.setVisibility(View.VISIBLE);
      

      mCostPerServicesDistanceUnitValue.setText(stats.getServicesCostPerDistanceUnit());
      mCostPerServices100DistanceUnitValue.setText(stats.getServicesCostPer100DistanceUnit());
      
    }
    
    // Bills per-distance rows follow the same exact-zero rule as services.
    if (stats.getBillsCostPerDistanceUnitUserNumber()==0) {
      mCostPerBillsDistanceUnitRow.setVisibility(View.GONE);
      mCostPerBills100DistanceUnitRow.setVisibility(View.GONE);
    } else {
      mCostPerBillsDistanceUnitRow.setVisibility(View.VISIBLE);
      mCostPerBills100DistanceUnitRow.setVisibility(View.VISIBLE);

      mCostPerBillsDistanceUnitValue.setText(stats.getBillsCostPerDistanceUnit());
      mCostPerBills100DistanceUnitValue.setText(stats.getBillsCostPer100DistanceUnit());
    }
    
    // Only DistanceUnitE.KMS selects the km labels; any other unit value gets the mile labels.
    if (prefsHolder.getDistanceUnit().equals(DistanceUnitE.KMS)) {
      mCostPerTotalDistanceUnitText.setText(getString(R.string.cost_by_km));
      mCostPerTotal100DistanceUnitText.setText(getString(R.string.cost_by_100km));
      mCostPerRefuelDistanceUnitText.setText(getString(R.string.cost_by_km));
      mCostPerRefuel100DistanceUnitText.setText(getString(R.string.cost_by_100km));
      
      mCostPerServicesDistanceUnitText.setText(getString(R.string.cost_by_km));
      mCostPerServices100DistanceUnitText.setText(getString(R.string.cost_by_100km));
      
      mCostPerBillsDistanceUnitText.setText(getString(R.string.cost_by_km));
      mCostPerBills100DistanceUnitText.setText(getString(R.string.cost_by_100km));
          
    } else {
      mCostPerTotalDistanceUnitText.setText(getString(R.string.cost_by_mile));
      mCostPerTotal100DistanceUnitText.setText(getString(R.string.cost_by_100miles));
      mCostPerRefuelDistanceUnitText.setText(getString(R.string.cost_by_mile));
      mCostPerServicesDistanceUnitText.setText(getString(R.string.cost_by_mile));
      mCostPerRefuel100DistanceUnitText.setText(getString(R.string.cost_by_100miles));
      mCostPerServices100DistanceUnitText.setText(getString(R.string.cost_by_100miles));
      
      mCostPerBillsDistanceUnitText.setText(getString(R.string.cost_by_mile));
      mCostPerBills100DistanceUnitText.setText(getString(R.string.cost_by_100miles));
    }

    mCurrency.setText(prefsHolder.getDefaultCurrency());
    
    // Each fuel section runs prepareDynamicViews, which rescans the table for its own markers, so
    // rows the efficiency section adds do not spoil the positions the price section computes next.
    manageFuelEfficiency(stats);
    
    mDistanceUnit.setText(prefsHolder.getDistanceUnitText());
    mTotalDistanceUnit.setText(prefsHolder.getDistanceUnitText());
    
    manageFuelPrice(stats);
    
    mTripDistanceMin.setText(stats.getTripDistanceMin());
    mTripDistanceMax.setText(stats.getTripDistanceMax());
    mTripDistanceAverage.setText(stats.getTripDistanceAverage());
    // The trip total comes from the total refuel distance, not from the total distance shown
    // above.
    mTripDistanceTotal.setText(stats.getTotalRefuelDistanceUser());

    long t1 = System.currentTimeMillis();

    // Logs how long loading and binding took, measured with wall-clock milliseconds.
    Log.v(TAG, "Get global stats in " + (t1 - t0) + " ms");
    // Both refresh paths end here, so a pending change flag is consumed by any refresh, including
    // one started by the spinner.
    mRefreshDataRequired = false;
  }

  /**
   * Inserts three rows for one fuel, starting at rowPosition, and returns the index after the last
   * one. For example, starting at 10 it fills 10, 11 and 12 and returns 13. span3 stays null, so
   * the price values are unstyled.
   */
  private int addFuelPriceStat(TableLayout table, MyCarStatsFuelVO fuelStat, int rowPosition) {
    // One LayoutParams object is shared by all rows inserted for this fuel.
    TableLayout.LayoutParams layoutParamsTableRow = new TableLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

    String text1 = null;
    SpannableMarker span = null;
    String text2 = null;
    String text3 = null;
    SpannableMarker span3 = null;
    
    // The fuel's price label is bolded across its full length, from 0 to text1.length().
    text1 = getString(fuelStat.getFuelType().getFuelPriceTextId());
    span = new SpannableMarker();
    span.what = new StyleSpan(android.graphics.Typeface.BOLD);
    span.start = 0;
    span.end = text1.length();
    text2 = getString(R.string.min);
    text3 = fuelStat.getFuelPriceMin();
    
    // The first row carries the bold fuel label and the minimum price.
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, span,
        text2, text3, span3);

    // The second row's label column shows the price unit text next to the average.
    text1 = prefsHolder.getFuelPriceUnitText();
    text2 = getString(R.string.avg);
    text3 = fuelStat.getFuelPriceAvg();
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, text2,
        text3, span3);

    // A null label leaves the first column of the maximum row blank.
    text1 = null;
    text2 = getString(R.string.max);
    text3 = fuelStat.getFuelPriceMax();
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, text2,
        text3, span3);
    
    return rowPosition;
  }

  
  /**
   * Rebuilds the fuel price block between the price section's two marker views.
   */
  private void manageFuelPrice(MyCarStatsVO stats) {
    TableLayout table = (TableLayout) findViewById(R.id.table);

    List<MyCarStatsFuelVO> fuelStats = stats.getFuelStats();

    // These locals hold the price section's start and end markers, despite their efficiency-style
    // names.
    View fuelEfficiencySeparatorStart = findViewById(R.id.fuel_price_separator_start);
    View fuelEfficiencySeparatorEnd = findViewById(R.id.fuel_price_separator_end);
    
    // Clears the rows left from the previous refresh and returns the index just after the start
    // marker.
    int rowPosition = prepareDynamicViews(table, fuelStats, fuelEfficiencySeparatorStart, fuelEfficiencySeparatorEnd);
    
    int rowsAdded = 0;
    // Only fuels with a positive average price get rows. The separator test uses the list index,
    // not rowsAdded, so a fuel that is not first in the list gets a leading separator even when
    // earlier fuels were skipped; for example, with [A avg 0, B avg 1.4], B's block starts with a
    // separator.
    for (int i = 0; i < fuelStats.size(); i++) {
      MyCarStatsFuelVO fuelStat = fuelStats.get(i);
      if (fuelStat.getFuelPriceAvgUserNumber() > 0) {
        if (i > 0) {
          rowPosition = addSeparator(table, rowPosition);
        }
        
        rowPosition = addFuelPriceStat(table, fuelStat, rowPosition);
        rowsAdded++;
      }
    }

    //Si no hay ninguna fila registrada, mostrar el primer campo
    if (rowsAdded == 0 && !fuelStats.isEmpty()) {
      // The fallback shows the first fuel's values even when its average is not positive. Its
      // returned position is ignored because nothing else is inserted after it.
      addFuelPriceStat(table, fuelStats.get(0), rowPosition);
    }

  }

  /**
   * Inserts five rows for one fuel: minimum, average, maximum, last, and last three months. The
   * last two values are coloured by comparing them with the average.
   */
  private int addFuelEfficiencyStat(TableLayout table, MyCarStatsFuelVO fuelStat, int rowPosition) {
    TableLayout.LayoutParams layoutParamsTableRow = new TableLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

    String text1 = null;
    SpannableMarker span = null;
    String text2 = null;
    String text3 = null;
    SpannableMarker span3 = null;

    // Unlike the price block, the bold label here comes from the fuel type's plain text id.
    text1 = getString(fuelStat.getFuelType().getTextId());
    span = new SpannableMarker();
    span.what = new StyleSpan(android.graphics.Typeface.BOLD);
    span.start = 0;
    span.end = text1.length();
    text2 = getString(R.string.min);
    text3 = fuelStat.getFuelEfficiencyMin();
    
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, span,
        text2, text3, span3);

    text1 = prefsHolder.getFuelEfficiencyUnitText();
    text2 = getString(R.string.avg);
    text3 = fuelStat.getFuelEfficiencyAverage();
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, text2,
        text3, span3);

    text1 = null;
    text2 = getString(R.string.max);
    text3 = fuelStat.getFuelEfficiencyMax();
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, text2,
        text3, span3);
    
    // A null label leaves the first column blank for the "last" row.
    text1 = null;
    text2 = getString(R.string.last);
    text3 = fuelStat.getFuelEfficiencyLast();
    span3 = new SpannableMarker();
    
    // A lower last value gets the positive colour and a higher one the negative colour. For
    // example, with an average of 6.5, a last value of 6.1 is positive and 7.0 is negative, while
    // an equal value leaves what unset.
    if (fuelStat.getFuelEfficiencyLastNumber() < fuelStat.getFuelEfficiencyAverageNumber()) {
      span3.what = new ForegroundColorSpan(MyCarsTheme.getPositiveColor());
    } else if (fuelStat.getFuelEfficiencyLastNumber() > fuelStat.getFuelEfficiencyAverageNumber()) {
      span3.what = new ForegroundColorSpan(MyCarsTheme.getNegativeColor());
    }
    span3.start = 0;
    // text3.length() requires getFuelEfficiencyLast to return a non-null string.
    span3.end = text3.length();
    
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, text2,
        text3, span3);
    
    text1 = null;
    text2 = getString(R.string.last3Months);
    text3 = fuelStat.getFuelEfficiencyLast3Months();
    // A fresh marker is needed because the previous one was already passed to the "last" row.
    span3 = new SpannableMarker();
    
    // The same colouring rule applies to the three-month value, compared against the same average.
    if (fuelStat.getFuelEfficiencyLast3MonthsNumber() < fuelStat.getFuelEfficiencyAverageNumber()) {
      span3.what = new ForegroundColorSpan(MyCarsTheme.getPositiveColor());
    } else if (fuelStat.getFuelEfficiencyLast3MonthsNumber() > fuelStat.getFuelEfficiencyAverageNumber()) {
      span3.what = new ForegroundColorSpan(MyCarsTheme.getNegativeColor());
    }
    span3.start = 0;
    span3.end = text3.length();
    
    rowPosition = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, text2,
        text3, span3);
    
    return rowPosition;
  }

  /**
   * Add row with min max and avg values
   */
  private int addMinMaxAvgRow(TableLayout table, MyCarStatsFuelVO fuelStat, int rowPosition,
      TableLayout.LayoutParams layoutParamsTableRow, String text1, SpannableMarker text1Span,
      String text2, String text3, SpannableMarker text3Span) {
    // Builds one table row of three cells, each with weight 1: a left-aligned label, then a
    // right-aligned caption and a right-aligned value. The row is inserted at rowPosition and the
    // method returns rowPosition + 1.
    TableRow tr = new TableRow(this);
    
    // The paddings are read from dimension resources as pixel sizes each time a row is built.
    int paddingLeft = getResources().getDimensionPixelSize(R.dimen.global_stats_padding_left);
    int paddingTop = getResources().getDimensionPixelSize(R.dimen.global_stats_padding_top);
    int paddingRight = getResources().getDimensionPixelSize(R.dimen.border_right_with_scrollbar_width);
    tr.setLayoutParams(layoutParamsTableRow);
    
    TextView textView1 = new TextView(this);
    // The text is stored as spannable so the marker can style it after setText.
    textView1.setText(text1, BufferType.SPANNABLE);
    
    // A null marker leaves the label plain.
    if (text1Span!=null) {
      SpannableMarker.applyMarkers(textView1, text1Span);
    }
    
    TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT, 1);
    textView1.setPadding(paddingLeft, paddingTop, 0, 0);
    layoutParams1.gravity = Gravity.LEFT;
    textView1.setLayoutParams(layoutParams1);
    tr.addView(textView1);
    
    TextView textViewMin = new TextView(this);
    textViewMin.setText(text2);

    TableRow.LayoutParams layoutParamsMin = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT, 1);
    layoutParamsMin.gravity = Gravity.RIGHT;
    textViewMin.setPadding(paddingLeft, paddingTop, 0, 0);
    textViewMin.setLayoutParams(layoutParamsMin);
    // The caption is kept on one line so the min, avg and max words do not wrap.
    textViewMin.setSingleLine();

    tr.addView(textViewMin);
    
    TextView textView3 = new TextView(this);
    textView3.setSingleLine();
    textView3.setText(text3, BufferType.SPANNABLE);
    if (text3Span!=null) {
      SpannableMarker.applyMarkers(textView3, text3Span);
    }
    
    TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT, 1);
    layoutParams3.gravity = Gravity.RIGHT;
    //Se deja espacio a la derecha por la barra de scroll
    textView3.setPadding(paddingLeft, paddingTop, paddingRight, 0);
    textView3.setLayoutParams(layoutParams3);
    tr.addView(textView3);
    
    // Inserting at an index pushes every later child, including the end marker, one position down,
    // which is why the returned index must be used for the next row.
    table.addView(tr, rowPosition, layoutParamsTableRow);
    rowPosition++;
    return rowPosition;
  }

  /**
   * Add row with min max and avg values
   */
  private int addMinMaxAvgRow(TableLayout table, MyCarStatsFuelVO fuelStat, int rowPosition,
      TableLayout.LayoutParams layoutParamsTableRow, String text1, String text2, String text3,
      SpannableMarker text3Span) {
    // Delegates with a null label marker, for rows whose first column is not bolded.
    int rowPos = addMinMaxAvgRow(table, fuelStat, rowPosition, layoutParamsTableRow, text1, null,
        text2, text3, text3Span);
    return rowPos;
  }

  /**
   * Adds a coloured View directly to the table, not wrapped in a TableRow, and returns the next
   * insertion index.
   */
  private int addSeparator(TableLayout table, int rowPosition) {
    View view = new View(this);
    TableRow.LayoutParams layoutParamsSeparator = new TableRow.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

    // The height is one density-independent pixel, converted to pixels for the device.
    layoutParamsSeparator.height = ConverterUtils.dipToPixels(getApplicationContext(), 1);
    view.setBackgroundColor(getResources().getColor(R.color.stats_separator));
    view.setLayoutParams(layoutParamsSeparator);

    table.addView(view, rowPosition);
    rowPosition++;

    return rowPosition;
  }

  /**
   * Rebuilds the fuel efficiency block using the same steps as manageFuelPrice, filtering fuels on
   * a positive average efficiency.
   */
  private void manageFuelEfficiency(MyCarStatsVO stats) {
    TableLayout table = (TableLayout) findViewById(R.id.table);

    List<MyCarStatsFuelVO> fuelStats = stats.getFuelStats();

    View fuelEffciencySeparatorStart = findViewById(R.id.fuel_efficiency_separator_start);
    View fuelEffciencySeparatorEnd = findViewById(R.id.fuel_efficiency_separator_end);
    
    int rowPosition = prepareDynamicViews(table, fuelStats, fuelEffciencySeparatorStart, fuelEffciencySeparatorEnd);

    int rowsAdded = 0;
    for (int i = 0; i < fuelStats.size(); i++) {
      MyCarStatsFuelVO fuelStat = fuelStats.get(i);
      // For example, with fuels [A 5.9, B 0], only A gets its five rows and no separator is added,
      // because A is at index 0.
      if (fuelStat.getFuelEfficiencyAverageUserNumber() > 0) {
        if (i > 0) {
          rowPosition = addSeparator(table, rowPosition);
        }
        rowPosition = addFuelEfficiencyStat(table, fuelStat, rowPosition);
        rowsAdded++;
      }
    }

    //Si no hay ninguna fila registrada, mostrar el primer campo
    if (rowsAdded == 0 && !fuelStats.isEmpty()) {
      // Falls back to the first fuel's rows when no fuel passed the positive-average filter.
      addFuelEfficiencyStat(table, fuelStats.get(0), rowPosition);
    }
  }

  /**
   * Scans the table's children for the two markers and removes every child strictly between them.
   * It returns the index right after the start marker. For example, with the start marker at 12
   * and the end marker at 20, children 13 to 19 are removed and 13 is returned.
   */
  private int prepareDynamicViews(TableLayout table, List<MyCarStatsFuelVO> fuelStats, View fuelEffciencySeparatorStart, View fuelEfficiencySeparatorEnd) {
    int startRemove = -1;
    int endRemove = -1;
    // The value 8 is returned when fuelStats is null or when the start marker is not found.
    int rowPosition = 8;
    // With a null list nothing is scanned, both bounds stay -1, and the removal below is skipped.
    if (fuelStats != null) {
      for (int i = 0; i < table.getChildCount(); i++) {
        int childId = table.getChildAt(i).getId();
        if (childId == fuelEffciencySeparatorStart.getId()) {
          rowPosition = i + 1;
          startRemove = i + 1;
        } else if (childId == fuelEfficiencySeparatorEnd.getId()) {
          // The scan stops at the end marker, so the count removed is endRemove - startRemove.
          endRemove = i;
          break;
        }
      }
    }

    // Equal bounds mean the section is already empty; for example, a start marker at 12 and an end
    // marker at 13 give 13 and 13, and nothing is removed.
    if (startRemove != endRemove) {
      table.removeViews(startRemove, endRemove - startRemove);
    }
    return rowPosition;
  }

  /**
   * Opens a readable adapter, runs the full refresh with it, and closes it afterwards; it is used
   * by onCreate, the date spinner and onResume.
   */
  public void refreshData() {
    MyCarDbAdapter dbHelper = new MyCarDbAdapter(this);
    dbHelper.openReadable();
    refreshData(dbHelper);
    dbHelper.close();
  }

  private void createRefuelItem() {
    Intent i = new Intent(this, RefuelItemActivity.class);
    // The selected car name is sent under the "name" extra.
    i.putExtra("name", mCarSpinnerHelper.getSelectedCarName());
    startActivity(i);

  }

  @Override
  protected void onResume() {
    super.onResume();

    // Reloads when either the spinner helper or this activity's own flag reports stale data, so
    // changes made while another screen was open are shown on return.
    if (mCarSpinnerHelper.requiresDataRefresh() || mRefreshDataRequired) {
      refreshData();
    }
  }

  @Override
  protected void onDestroy() {
    // MyCarDbAdapter registers listeners through static methods, so both this activity and the
    // spinner helper are removed here to stop change callbacks after destruction.
    super.onDestroy();
    MyCarDbAdapter.removeDataChangeListener(this);
    // The null check covers a destroy call that happens before onCreate has created the helper.
    if (mCarSpinnerHelper != null) {
      MyCarDbAdapter.removeDataChangeListener(mCarSpinnerHelper);
    }
    PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener(this);
  }

  /** {@inheritDoc} */
  public void onChange(DataType dataType) {
    // Only car, refuel, service record and bill changes mark the stats as stale; any other data
    // type is ignored. The reload waits for the next onResume.
    if (DataType.CAR.equals(dataType) || DataType.REFUEL.equals(dataType)
        || DataType.SERVICE_RECORD.equals(dataType) || DataType.BILL.equals(dataType)) {
      mRefreshDataRequired = true;
    }
  }

  /**
   * Any preference key marks the data as stale, for example a distance unit change, which
   * refreshData turns into new labels and unit texts.
   */
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    mRefreshDataRequired = true;
  }

}
