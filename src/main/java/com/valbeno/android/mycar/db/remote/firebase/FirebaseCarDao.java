/*
 * Imports one remote car snapshot into the local database. It skips cars without a name, creates
 * cars whose remote key has no local row, and rewrites existing cars only when last-modified
 * differs. It also turns the inherited delete-by-car query into a no-op for this entity. A single
 * lazily created instance serves callers.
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
import com.google.firebase.a.b_2;

class FirebaseCarDao extends AbstractFirebaseDao {

    private static FirebaseCarDao instance = null;

    /**
     * Synchronized lazy singleton; the first call creates the instance.
     */
    public static synchronized FirebaseCarDao getInstance() {
        if (instance == null) {
            instance = new FirebaseCarDao();
        }
        return instance;
    }

    private static final String TAG = "FirebaseRemoteCarDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.CAR;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        CarVO car = CarVO.from(objectToImport);
        car.setRemoteKey(objectToImport.d());

        // A car with a null or empty name is never stored. Its last-modified value is returned
        // just as for a stored car, and no adapter is opened.
        if (StringUtils.isEmpty(car.getName())) {
            return car.getLastModified();
        }

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        // The finally block closes the adapter on every path past the name check, including when
        // CarDao throws.
        try {
            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long carId = getIdByRemoteKey(dbHelper, objectToImport);

            if (0 == carId) {// no exists, create
                CarDao.createCar(dbHelper, car, false);
                Log.d(TAG, "car created: " + objectToImport.a());
            } else {
                // For example, stored 100 and incoming 250 updates the car under its local id.
                // Equal values leave it untouched.
                if (recordLastModified != car.getLastModified()) {
                    car.setId(carId);
                    try {
                        CarDao.updateCar(dbHelper, car, false);
                        Log.d(TAG, "car updated: " + objectToImport.a());
                    } catch (InitMileageLowerThanFirstRefuelException e) {
                        Log.e(TAG, "car update failed: " + e.getMessage());
                    }
                }
            }

        } finally {
            dbHelper.close();
        }

        return car.getLastModified();
    }

    /**
     * The override keeps the base carName query from ever being registered on the car path.
     */
    @Override
    public void deleteByCar(FirebaseDb database, String carName) {
        // nothing to do
    }

}
