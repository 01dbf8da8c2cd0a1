/*
 * Applies Firestore car changes locally through CarDao. An update that CarDao rejects because the
 * initial mileage is lower than the first refuel is logged rather than thrown. The two by-car and
 * by-event-code delete entry points are overridden to do nothing, so calls for the CAR type
 * through them have no effect.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import android.util.Log;

import com.valbeno.android.mycar.activity.exception.InitMileageLowerThanFirstRefuelException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDb;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

class FirestoreCarRemoteDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirebaseRemoteCarDao";

    /**
     * Single shared instance, created lazily under the synchronized getInstance.
     */
    private static FirestoreCarRemoteDao instance;

    public static synchronized FirestoreCarRemoteDao getInstance() {
        if (instance == null) {
            instance = new FirestoreCarRemoteDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.CAR;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return CarVO.from(doc);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        try {
            // CarDao can reject the car with InitMileageLowerThanFirstRefuelException; it is
            // caught here, so the caller sees no exception.
            CarDao.updateCar(dbAdapter, (CarVO) remoteVO, false);
        } catch (InitMileageLowerThanFirstRefuelException e) {
            // Only the exception message is logged, under this class's TAG.
            Log.e(TAG, "car update failed: " + e.getMessage());
        }
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // Unlike updateRecord, creation declares and catches no checked exception.
        CarDao.createCar(dbAdapter, (CarVO) remoteVO, false);
    }

    @Override
    public void deleteByCar(FirestoreDb firestoreDb, String carKey) {
        // intentionally no-op for cars
    }

    @Override
    public void deleteByEventCode(FirestoreDb firestoreDb, String eventCode) {
        // intentionally no-op for cars
    }
}
