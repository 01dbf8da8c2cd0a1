/*
 * Fragment base that reloads on global filter, preference or database changes. It registers the
 * fragment itself directly with all three sources, from onStart to onStop, so nothing is delivered
 * while it is stopped. initFilters on each start syncs the car spinner with GlobalFilter. Both
 * refreshData variants do nothing here, and subclasses override the ones they use.
 */
package com.valbeno.android.mycar.activity.app;

import android.content.SharedPreferences;

import com.valbeno.android.mycar.activity.Refresheable;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.activity.helper.GlobalFilterChangeListener;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.DataChangeListener;

public abstract class MyCarsFragment extends MyCarsBasicFragment
		implements GlobalFilterChangeListener,
			DataChangeListener,
				Refresheable, SharedPreferences.OnSharedPreferenceChangeListener {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.helper.GlobalFilterChangeListener#carChanged(java.lang.String)
	 */
	@Override
	public void carChanged(String name) {
		// The spinner is switched to the new car before the data is reloaded.
		if (getCarSpinnerHelper() != null) {
			getCarSpinnerHelper().setCarName( name );
		}
		refreshData();
	}
	
	protected abstract CarSpinnerHelper getCarSpinnerHelper();
	
	@Override
	public ListenerPriority getPriority() {
		return ListenerPriority.MEDIUM;
	}
	
	/**
	 * Try to consume possible initialization filters. For instance: 
	 * Carspinner filtering
	 */
	public void initFilters() {
		if (getCarSpinnerHelper() != null) {
			getCarSpinnerHelper().setCarFromGlobalFilter();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.helper.GlobalFilterChangeListener#onDateChanged()
	 */
	@Override
	public void onDateChanged() {
		this.refreshData();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the spinner helper is released here, because onStop has already removed all three
		// listeners.
		if (getCarSpinnerHelper() != null) {
			getCarSpinnerHelper().onDestroy();
		}
	}

	@Override
	public void onItemTypeChanged() {
		this.refreshData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// A null key or a key with the xx_ prefix is skipped, so those preference writes never
		// cause a reload.
		if ( key != null && !key.startsWith( "xx_" ) ) {
			refreshData();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// Each add here has a matching remove in onStop. Keep the two lists in step, or a stopped
		// fragment stays registered with the static adapter and the singletons.
		MyCarDbAdapter.addDataChangeListener( this );
		GlobalFilter.getInstance().addGlobalFilterChangeListener( this );
		PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener( this );
		
		initFilters();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		MyCarDbAdapter.removeDataChangeListener( this );
		GlobalFilter.getInstance().removeGlobalFilterChangeListener( this );
		PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener( this );
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.Refresheable#refreshData()
	 */
	@Override
	public void refreshData() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.Refresheable#refreshData(com.valbeno.android.mycar.db.MyCarDbAdapter)
	 */
	@Override
	public void refreshData(MyCarDbAdapter myCarDbAdapter) {
	}
	
}
