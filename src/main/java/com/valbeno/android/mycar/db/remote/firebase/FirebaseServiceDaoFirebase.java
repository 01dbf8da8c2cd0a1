/*
 * Reconciles service records in the local database with snapshots from the remote store. It
 * follows the same pattern as the other entity handlers: parse the snapshot, look up the local id
 * and last-modified by remote key, then create, update or skip. The parsed last-modified value is
 * returned to the base class. getEntityType reports SERVICE.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.a_2;

class FirebaseServiceDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseServiceDao";

    /**
     * Typed as the concrete class, so getInstance returns FirebaseServiceDaoFirebase rather than
     * the base type.
     */
    private static FirebaseServiceDaoFirebase instance;

    public static synchronized FirebaseServiceDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseServiceDaoFirebase();
        }
        return instance;
    }


    @Override
    protected long manageRemoteUpdate(final a_2 snapshot) {
        Context appContext = MyCarsApplication.getAppContext();

        // The cast narrows the result of ServiceRecordVO.from; a different runtime type would
        // throw ClassCastException.
        ServiceRecordVO vo = (ServiceRecordVO) ServiceRecordVO.from(snapshot);
        vo.setRemoteKey(snapshot.e());

        final MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {
            dbHelper.openReadable();

            final long lastModified = getLastModifiedByRemoteKey(dbHelper, snapshot);
            final long localId = getIdByRemoteKey(dbHelper, snapshot);

            // if the row does not exists create it.
            if (0 == localId) {
                ServicesDao.createServiceRecord(dbHelper, vo, false);
                Log.d(TAG, "Service record created: " + snapshot.g());

            } else {
                // update row if there is a change
                if (lastModified != vo.getLastModified()) {
                    // The matched local id is copied in so that updateServiceRecord targets the
                    // row found by remote key.
                    vo.setId(localId);
                    ServicesDao.updateServiceRecord(dbHelper, vo, false);
                    Log.d(TAG, "Service record updated: " + snapshot.g());
                }
            }
        } finally {
            // Released in finally so a failing ServicesDao call still closes the adapter.
            dbHelper.close();
        }

        return vo.getLastModified();
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.SERVICE;
    }

}
