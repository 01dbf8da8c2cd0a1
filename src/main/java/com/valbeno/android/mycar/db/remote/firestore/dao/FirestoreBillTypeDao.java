/*
 * Applies Firestore bill-type changes locally: documents become BillTypeVO objects, and creates
 * and updates go to BillsDao with a false flag. Unlike the bill DAO, no application context is
 * passed.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

class FirestoreBillTypeDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreBillTypeDao";

    /**
     * Single shared instance, built on the first synchronized getInstance call.
     */
    private static FirestoreBillTypeDao instance;

    public static synchronized FirestoreBillTypeDao getInstance() {
        if (instance == null) {
            instance = new FirestoreBillTypeDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.BILL_TYPE;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return BillTypeVO.from(doc);
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) throws MyCarsException {
        // The cast fails with ClassCastException for any record that is not a BillTypeVO.
        BillsDao.createBillType(dbAdapter, (BillTypeVO) remoteVO, false);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // Uses the same BillsDao class as createRecord, but its update entry point for bill types.
        BillsDao.updateBillType(dbAdapter, (BillTypeVO) remoteVO, false);
    }
}
