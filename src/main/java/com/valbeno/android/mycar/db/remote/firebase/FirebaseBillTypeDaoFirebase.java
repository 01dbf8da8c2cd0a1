/*
 * Syncs remote bill types into the local database through one lazily created instance, which is
 * exposed as the abstract base type. manageRemoteUpdate builds a BillTypeVO from the snapshot and
 * inserts it when no local row has its remote key. It updates the row only when the last-modified
 * values differ. Unlike bill sync, a MyCarsException from either the create or the update is
 * caught in one place.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.DataSnapshot;

class FirebaseBillTypeDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseServiceCatDao";

    private static AbstractFirebaseDaoFirebase instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AbstractFirebaseDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseBillTypeDaoFirebase();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.BILL_TYPE;
    }

    @Override
    protected long manageRemoteUpdate(final DataSnapshot dataSnapshot) {

        final Context applicationContext = MyCarsApplication.getAppContext();
        final BillTypeVO serviceCategory = BillTypeVO.from(dataSnapshot);
        serviceCategory.setRemoteKey(dataSnapshot.getKey());
        final MyCarDbAdapter dbAdapter = new MyCarDbAdapter(applicationContext);
        try {
            dbAdapter.openReadable();

            final long lastModified = getLastModifiedByRemoteKey(dbAdapter, dataSnapshot);
            final long firebaseId = getIdByRemoteKey(dbAdapter, dataSnapshot);
            // An id of 0 means no local row carries this remote key yet, so a new bill type is
            // created.
            if (0 == firebaseId) {
                BillsDao.createBillType(dbAdapter, serviceCategory, false);
                Log.d(TAG, "bill type created: " + dataSnapshot.getValue());
            } else if (lastModified != serviceCategory.getLastModified()) {
                // The local id is copied in so that updateBillType changes the existing row
                // instead of adding one. This happens only when the timestamps differ.
                serviceCategory.setId(firebaseId);
                BillsDao.updateBillType(dbAdapter, serviceCategory, false);
                Log.d(TAG, "bill type updated: " + dataSnapshot.getValue());
            }
        } catch (MyCarsException te) {
            // The failure is only logged. The adapter is still closed in finally, and the remote
            // value is still returned.
            Log.e(TAG, te.getMessage(), te);
        } finally {
            dbAdapter.close();
        }

        // Returned whether or not the local write succeeded, so it becomes the BILL_TYPE sync mark
        // either way.
        return serviceCategory.getLastModified();
    }
}
