/*
 * Shows the two best and two worst compound refuels of the car chosen in a shared car spinner,
 * filtered by a fuel type picked in a second spinner that lists only types with at least one
 * refuel for that car. refreshData opens a readable adapter, rebuilds the fuel-type spinner and
 * its two index maps, queries the best and worst lists, and toggles the rank rows and empty-data
 * labels. CAR or REFUEL data changes and any preference change only set a stale flag, and onResume
 * reloads when that flag or the car spinner helper asks for it. Listeners added in onCreate are
 * removed in onDestroy.
 */
package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.DefaultMenuOptionsHandler;
import com.valbeno.android.mycar.activity.reminder.RemindersListActivity;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.DataChangeListener;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.CompoundRefuel;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.view.RefuelCoumpoundRecordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestWorstActivity extends Activity implements Refresheable, DataChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "PerformersActivity";
	/** True if the refresh process is required */
	private boolean mRefreshDataRequired = false;

	private TextView mBestEmptyData;
	private TextView mWorstEmptyData;
	private RefuelCoumpoundRecordView mBest1;
	private RefuelCoumpoundRecordView mBest2;
	private RefuelCoumpoundRecordView mWorst1;
	private RefuelCoumpoundRecordView mWorst2;
	private Spinner mFuelTypeSpinner;
	private CarSpinnerHelper mCarSpinnerHelper;
	/**
	 * Maps a fuel-type spinner position to its fuel type. It is rebuilt on each refresh together
	 * with the inverse map below, so the two always agree. For example, if the car has refuels
	 * only for the second and fourth enum constants, those map to positions 0 and 1.
	 */
	private Map<Integer, FuelTypeE> mFuelTypeByIndex = new HashMap<Integer, FuelTypeE>();
	private Map<FuelTypeE, Integer> mIndexByFuelType = new HashMap<FuelTypeE, Integer>();
	/**
	 * The fuel type last chosen by the user. It is restored as the spinner selection after each
	 * refresh while that type still has refuels, and it starts as PETROL.
	 */
	private FuelTypeE mLastFuelType = FuelTypeE.PETROL;

	/**
	 * Creates the initial structures and load data
	 * 
	 * @param savedInstanceState
	 *            the stored information from a previous execution
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the locale loaded from preferences
		MyCarsLocale.useLocale(this);
		// Loads the layout
		setContentView(R.layout.refuel_performers);
		MyCarTracker.getInstance().trackPageView("/bestWorst");
		
		mBestEmptyData = (TextView)findViewById(R.id.best_empty);
		mWorstEmptyData = (TextView)findViewById(R.id.worst_empty);
		mBest1 = (RefuelCoumpoundRecordView)findViewById(R.id.best1);
		mBest2 = (RefuelCoumpoundRecordView)findViewById(R.id.best2);
		mWorst1 = (RefuelCoumpoundRecordView)findViewById(R.id.worst1);
		mWorst2 = (RefuelCoumpoundRecordView)findViewById(R.id.worst2);
		Spinner carSpinner = (Spinner)findViewById(R.id.car);
		mCarSpinnerHelper = new CarSpinnerHelper(this, carSpinner, this);
		mFuelTypeSpinner = (Spinner)findViewById(R.id.fuelType);

		// Must run after the car spinner helper is built, because the load reads the selected car
		// name from it.
		refreshData();

		MyCarDbAdapter.addDataChangeListener(this);
		PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);
		manageRemindersButton();
	}
	
	private void manageRemindersButton() {
		ImageButton button = (ImageButton)findViewById(R.id.viewReminders);
		final Activity activity = this;
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RemindersListActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Unregister listeners
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyCarDbAdapter.removeDataChangeListener(this);
		if (mCarSpinnerHelper != null) {
			MyCarDbAdapter.removeDataChangeListener(mCarSpinnerHelper);
		}
		PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called when an activity is resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Reloads only when something marked the data stale, so resuming without changes runs no
		// queries.
		if (mCarSpinnerHelper.requiresDataRefresh() || mRefreshDataRequired) {
			refreshData();
		}
	}

	/**
	 * This method is called during the refresh process when data must be loaded
	 * from the DB. It loads the best and worst refuels of the selected car
	 */
	@Override
	public void refreshData() {
		// The no-argument form owns its adapter: it opens a readable one, delegates the load, then
		// closes it.
		final MyCarDbAdapter mDbHelper = new MyCarDbAdapter(this);
		mDbHelper.openReadable();
		refreshData(mDbHelper);
		mDbHelper.close();
	}

	@Override
	public void refreshData(final MyCarDbAdapter mDbHelper) {
		long t0 = System.currentTimeMillis();
		// Gets the id of the selected car
		long carId = CarDao.getCarIdByName(mDbHelper, mCarSpinnerHelper.getSelectedCarName());

		mFuelTypeByIndex.clear();
		mIndexByFuelType.clear();
		int indexFT = 0;
		List<String> fuelTypes = new ArrayList<String>();
		for (FuelTypeE fuelTypeE : FuelTypeE.values()) {
			// Despite its name, this flag is true when the car has at least one refuel of this
			// type, and only such types get a spinner entry.
			boolean emptyType = RefuelDao.getRefuelCount(mDbHelper, fuelTypeE, mCarSpinnerHelper.getSelectedCarName()) > 0;
			if (emptyType) {
				fuelTypes.add(getString(fuelTypeE.getTextId()));
				mFuelTypeByIndex.put(indexFT, fuelTypeE);
				// The post-increment gives positions 0..n-1 in enum order and keeps both maps on
				// the same index.
				mIndexByFuelType.put(fuelTypeE, indexFT++);
			}
		}
		
		// Fills the fuel type spinner with the fuel types that have refuels
		ArrayAdapter<String> fuelTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fuelTypes);
		fuelTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFuelTypeSpinner.setAdapter(fuelTypeAdapter);
		// Restores the previous choice. If that type no longer has refuels, the spinner keeps the
		// position the new adapter gives it.
		if (mIndexByFuelType.get(mLastFuelType) != null) {
			mFuelTypeSpinner.setSelection(mIndexByFuelType.get(mLastFuelType));
		}
		// When the list is empty there is no valid position, so the lookup yields null; the
		// emptiness check before the queries keeps that null away from them.
		FuelTypeE newFuelType = mFuelTypeByIndex.get(mFuelTypeSpinner.getSelectedItemPosition());
	    mFuelTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				FuelTypeE fuelTypeE = mFuelTypeByIndex.get(mFuelTypeSpinner.getSelectedItemPosition());
				// Reloads only when the type actually changes, so a selection callback that
				// reports the type already loaded does not start another refresh.
				if (mLastFuelType != null && !mLastFuelType.equals(fuelTypeE)) {
					mLastFuelType = fuelTypeE;
					// Goes through the no-argument form, so the reload opens its own adapter.
					refreshData();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Hides the fuel-type picker when the car has no refuels of any type.
		if (fuelTypes.isEmpty()) {
			mFuelTypeSpinner.setVisibility(View.GONE);
		} else {
			mFuelTypeSpinner.setVisibility(View.VISIBLE);
		}

		List<CompoundRefuel> bestList = null;
		List<CompoundRefuel> worstList = null;
		if (!mFuelTypeByIndex.isEmpty()) {
			// Passes 2 as the count, matching the two rank rows shown on each side.
			bestList = RefuelDao.getBestCompoundRefuels(mDbHelper, carId, 2, newFuelType);
			worstList = RefuelDao.getWorstCompoundRefuels(mDbHelper, carId, 2, newFuelType);
		}
		// Both lists must be non-empty to fill the rows. Otherwise both sides show their
		// empty-data labels.
		if (bestList != null && !bestList.isEmpty() && worstList != null && !worstList.isEmpty()) {
			mBest1.setVisibility(View.VISIBLE);
			mWorst1.setVisibility(View.VISIBLE);
			mBestEmptyData.setVisibility(View.GONE);
			mBest1.setRefuelRank("1. ");
			mBest1.setRefuel(bestList.get(0));
			// The second row is shown only when a second result exists. A list of size 1 hides the
			// best-2 row.
			if (bestList.size() > 1) {
				mBest2.setRefuelRank("2. ");
				mBest2.setRefuel(bestList.get(1));
				mBest2.setVisibility(View.VISIBLE);
			} else {
				mBest2.setVisibility(View.GONE);
			}

			mWorstEmptyData.setVisibility(View.GONE);
			mWorst1.setRefuelRank("1. ");
			mWorst1.setRefuel(worstList.get(0));
			if (worstList.size() > 1) {
				mWorst2.setRefuelRank("2. ");
				mWorst2.setRefuel(worstList.get(1));
				mWorst2.setVisibility(View.VISIBLE);
			} else {
				mWorst2.setVisibility(View.GONE);
			}
		} else {
			// Not enough refuel to compare the performance
			mBestEmptyData.setVisibility(View.VISIBLE);
			mBest1.setVisibility(View.GONE);
			mBest2.setVisibility(View.GONE);
			mWorstEmptyData.setVisibility(View.VISIBLE);
			mWorst1.setVisibility(View.GONE);
			mWorst2.setVisibility(View.GONE);
		}
		long t1 = System.currentTimeMillis();
		Log.v(TAG, "Time to load best/worst records: " + (t1 - t0) + " ms");
		// Clears the stale flag so the next onResume does not load the same data again.
		mRefreshDataRequired = false;
	}

	/**
	 * Creates the options menu
	 * 
	 * @return always true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * This method is called when the user selects an option menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Delegates every menu choice to the shared handler, passing this activity for both
		// constructor arguments.
		DefaultMenuOptionsHandler defaultMenuOptionsHandler = new DefaultMenuOptionsHandler(this, this);
		return defaultMenuOptionsHandler.onOptionsItemSelected(item);
	}

	@Override
	public void onChange(DataType dataType) {
		// Only car and refuel changes make the best/worst data stale. Other data types are
		// ignored.
		if (DataChangeListener.DataType.CAR.equals(dataType) || DataType.REFUEL.equals(dataType)) {
			mRefreshDataRequired  = true;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any preference key marks the data stale for the next resume.
		mRefreshDataRequired  = true;
	}

}
