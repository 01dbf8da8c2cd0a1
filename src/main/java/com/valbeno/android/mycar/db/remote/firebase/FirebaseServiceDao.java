/*
 * Applies one remote service-record snapshot to the local database. The snapshot becomes a
 * ServiceRecordVO carrying its remote key, and the local row is found by that key. The row is
 * inserted when absent and rewritten when its last-modified value differs. A single lazily built
 * instance serves all callers.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.a.b_2;

/**
 * Service DAO for Firebase:
 */
class FirebaseServiceDao  extends AbstractFirebaseDao {

    private static final String TAG = "FirebaseServiceDao";

    private static FirebaseServiceDao instance;

    /**
     * Synchronized so that two concurrent first calls cannot each build an instance.
     */
    public static synchronized FirebaseServiceDao getInstance() {
        if (instance == null) {
            instance = new FirebaseServiceDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.SERVICE;
    }

    @Override
    protected long manageRemoteUpdate(final b_2 dataSnapshot){
        final Context ctx = MyCarsApplication.getAppContext();
        final ServiceRecordVO sr =  ServiceRecordVO.from(dataSnapshot);
        // d() is the snapshot key, a() its value
        sr.setRemoteKey(dataSnapshot.d());
        MyCarDbAdapter mDbHelper = new MyCarDbAdapter(ctx);
        try {
            mDbHelper.openReadable();

            // A dbId of 0 is treated as no local row for this remote key, so the record is
            // inserted. Otherwise it is rewritten under the local id only when the stored
            // last-modified value differs from the snapshot's; equal values leave the row
            // untouched.
            long dbLastModDate = getLastModifiedByRemoteKey(mDbHelper, dataSnapshot);
            long dbId = getIdByRemoteKey(mDbHelper, dataSnapshot);
            if (0L == dbId) {
                ServicesDao.createServiceRecord(mDbHelper, sr, false);
                Log.d(TAG, "Service record created: " + dataSnapshot.a());
            }else if (dbLastModDate != sr.getLastModified()) {
                sr.setId(dbId);
                ServicesDao.updateServiceRecord(mDbHelper, sr, false);
                Log.d(TAG, "Service record updated: " + dataSnapshot.a());
            }
        }finally {
            // Closed in finally so the adapter is released even when a lookup or write throws.
            mDbHelper.close();
        }
        return sr.getLastModified();
    }
}
