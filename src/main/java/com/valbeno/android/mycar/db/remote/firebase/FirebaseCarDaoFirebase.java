/*
 * Syncs remote car entries into the local database through one lazily created instance.
 * manageRemoteUpdate builds a CarVO from the snapshot and skips cars without a name. Otherwise it
 * creates the local car when no row has its remote key, or updates it when the last-modified
 * values differ. deleteByCar is overridden to do nothing.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.InitMileageLowerThanFirstRefuelException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.database.DataSnapshot;

class FirebaseCarDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseRemoteCarDao";


    private static FirebaseCarDaoFirebase instance;

    public static synchronized FirebaseCarDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseCarDaoFirebase();
        }
        return instance;
    }

    /**
     * Overridden as a no-op, so calling deleteByCar on this DAO removes nothing.
     */
    @Override
    public void deleteByCar(FirebaseDb firebaseDb, final String carName) {
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.CAR;
    }

    @Override
    protected long manageRemoteUpdate(final DataSnapshot dataSnapshot) {

        final Context applicationContext = MyCarsApplication.getAppContext();
        final CarVO carVO = CarVO.from(dataSnapshot);
        carVO.setRemoteKey(dataSnapshot.getKey());

        // a car without name is ignored
        if (StringUtils.isEmpty(carVO.getName())) {
            // Returns before any adapter is opened. The base class still records this
            // last-modified value as the sync mark, even though nothing was written locally.
            return carVO.getLastModified();
        }
        final MyCarDbAdapter dbAdapter = new MyCarDbAdapter(applicationContext);
        try {
            dbAdapter.openReadable();

            final long lastModified = getLastModifiedByRemoteKey(dbAdapter, dataSnapshot);
            final long firebaseId = getIdByRemoteKey(dbAdapter, dataSnapshot);
            // An id of 0 means no local car carries this remote key, so the car is created.
            if (0 == firebaseId) {
                CarDao.createCar(dbAdapter, carVO, false);
                Log.d(TAG, "car created: " + dataSnapshot.getValue());
            } else if (lastModified != carVO.getLastModified()) {
                // The local id is copied in so that updateCar targets the existing row. This runs
                // only when the timestamps differ.
                carVO.setId(firebaseId);
                try {
                    CarDao.updateCar(dbAdapter, carVO, false);
                    Log.d(TAG, "car updated: " + dataSnapshot.getValue());
                } catch (InitMileageLowerThanFirstRefuelException e) {
                    // The mileage exception is logged with its message only. The update is
                    // abandoned, and the remote last-modified value is still returned.
                    Log.e(TAG, "car update failed: " + e.getMessage());
                }
            }
        } finally {
            dbAdapter.close();
        }
        return carVO.getLastModified();
    }
}
