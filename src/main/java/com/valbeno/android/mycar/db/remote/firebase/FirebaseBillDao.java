/*
 * Imports one remote bill snapshot into the local database. It looks up the local row carrying the
 * same remote key, then creates it, updates it or leaves it unchanged. A looked-up id of 0 leads
 * to creation. An existing row is rewritten only when its stored last-modified value differs from
 * the incoming one. A lazily created singleton serves all callers.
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
import com.google.firebase.a.b_2;

class FirebaseBillDao extends AbstractFirebaseDao {

    private static FirebaseBillDao instance = null;

    /**
     * Synchronized lazy singleton. The first call creates the instance, and later calls return
     * that same object.
     */
    public static synchronized FirebaseBillDao getInstance() {
        if (instance == null) {
            instance = new FirebaseBillDao();
        }
        return instance;
    }

    private static final String TAG = "FirebaseRemoteBillDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.BILL;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        BillVO bill = BillVO.from(objectToImport);
        // The snapshot's d() value becomes the remote key, so the lookups below and later remote
        // writes match this bill.
        bill.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        // The finally block closes the adapter even if a lookup or BillsDao call throws.
        try {

            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long localBillId = getIdByRemoteKey(dbHelper, objectToImport);

            // An id of 0 means no local bill has this remote key yet.
            if (0 == localBillId) {
                try {
                    BillsDao.createBill(appContext, dbHelper, bill, false);
                    Log.d(TAG, "bill created: " + objectToImport.a());
                } catch (MyCarsException e) {
                    // A failed creation is only logged. The incoming last-modified value is still
                    // returned below.
                    Log.e(TAG, "bill cannot be created", e);
                }
            } else {
                // For example, stored 1000 and incoming 1000 means no write. Incoming 1200 makes
                // the bill take the local id and be rewritten.
                if (recordLastModified != bill.getLastModified()) {
                    bill.setId(localBillId);
                    BillsDao.updateBill(appContext, dbHelper, bill, false);
                    Log.d(TAG, "bill updated: " + objectToImport.a());
                }
            }

        } finally {
            dbHelper.close();
        }

        return bill.getLastModified();
    }

}
