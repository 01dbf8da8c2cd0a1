/*
 * Imports one remote refuel snapshot into the local database through RefuelDao. It finds the local
 * row by remote key and creates it when the id is 0. Otherwise it updates the row only when the
 * stored and incoming last-modified values differ. A mileage conflict on update is caught on its
 * own; other MyCarsException failures fall to one outer catch. A lazily created singleton serves
 * callers.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.InitMileageLowerThanFirstRefuelException;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.a.b_2;

class FirebaseRefuelDao extends AbstractFirebaseDao {

    private static FirebaseRefuelDao instance = null;

    /**
     * Synchronized lazy singleton; the first call creates the instance.
     */
    public static synchronized FirebaseRefuelDao getInstance() {
        if (instance == null) {
            instance = new FirebaseRefuelDao();
        }
        return instance;
    }

    private static final String TAG = "FirebaseRemoteRefuelDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.REFUEL;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();

        RefuelItemVO refuel = RefuelItemVO.from(objectToImport);
        // The snapshot's d() value becomes the remote key used by the lookups below.
        refuel.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {
            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long localRefuelId = getIdByRemoteKey(dbHelper, objectToImport);

            if (0 == localRefuelId) {
                // A MyCarsException from creation skips the log line and lands in the outer catch.
                RefuelDao.createRefuel(dbHelper, refuel, false, false);
                Log.d(TAG, "refuel created: " + objectToImport.a());
            } else {
                // For example, stored 800 and incoming 900 sets the local id and updates the
                // refuel. Equal values leave it alone.
                if (recordLastModified != refuel.getLastModified()) {
                    try {
                        refuel.setId(localRefuelId);
                        RefuelDao.updateRefuel(dbHelper, refuel, false, false);
                        Log.d(TAG, "refuel updated: " + objectToImport.a());
                    } catch (InitMileageLowerThanFirstRefuelException e) {
                        Log.e(TAG, "refuel update failed: " + e.getMessage());
                    }
                }
            }

        } catch (MyCarsException e) {
            Log.e(TAG, "Cannot create/update refuel", e);
        } finally {
            dbHelper.close();
        }

        // The incoming last-modified value is returned on every path, whether or not a write
        // succeeded.
        return refuel.getLastModified();
    }

}
