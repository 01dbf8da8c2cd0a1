/*
 * Applies Firestore refuel changes locally. Documents become RefuelItemVO objects, which RefuelDao
 * creates or updates. Both calls pass two false flags, and both may throw MyCarsException back to
 * the caller.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

/**
 * DAO for firebase to access refuels.
 */
class FirestoreRefuelDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreRefuelDao";

    /**
     * Single instance, created on the first synchronized getInstance call.
     */
    private static FirestoreRefuelDao instance;

    public static synchronized FirestoreRefuelDao getInstance() {
        if (instance == null) {
            instance = new FirestoreRefuelDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.REFUEL;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return RefuelItemVO.from(doc);
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) throws MyCarsException {
        RefuelItemVO refuel = (RefuelItemVO) remoteVO;
        // Both boolean arguments are false; updateRecord passes the same pair.
        RefuelDao.createRefuel(dbAdapter, refuel, false, false);
    }


    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) throws MyCarsException {
        final RefuelItemVO refuel = (RefuelItemVO) remoteVO;
        // The cast throws ClassCastException for a non-refuel record; RefuelDao failures surface
        // as MyCarsException.
        RefuelDao.updateRefuel(dbAdapter, refuel, false, false);
    }
}
