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

/**
 * Abstract base for list fragments that refresh on preference, global filter and data changes;
 * subclasses supply the car spinner helper, which may be null.
 */
public abstract class MyCarsListFragment extends MyCarsListBasicFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Refresheable, GlobalFilterChangeListener, DataChangeListener {

    // The main database access.
    private MyCarDbAdapter mDbHelper;
    /**
     * Registered with the adapter for the whole fragment lifetime (onCreate to onDestroy); only
     * its forwarding target is set in onResume and cleared in onStop, so changes arriving while
     * stopped are not forwarded.
     */
    private final DataChangeListenerImpl dataListener = new DataChangeListenerImpl();


    @Override
    public DataChangeListener.ListenerPriority getPriority() {
        return DataChangeListener.ListenerPriority.MEDIUM;
    }

    /**
     * Get the car spinner helper for a possible derived class
     *
     * @return The Car spinner helper class.
     */
    protected abstract CarSpinnerHelper getCarSpinnerHelper();

    /**
     * Called on creation of the fragment.
     *
     * @param savedInstanceState Object instance state information.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Will be using the database -- so get the helper script.
        mDbHelper = new MyCarDbAdapter(getActivity());
        // Read-only access; refreshData and getDbHelper reopen it if it was closed.
        mDbHelper.openReadable();

        // Attach a data change listener!!
        MyCarDbAdapter.addDataChangeListener(dataListener);

        PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);
    }

    /**
     * Initialize the list filter.
     */
    public void initFilters() {
        if (null != getCarSpinnerHelper()) {
            getCarSpinnerHelper().setCarFromGlobalFilter();
        }
    }

    /**
     * Called when a user needs to refresh their display.
     */
    @Override
    public void refreshData() {
        // Test to see if the DB helper needs to be opened.
        if (!mDbHelper.isOpen()) {
            mDbHelper.openReadable();
        }
    }

    /**
     * Called on a car change in the global filter.
     *
     * @param carName The name of the car.
     */
    @Override
    public void carChanged(String carName) {
        if (null != getCarSpinnerHelper()) {
            getCarSpinnerHelper().setCarName(carName);
        }
        // Spinner is updated before the refresh so a subclass refresh sees the new car.
        refreshData();
    }

    /**
     * Called on resumption of the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Pairs with removeDataChangeListener in onStop.
        dataListener.setDataChangeListener(this);
    }

    /**
     * Called on a date change in the global filter.
     */
    @Override
    public void onDateChanged() {
        refreshData();
    }

    /**
     * Called on cleanup of the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mDbHelper) {
            mDbHelper.close();
        }

        PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener(this);

        MyCarDbAdapter.removeDataChangeListener(dataListener);

        if (null != getCarSpinnerHelper()) {
            getCarSpinnerHelper().onDestroy();
        }
    }

    /**
     * Return the database helper.
     *
     * @return The database helper (As open).
     */
    public MyCarDbAdapter getDbHelper() {
        // Test to see if the database is open.
        if (!mDbHelper.isOpen()) {
            mDbHelper.openReadable();
        }
        return mDbHelper;
    }

    /**
     * Called on an item type change in the global filter.
     */
    @Override
    public void onItemTypeChanged() {
        refreshData();
    }

    /**
     * Called on a start of the list.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Registered before initFilters so a filter change after the spinner is synced is still
        // delivered; removed in onStop.
        GlobalFilter.getInstance().addGlobalFilterChangeListener(this);
        initFilters();
    }

    /**
     * Called on a stop of the list.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Detach the forwarding target before unregistering from the global filter, mirroring the
        // start and resume order.
        dataListener.removeDataChangeListener();
        GlobalFilter.getInstance().removeGlobalFilterChangeListener(this);
    }

    /**
     * Called when shared preferences change.
     *
     * @param prefs The preference container.
     * @param s     The key of the element that was changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String s) {
        // Keys prefixed with "xx_" don't trigger a refresh.
        if (null != s && !s.startsWith("xx_"))
            refreshData();
    }
}
