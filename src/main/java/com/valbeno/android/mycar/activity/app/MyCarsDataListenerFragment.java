/*
 * Fragment base that reloads its data when the global filter, a preference or the database
 * changes. Database changes arrive through a DataChangeListenerImpl that stays registered with
 * MyCarDbAdapter from onCreate to onDestroy. The fragment is set on that wrapper only between
 * onResume and onStop. Preference listening also spans onCreate to onDestroy, while filter
 * listening spans onStart to onStop. refreshData does nothing here and is meant to be overridden.
 */
package com.valbeno.android.mycar.activity.app;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.valbeno.android.mycar.activity.Refresheable;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.activity.helper.GlobalFilterChangeListener;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.DataChangeListener;
import com.valbeno.android.mycar.db.update.DataChangeListenerImpl;

public abstract class MyCarsDataListenerFragment extends MyCarsBasicFragment
		implements GlobalFilterChangeListener,
				Refresheable, SharedPreferences.OnSharedPreferenceChangeListener, DataChangeListener  {

	/**
	 * The wrapper is registered once per instance. The fragment is attached to it in onResume and
	 * detached in onStop.
	 */
	private final DataChangeListenerImpl dataListener = new DataChangeListenerImpl();
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.helper.GlobalFilterChangeListener#carChanged(java.lang.String)
	 */
	@Override
	public void carChanged(String name) {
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
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each registration here has a matching removal in onDestroy. Keep the two in step, or the
		// static adapter and the preferences singleton keep a reference to a destroyed fragment.
		MyCarDbAdapter.addDataChangeListener( dataListener );
		PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener( this );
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
		PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener( this );
		MyCarDbAdapter.removeDataChangeListener( dataListener );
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
	 * @see androidx.fragment.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Attaches this fragment to the wrapper. onStop detaches it again, even though the wrapper
		// itself stays registered.
		dataListener.setDataChangeListener( this );
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Null keys and keys starting with xx_ are ignored. For example, a change to xx_anything
		// causes no reload, while a change to any other key does.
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
		
		// Filter listening starts here. initFilters then applies the current car to the spinner,
		// covering changes made while the fragment was stopped.
		GlobalFilter.getInstance().addGlobalFilterChangeListener( this );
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
		
		dataListener.removeDataChangeListener();
		GlobalFilter.getInstance().removeGlobalFilterChangeListener( this );
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valbeno.android.mycar.activity.Refresheable#refreshData()
	 */
	public void refreshData() {
	}
	
}
