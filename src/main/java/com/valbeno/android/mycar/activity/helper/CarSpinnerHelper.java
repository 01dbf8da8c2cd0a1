/*
 * Keeps a list of car names, optionally headed by the localized "all" entry, in step with a
 * wrapped spinner and with the GlobalFilter singleton. The constructor loads the names and
 * registers with MyCarDbAdapter for data changes; any car change reloads the list and reinstalls
 * the adapter, and onDestroy must unregister the listener. setSpinner has to run before
 * getFirstCarName, setCarName or setCarFromGlobalFilter, because they use the spinner without a
 * null check. Once it has run, user selections are written into GlobalFilter. A null selected name
 * stands for "all" or for no selection.
 */
package com.valbeno.android.mycar.activity.helper;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataChangeHelper;
import com.valbeno.android.mycar.db.update.DataChangeListener;
import com.valbeno.android.mycar.model.CarVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CarSpinnerHelper implements TrackerEvents, DataChangeListener {

    private Context mCtx;
    private MyCarsSpinner mCarSpinner;
    private List<String> mCarNames = new ArrayList<String>();

    private boolean  mIncludeAll;


    public CarSpinnerHelper(Context ctx){
        this(ctx, true);
    }

    public CarSpinnerHelper(Context ctx, boolean includeAll){
        mCtx = ctx;
        mIncludeAll = includeAll;
        refreshCarList();

        MyCarDbAdapter.addDataChangeListener(this);
    }

    private void applyCarListToSpinner(){
        final ArrayAdapter<String> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(mCtx, mCarNames);

        if(mCarSpinner != null){
            mCarSpinner.setAdapter(adapter);
        }
    }

    private void carListChanged(){
        refreshCarList();
        applyCarListToSpinner();

        if(mCarSpinner != null){
            mCarSpinner.getSpinner().invalidate();
        }
    }

    /**
     * Linear search for the first equal name; an unknown or null name gives 0, which is the "all"
     * entry when it is included. Example: with [all, A, B], "B" gives 2 and "C" gives 0.
     */
    private int getSelectionIndex(String carName){
        int result = 0;
        int counter = 0;

        for(String name: mCarNames){
            if(name.equals(carName)){
                result = counter;
                break;
            }
            counter ++;
        }

        return result;
    }

    private void refreshCarList() {

        mCarNames = new ArrayList<String>();

        if(mIncludeAll){
            mCarNames.add(mCtx.getString(R.string.drop_down_all));
        }

        MyCarDbAdapter db = new MyCarDbAdapter(mCtx);
        db.openReadable();

        try {
            mCarNames.addAll(CarDao.getAllCarNames(db));

        } finally {
            db.close();
        }
    }



    /**
     * Opens the adapter only if the caller passed it closed, and closes it only in that case, so a
     * connection the caller owns stays open.
     */
    public CarVO getCurrentCarVO(MyCarDbAdapter db) {
        boolean openedHere = db.isOpen();

        try {
            if(!openedHere){
                db.openReadable();
            }

            return CarDao.getCarByName(db, getSelectedCarName());
        } finally {
            if(!openedHere){
                db.close();
            }
        }
    }

    public String getFirstCarName(){
        return (String) mCarSpinner.getSpinner().getItemAtPosition(0);
    }


    @Override
    public ListenerPriority getPriority() {
        return ListenerPriority.HIGH;
    }


    /**
     * Returns 0 when no single car is selected, the same value setCarId treats as "all".
     */
    public long getSelectedCarId(Context ctx) {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx);
        db.openReadable();

        try {
            String selectedCar = getSelectedCarName();
            if(selectedCar == null){
                return 0;
            }

            return CarDao.getCarByName(db, selectedCar).getId();
        } finally {
            db.close();
        }
    }

    public String getSelectedCarName() {
        String result = null;

        if(mCarSpinner != null && mCarSpinner.getSpinner() != null){
            // With item ids equal to positions, as ArrayAdapter gives by default, id 0 is the
            // first row, which is the "all" entry when mIncludeAll is set.
            if(0 == mCarSpinner.getSpinner().getSelectedItemId() && mIncludeAll){
                return null;
            }

            String carName = (String) mCarSpinner.getSpinner().getSelectedItem();

            // A null item or one matching the "all" text is reported as no car.
            if(carName == null
                    || carName.equals(mCtx.getString(R.string.drop_down_all))) {

                result = null;
            } else {
                result = carName;
            }
        }

        return result;
    }

    public MyCarsSpinner getSpinner() {
        return mCarSpinner;
    }


    @Override
    public void onChange(DataChange changedData) {
        // Only changes that touch cars trigger a reload; other data changes are ignored.
        if(DataChangeHelper.hasCarChanged(changedData)){
            carListChanged();
        }
    }

    @Override
    public void onChanges(Set<DataChange> changedData) {
        if(DataChangeHelper.hasCarChanged(changedData)){
            carListChanged();
        }
    }

    public void onDestroy(){
        MyCarDbAdapter.removeDataChangeListener(this);
    }

    public void setCarFromGlobalFilter() {
        GlobalFilter gf = GlobalFilter.getInstance();

        int spinnerPosition = getSelectionIndex(gf.getCarName());

        // Moves and redraws the spinner only when the filter's car is not already selected.
        if(spinnerPosition != mCarSpinner.getSpinner().getSelectedItemPosition()){
            mCarSpinner.getSpinner().setSelection(spinnerPosition);
            mCarSpinner.getSpinner().invalidate();
        }
    }

    public void setCarId(long selectedId, Context ctx){
        MyCarDbAdapter db = new MyCarDbAdapter(ctx);

        try {
            db.openReadable();
            // Id 0 means no specific car, which setCarName maps to index 0; an id with no matching
            // car leaves the selection as it is.
            if(0 == selectedId){
                setCarName(null);
            } else {
                CarVO car = CarDao.getCar(db, selectedId);

                if(car != null) {
                    setCarName(car.getName());
                }
            }
        } finally {
            db.close();
        }
    }

    public void setCarName(String carName){
        int spinnerPosition = getSelectionIndex(carName);

        mCarSpinner.getSpinner().setSelection(spinnerPosition);
    }

    public void setSpinner(Spinner spinner) {
        mCarSpinner = new MyCarsSpinner(spinner);

        mCarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedCar = getSelectedCarName();

                // Every selection goes into the global filter, including the "all" entry, which is
                // written as null.
                GlobalFilter.getInstance().setCarName(selectedCar);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }

        });

        // The adapter must be installed before the filter's car is looked up, since the selection
        // index refers to the list this adapter shows.
        applyCarListToSpinner();

        setCarFromGlobalFilter();
    }
}
