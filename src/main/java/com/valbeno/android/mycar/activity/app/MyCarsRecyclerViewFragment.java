/*
 * Abstract recycler-view fragment base that keeps a readable database adapter and calls
 * refreshData whenever the data, global filter, car selection, preferences or an activity result
 * change. The adapter and the data and preference listeners live from onCreate to onDestroy. The
 * global filter listener is active only from onStart to onStop, and data-change callbacks reach
 * this fragment only from onResume to onStop. Subclasses provide the car spinner helper, which may
 * be null.
 */
package com.valbeno.android.mycar.activity.app;

import android.content.Intent;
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

/**
 * Basic class for every MyCars RecyclerViewFragment
 * Provides data change behaviour
 */
public abstract class MyCarsRecyclerViewFragment extends MyCarsBasicFragment implements GlobalFilterChangeListener,
        Refresheable, SharedPreferences.OnSharedPreferenceChangeListener, DataChangeListener {
    /**
     * Null until onCreate, so getDbHelper and refreshData must not be called before it.
     */
    private MyCarDbAdapter mDbHelper;
    /**
     * Registered with the adapter for the whole fragment lifetime, but it forwards events to this
     * fragment only while the fragment is attached in onResume.
     */
    private final DataChangeListenerImpl dataListener = new DataChangeListenerImpl();

    protected MyCarDbAdapter getDbHelper() {
        // Reopens the adapter if something closed it, so callers always get a readable connection.
        if (!mDbHelper.isOpen())
            mDbHelper.openReadable();
        return mDbHelper;
    }

    public void initFilters() {
        if (getCarSpinnerHelper() != null) {
            getCarSpinnerHelper().setCarFromGlobalFilter();
        }
    }

    @Override
    public ListenerPriority getPriority() {
        return ListenerPriority.MEDIUM;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after every activity result, whatever the request or result code.
        refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new MyCarDbAdapter(getActivity());
        mDbHelper.openReadable();
        MyCarDbAdapter.addDataChangeListener(dataListener);
        PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDbHelper != null) {
            mDbHelper.close();
        }
        PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener(this);
        MyCarDbAdapter.removeDataChangeListener(dataListener);
        if (getCarSpinnerHelper() != null) {
            getCarSpinnerHelper().onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dataListener.setDataChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalFilter.getInstance().addGlobalFilterChangeListener(this);
        // Filter changes made while the fragment was stopped were not delivered, so the spinner is
        // synced from the current global filter here.
        initFilters();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching here means data changes after stopping are not forwarded, and the onStart
        // resync covers them.
        dataListener.removeDataChangeListener();
        GlobalFilter.getInstance().removeGlobalFilterChangeListener(this);
    }

    /*
     * Implements interfaces
     */

    @Override
    public void carChanged(String carName) {
        if (getCarSpinnerHelper() != null) {
            getCarSpinnerHelper().setCarName(carName);
        }
        refreshData();
    }

    @Override
    public void onDateChanged() {
        refreshData();
    }

    @Override
    public void onItemTypeChanged() {
        refreshData();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys starting with xx_ are ignored. A null key, which Android sends when preferences are
        // cleared, is ignored too.
        if (key != null && !key.startsWith("xx_")) {
            refreshData();
        }
    }

    protected abstract CarSpinnerHelper getCarSpinnerHelper();

    @Override
    public void refreshData() {
        // The base refresh only makes sure the adapter is open; every listener callback above ends
        // here.
        if (!mDbHelper.isOpen())
            mDbHelper.openReadable();
    }
}
