/*
 * Shows the two best and two worst compound refuels (by fuel efficiency) of the car picked in the
 * car spinner, for one fuel type at a time. Creation, resume, the return from the filter screen
 * and notices about changed cars or refuels all lead to refreshData(), which opens a readable
 * database adapter around refreshData(MyCarDbAdapter). That method rebuilds the fuel-type spinner
 * from the fuel types that have refuels for the car, restores the last chosen type, queries the
 * best and worst records and switches between the record views and the empty messages.
 * mLastFuelType keeps the fuel-type choice across these rebuilds, and picking a different type
 * triggers another refresh.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsFragment;
import com.valbeno.android.mycar.activity.filter.FilterActivity;
import com.valbeno.android.mycar.activity.helper.CarSpinnerHelper;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinnerAdapterFactory;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataChangeHelper;
import com.valbeno.android.mycar.model.CompoundRefuel;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.view.RefuelCoumpoundRecordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Show the best and worst performers (fuel efficiency) for a car.
 */
public class BestWorstFragment extends MyCarsFragment {
    /**
     * Tag for the verbose timing log written at the end of each refresh.
     */
    private static final String TAG = "PerformersActivity";

    /** Widget to hold the car to show detail for. */
    private CarSpinnerHelper mCarSpinnerHelper;

    private TextView mBestEmptyData;

    private TextView mWorstEmptyData;

    private RefuelCoumpoundRecordView mBest1;

    private RefuelCoumpoundRecordView mBest2;

    private RefuelCoumpoundRecordView mWorst1;

    private RefuelCoumpoundRecordView mWorst2;

    private MyCarsSpinner mFuelTypeSpinner;

    private View mView;

    /**
     * Maps a fuel-type spinner position to its fuel type. It is cleared and refilled on every
     * refresh with positions 0..n-1 in FuelTypeE.values() order, counting only types that have
     * refuels.
     */
    private SparseArray<FuelTypeE> mFuelTypeByIndex = new SparseArray<FuelTypeE>();

    /**
     * Reverse of mFuelTypeByIndex, used to find the spinner position of mLastFuelType after the
     * adapter is replaced.
     */
    private Map<FuelTypeE, Integer> mIndexByFuelType = new HashMap<FuelTypeE, Integer>();

    private View mFilter;

    /**
     * Fuel type the user last chose. It starts as PETROL and is only changed by the spinner
     * listener.
     */
    private FuelTypeE mLastFuelType = FuelTypeE.PETROL;

    @Override
    protected CarSpinnerHelper getCarSpinnerHelper() {
        return mCarSpinnerHelper;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshData();
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Covers the return from FilterActivity. Neither the request code nor the result code is
        // checked, so any returning result reloads the data with the current filter.
        refreshData();
    }

    /** {@inheritDoc} */
    @Override
    public void onChange(DataChange dataChange) {
        // Only car or refuel changes can alter the records shown, so other data changes are
        // ignored.
        if (DataChangeHelper.hasCarChanged(dataChange) || DataChangeHelper.hasRefuelChanged(dataChange)) {
            refreshData();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onChanges(Set<DataChange> dataChanges) {
        if (DataChangeHelper.hasCarChanged(dataChanges) || DataChangeHelper.hasRefuelChanged(dataChanges)) {
            refreshData();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist before onCreateView, which hands it the car spinner.
        mCarSpinnerHelper = new CarSpinnerHelper(getActivity());

    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.refuel_performers, container, false);

        mBestEmptyData = (TextView) mView.findViewById(R.id.best_empty);
        mWorstEmptyData = (TextView) mView.findViewById(R.id.worst_empty);

        mBest1 = (RefuelCoumpoundRecordView) mView.findViewById(R.id.best1);
        mBest2 = (RefuelCoumpoundRecordView) mView.findViewById(R.id.best2);

        mWorst1 = (RefuelCoumpoundRecordView) mView.findViewById(R.id.worst1);
        mWorst2 = (RefuelCoumpoundRecordView) mView.findViewById(R.id.worst2);

        // The selection of the car
        Spinner carSpinner = (Spinner) mView.findViewById(R.id.best_worst_car_spinner);
        mCarSpinnerHelper.setSpinner(carSpinner);

        mFuelTypeSpinner = new MyCarsSpinner((Spinner) mView.findViewById(R.id.best_worst_fuel_type));

        mFilter = mView.findViewById(R.id.filter);
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FilterActivity.class);
                // Request code 2 is not checked on return; onActivityResult refreshes for any
                // result.
                startActivityForResult(i, 2);
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();
    }

    /** {@inheritDoc} */
    @Override
    public void refreshData() {
        Activity activity = getActivity();

        // When the fragment is not attached there is no context for the database, so the refresh
        // is skipped.
        if (activity != null) {
            MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(getActivity());
            try {
                myCarDbAdapter.openReadable();
                refreshData(myCarDbAdapter);
            } finally {
                // Closed in finally so the database is released even if a query throws.
                myCarDbAdapter.close();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void refreshData(MyCarDbAdapter myCarDbAdapter) {

        long timeTrack = System.currentTimeMillis();

        // Get the data from the database
        long carId = CarDao.getCarIdByName(myCarDbAdapter, this.mCarSpinnerHelper.getSelectedCarName());

        // The set of fuel types with refuels can change between refreshes, so both maps are
        // rebuilt from scratch.
        mFuelTypeByIndex.clear();
        mIndexByFuelType.clear();
        int index = 0;
        List<String> fuelTypes = new ArrayList<String>();
        for (FuelTypeE fuelType : FuelTypeE.values()) {
            // For example, if PETROL has no refuels for this car but the next type in values() has
            // some, that next type gets position 0.
            boolean hasRefuels = RefuelDao.getRefuelCount(myCarDbAdapter, fuelType, mCarSpinnerHelper.getSelectedCarName()) > 0;

            if (hasRefuels) {
                fuelTypes.add(getString(fuelType.getTextId()));
                mFuelTypeByIndex.put(index, fuelType);
                mIndexByFuelType.put(fuelType, index);
                index++;
            }
        }

        ArrayAdapter<String> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(getActivity(), fuelTypes);

        // Replacing the adapter resets the selection, so it is restored from mLastFuelType, but
        // only if that type still has refuels for the selected car.
        mFuelTypeSpinner.setAdapter(adapter);
        if (mIndexByFuelType.get(mLastFuelType) != null) {
            mFuelTypeSpinner.setSelection(mIndexByFuelType.get(mLastFuelType));
        }

        // With no fuel types the spinner has no valid position and this lookup gives null. In that
        // case the queries below are skipped.
        FuelTypeE selectedFuelType = mFuelTypeByIndex.get(mFuelTypeSpinner.getSelectedItemPosition());

        // The spinner can report a selection after this listener is set, including the restored
        // one. Refreshing only when the type differs from mLastFuelType stops that report from
        // looping. Example: mLastFuelType is PETROL but only another type has refuels; position 0
        // shows that type, the callback stores it and refreshes once, and the next callback
        // matches and stops.
        mFuelTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FuelTypeE fuelType = mFuelTypeByIndex.get(mFuelTypeSpinner.getSelectedItemPosition());
                if (mLastFuelType != null && !mLastFuelType.equals(fuelType)) {
                    mLastFuelType = fuelType;
                    refreshData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The fuel-type choice is hidden when the car has no refuels at all.
        if (fuelTypes.isEmpty()) {
            mFuelTypeSpinner.setVisibility(View.GONE);
        } else {
            mFuelTypeSpinner.setVisibility(View.VISIBLE);
        }

        List<CompoundRefuel> best = null;
        List<CompoundRefuel> worst = null;

        if (mFuelTypeByIndex.size() > 0) {
            // A limit of 2 matches the two record views on each side.
            best = RefuelDao.getBestCompoundRefuels(myCarDbAdapter, carId, 2, selectedFuelType);
            worst = RefuelDao.getWorstCompoundRefuels(myCarDbAdapter, carId, 2, selectedFuelType);
        }

        // If either list is missing or empty, both the best and the worst sections switch to their
        // empty messages together.
        if (best == null || best.isEmpty() || worst == null || worst.isEmpty()) {
            mBestEmptyData.setVisibility(View.VISIBLE);
            mBest1.setVisibility(View.GONE);
            mBest2.setVisibility(View.GONE);

            mWorstEmptyData.setVisibility(View.VISIBLE);
            mWorst1.setVisibility(View.GONE);
            mWorst2.setVisibility(View.GONE);
        } else {
            mBest1.setVisibility(View.VISIBLE);
            mWorst1.setVisibility(View.VISIBLE);

            mBestEmptyData.setVisibility(View.GONE);
            mBest1.setRefuelRank("1. ");
            mBest1.setRefuel(best.get(0), getActivity());
            // The second slot is shown only when a second record came back, and it is hidden
            // otherwise so stale content from an earlier refresh does not remain.
            if (best.size() > 1) {
                mBest2.setRefuelRank("2. ");
                mBest2.setRefuel(best.get(1), getActivity());
                mBest2.setVisibility(View.VISIBLE);
            } else {
                mBest2.setVisibility(View.GONE);
            }

            mWorstEmptyData.setVisibility(View.GONE);
            mWorst1.setRefuelRank("1. ");
            mWorst1.setRefuel(worst.get(0), getActivity());
            if (worst.size() > 1) {
                mWorst2.setRefuelRank("2. ");
                mWorst2.setRefuel(worst.get(1), getActivity());
                mWorst2.setVisibility(View.VISIBLE);
            } else {
                mWorst2.setVisibility(View.GONE);
            }
        }

        // Elapsed time of the whole reload, including the spinner rebuild and both queries.
        timeTrack = System.currentTimeMillis() - timeTrack;
        Log.v(TAG, "Time to load best/worst records: " + timeTrack + " ms");
    }
}
