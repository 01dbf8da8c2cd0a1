/*
 * Syncs remote bill entries into the local database through one lazily created instance.
 * manageRemoteUpdate builds a BillVO from the snapshot and looks up the local row by remote key.
 * It creates the row when none exists, or updates it only when the stored last-modified value
 * differs from the remote one. It returns the remote bill's last-modified value for the base class
 * to record.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.DataSnapshot;

class FirebaseBillDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseRemoteBillDao";

    private static FirebaseBillDaoFirebase instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FirebaseBillDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseBillDaoFirebase();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.BILL;
    }

    @Override
    protected long manageRemoteUpdate(final DataSnapshot dataSnapshot) {

        final Context applicationContext = MyCarsApplication.getAppContext();
        final BillVO bill = BillVO.from(dataSnapshot);
        bill.setRemoteKey(dataSnapshot.getKey());
        final MyCarDbAdapter dbAdapter = new MyCarDbAdapter(applicationContext);
        try {
            dbAdapter.openReadable();
            final long lastModified = getLastModifiedByRemoteKey(dbAdapter, dataSnapshot);
            final long firebaseId = getIdByRemoteKey(dbAdapter, dataSnapshot);
            // An id of 0 means no local row carries this remote key, so the bill is created. A
            // creation failure is only logged, and the method still returns normally.
            if (0 == firebaseId) {
                try {
                    BillsDao.createBill(applicationContext, dbAdapter, bill, false);
                    Log.d(TAG, "bill created: " + dataSnapshot.getValue());
                } catch (MyCarsException te) {
                    Log.e(TAG, "bill cannot be created", te);
                }
            } else if (lastModified != bill.getLastModified()) {
                // Reached only when the timestamps differ: local 5 against remote 7 updates the
                // row, while 7 against 7 skips it. The local id is copied in so that updateBill
                // targets the existing row.
                bill.setId(firebaseId);
                BillsDao.updateBill(applicationContext, dbAdapter, bill, false);
                Log.d(TAG, "bill updated: " + dataSnapshot.getValue());
            }
        } finally {
            dbAdapter.close();
        }
        // Returned even when creation failed, so the base class still records it as the sync mark.
        return bill.getLastModified();
    }
}
