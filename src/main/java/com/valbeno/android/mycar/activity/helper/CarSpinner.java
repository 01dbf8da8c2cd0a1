/*
 * Fills a Spinner with every car name from the database and calls the Refresheable's refreshData
 * on each item selection. The names are loaded once, in the constructor, because refreshCarList is
 * private and called nowhere else. Later database changes therefore do not reach this spinner.
 */
package com.valbeno.android.mycar.activity.helper;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valbeno.android.mycar.activity.Refresheable;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;

import java.util.ArrayList;
import java.util.List;

public class CarSpinner {

    private Context mCtx;
    private Spinner mCarSpinner;
    private List<String> mCarNames;

    private Refresheable  mRefresheable;

    public CarSpinner(Context ctx, Spinner carSpinner, Refresheable refresheable){
        mCtx = ctx;
        mRefresheable= refresheable;
        mCarSpinner = carSpinner;

        carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mRefresheable.refreshData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }

        });

        refreshCarList();
    }


    /**
     * Reads the names fresh through its own readable adapter, which is closed in finally even if
     * the DAO throws, and needs no instance. The instance method below returns the list cached at
     * construction instead.
     */
    public static List<String> getAllCarNames(Context ctx){

        List<String> result = new ArrayList<String>();

        MyCarDbAdapter db = new MyCarDbAdapter(ctx);

        try {
            db.openReadable();

            result.addAll(CarDao.getAllCarNames(db));
        } finally {
            db.close();
        }

        return result;
    }

    private void refreshCarList() {

        mCarNames = new ArrayList<String>();

        MyCarDbAdapter db = new MyCarDbAdapter(mCtx);

        try {
            db.openReadable();

            mCarNames.addAll(CarDao.getAllCarNames(db));
        } finally {
            db.close();
        }

        ArrayAdapter<String> adapter = MyCarsSpinnerAdapterFactory.createArrayAdapter(mCtx, mCarNames);
        mCarSpinner.setAdapter(adapter);
    }



    public List<String> getAllCarNames() {
        return mCarNames;
    }

    public String getSelectedCarName() {
        // Null when the spinner holds no items, as with an empty car table.
        return (String) mCarSpinner.getSelectedItem();
    }
}
