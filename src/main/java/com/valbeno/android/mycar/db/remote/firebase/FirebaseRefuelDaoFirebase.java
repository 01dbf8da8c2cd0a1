/*
 * Mirrors remote REFUEL records into the local database through a lazily created shared instance.
 * manageRemoteUpdate builds a RefuelItemVO from the snapshot with dataSnapshot.e() as its remote
 * key. It creates a local row when getIdByRemoteKey returns 0, or updates the row when the stored
 * last-modified differs. Failures are logged at two levels, and the remote last-modified is
 * returned in every case that does not throw.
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
import com.google.firebase.database.a_2;

class FirebaseRefuelDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseRemoteRefuelDao";

    private static FirebaseRefuelDaoFirebase instance;

    /**
     * The method is synchronized, so concurrent first calls still share one instance.
     */
    public synchronized static FirebaseRefuelDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseRefuelDaoFirebase();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.REFUEL;
    }

    @Override
    protected long manageRemoteUpdate(a_2 dataSnapshot) {
        Context context = MyCarsApplication.getAppContext();
        RefuelItemVO vo = RefuelItemVO.from(dataSnapshot);
        vo.setRemoteKey(dataSnapshot.e());
        // Now updates local database
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            // Take modifs date
            long modifsDate = this.getLastModifiedByRemoteKey(dbAdapter, dataSnapshot);
            long refuelId = this.getIdByRemoteKey(dbAdapter, dataSnapshot);
            // Data insert or update
            if (0 == refuelId) {
                RefuelDao.createRefuel(dbAdapter, vo, false, false);
                Log.d(TAG, "refuel created: " + dataSnapshot.g());
            }
            else if (modifsDate != vo.getLastModified()) {
                try {
                    vo.setId(refuelId);
                    RefuelDao.updateRefuel(dbAdapter, vo, false, false);
                    Log.d(TAG, "refuel updated: " + dataSnapshot.g());
                }
                catch (InitMileageLowerThanFirstRefuelException e) {
                    Log.e(TAG, "refuel update failed: " + e.getMessage());
                }
            }
        }
        catch (MyCarsException e) {
            // Any MyCarsException from the create or update path is logged and swallowed here, so
            // the caller still gets the last-modified value.
            Log.e(TAG, "Cannot create/update refuel", e);
        }
        finally {
            // The adapter is closed in finally whatever the outcome of the create or update.
            dbAdapter.close();
        }
        return vo.getLastModified();
    }

}
