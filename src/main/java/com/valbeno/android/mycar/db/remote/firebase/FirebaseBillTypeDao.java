/*
 * Imports one remote bill-type snapshot into the local database through BillsDao. It finds the
 * local row by remote key and creates it when the id is 0. Otherwise it updates the row only when
 * the stored and incoming last-modified values differ. A single lazily created instance is
 * returned as the base type.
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
import com.google.firebase.a.b_2;

class FirebaseBillTypeDao extends AbstractFirebaseDao {

    private static AbstractFirebaseDao instance = null;

    /**
     * Synchronized lazy singleton, typed as AbstractFirebaseDao for callers.
     */
    public static synchronized AbstractFirebaseDao getInstance() {
        if (instance == null) {
            instance = new FirebaseBillTypeDao();
        }
        return instance;
    }

    /**
     * This TAG has the same value as FirebaseServiceCategoryDao's, so log lines from the two
     * classes look alike.
     */
    private static final String TAG = "FirebaseServiceCatDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.BILL_TYPE;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        BillTypeVO billTypeVO = BillTypeVO.from(objectToImport);
        billTypeVO.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {

            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long itemId = getIdByRemoteKey(dbHelper, objectToImport);

            if (0 == itemId) {
                BillsDao.createBillType(dbHelper, billTypeVO, false);
                Log.d(TAG, "bill type created: " + objectToImport.a());
            } else {
                // For example, stored 500 and incoming 700 rewrites the row under the local id.
                // Equal values skip the write.
                if (recordLastModified != billTypeVO.getLastModified()) {
                    billTypeVO.setId(itemId);
                    BillsDao.updateBillType(dbHelper, billTypeVO, false);
                    Log.d(TAG, "bill type updated: " + objectToImport.a());
                }
            }

        } catch (MyCarsException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            dbHelper.close();
        }

        return billTypeVO.getLastModified();

    }

}
