/*
 * Shows the app's main preferences screen from the preferences XML and sets several checkboxes
 * from the values held by PreferencesHelper. It reacts to changes: a new currency rebuilds the
 * fuel price unit list, and locale changes reapply the locale and toggle orientation so the screen
 * redraws. A new dual-fuel efficiency algorithm starts a worker thread that recomputes stored
 * dual-fuel values through RefuelDao behind a modal progress dialog. Resume and pause are reported
 * to ApplicationCloseProbe.
 */
package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.ApplicationCloseProbe;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.preferences.CurrencyListPreferenceWithValue;
import com.valbeno.android.mycar.preferences.PrefsConstants;

public class CarPreferencesActivity extends PreferenceActivity  implements PrefsConstants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reported in onCreate as well as onResume, so the probe sees the screen as active from
		// the moment it is created.
		ApplicationCloseProbe.notifyOnResume();
		
		// Applied before initPrefs inflates the preference XML, so titles and summaries load in
		// the chosen language.
		MyCarsLocale.useLocale(this);
		MyCarTracker.getInstance().trackPageView("/mainPrefs");

		initPrefs();
	}

	private void initPrefs(){
        addPreferencesFromResource(R.xml.preferences);

		// A transparent cache color hint keeps the list from filling with a solid color while it
		// scrolls over the window background.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		
		// In order to update Fuel price measure unit based on currency
		final CurrencyListPreferenceWithValue fuelPriceUnit = (CurrencyListPreferenceWithValue)getPreferenceScreen().findPreference("fuelPriceUnit");
		ListPreference prefsCurrency = (ListPreference)getPreferenceScreen().findPreference("prefsCurrency");
		// The listener receives the currency before it is stored; returning true lets the change
		// be saved, and the fuel price unit entries are rebuilt from that new currency.
		prefsCurrency.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				fuelPriceUnit.rebuildBasedOnCurrency((String)newValue);
				return true;
			}
		});
		
		
		CheckBoxPreference usageStatsPref = (CheckBoxPreference)getPreferenceScreen().findPreference("usage_stats_b");
		// Each checkbox is set from the holder's current value every time the screen is built,
		// instead of relying only on the XML default.
		usageStatsPref.setChecked(PreferencesHelper.getInstance().getHolder().isUsageStatsEnabled());
		
		CheckBoxPreference notificationsPref = (CheckBoxPreference)getPreferenceScreen().findPreference("use_notifications_b");
		notificationsPref.setChecked(PreferencesHelper.getInstance().getHolder().isReminderNotificationsEnabled());

		CheckBoxPreference fuelStationPref = (CheckBoxPreference)getPreferenceScreen().findPreference("use_fuel_station_b");
		fuelStationPref.setChecked(PreferencesHelper.getInstance().getHolder().isFuelStationEnabled());
		
		CheckBoxPreference fuelOctanePref = (CheckBoxPreference)getPreferenceScreen().findPreference("use_fuel_octane_b");
		fuelOctanePref.setChecked(PreferencesHelper.getInstance().getHolder().isFuelSubtypeEnabled());
		
		CheckBoxPreference distanceUnitPerCarPref = (CheckBoxPreference)getPreferenceScreen().findPreference("enable_distance_unit_per_car_b");
		distanceUnitPerCarPref.setChecked(PreferencesHelper.getInstance().getHolder().isDistanceUnitPerCarEnabled());

		// Locale
		ListPreference prefsUseLocale = (ListPreference)getPreferenceScreen().findPreference("custom_locale");
		final Activity activity = this;
		prefsUseLocale.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Orientation is toggled only when the holder reports a custom locale in use;
				// otherwise applying the locale is all that happens.
				MyCarsLocale.useLocale((Activity)activity);
				if (PreferencesHelper.getInstance().getHolder().isCustomLocaleEnabled()){
					//force view refresh to show the dialog in the correct language
					((Activity)activity).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					((Activity)activity).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				return true;
			}			
		});
		CheckBoxPreference customLocalePref = (CheckBoxPreference)getPreferenceScreen().findPreference("use_custom_locale_b");		
		// A click listener rather than a change listener, so the locale is reapplied and the
		// screen redrawn on every tap, whether the box was switched on or off.
		customLocalePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				MyCarsLocale.useLocale((Activity)activity);
				//force view refresh to show the dialog in the correct language
				((Activity)activity).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				((Activity)activity).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				return true;
			} 
		});
		
		ListPreference dualFuelAlgo = (ListPreference)getPreferenceScreen().findPreference("dual_fuel_efficiency_algorithm");
		// Changing the algorithm affects the stored dual-fuel values, so they are recomputed at
		// once on a worker thread.
		dualFuelAlgo.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				CarPreferencesActivity.this.updateFuelEfficiencyDualFuelCars();
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationCloseProbe.notifyOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationCloseProbe.notifyOnPause();
	}

	private void updateFuelEfficiencyDualFuelCars(){
		// Indeterminate and not cancelable by the user; it stays up until the worker thread
		// cancels it.
		Dialog dialog = ProgressDialog.show(this, null, getText(R.string.progress_please_wait), true, false);
		UpdateDualFuelEfficiency backupThread = new UpdateDualFuelEfficiency(this, dialog);
		backupThread.start();
	}
	
	/**
	 * Thread recomputing the fuel efficiency of all dual fuel cars.
	 */
	private static class UpdateDualFuelEfficiency extends Thread{
		private Context context;
		private Dialog dialog;

		UpdateDualFuelEfficiency(Context context, Dialog dialog){
			this.context = context;
			this.dialog = dialog;
		}

		/**
		 * Data-change notifications are switched off for the bulk recompute. They are switched
		 * back on in the finally block, together with closing the adapter and dismissing the
		 * dialog, so a failing computation still leaves the listener enabled and the dialog gone.
		 * The elapsed time is logged only when the computation completes normally.
		 */
		public void run(){
			long t0 = System.currentTimeMillis();
			MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
			MyCarDbAdapter.setDataChangeListenerEnabled(false);
			try{
				dbAdapter.openWriteable();
				RefuelDao.computeAllDualFuelCarsComputedFiels(dbAdapter);
			}finally{
				if (dbAdapter != null)
					dbAdapter.close();
				dialog.cancel();
				MyCarDbAdapter.setDataChangeListenerEnabled(true);
			}
			long t1 = System.currentTimeMillis();
			Log.i("PrefsHolder", "Time to compute all dualfuel refuels:"+(t1-t0)+" ms");
		}
	}

}
