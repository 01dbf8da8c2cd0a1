/*
 * Applies Firestore bill changes to the local database. The shared base class drives the flow, and
 * this subclass supplies three things: the BILL entity type, the conversion from a DocumentChange
 * to a BillVO, and the hand-off of creates and updates to BillsDao. Unlike the bill-type DAO, both
 * writes also pass the application context taken from MyCarsApplication.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

/**
 * DAO for firebase to access bills.
 */
class FirestoreBillDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreRemoteBillDao";

    /**
     * Lazily created singleton; because getInstance is synchronized, concurrent first calls still
     * build only one instance.
     */
    private static FirestoreBillDao instance;

    public static synchronized FirestoreBillDao getInstance() {
        if (instance == null) {
            instance = new FirestoreBillDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.BILL;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return BillVO.from(doc);
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) throws MyCarsException {
        // The cast throws ClassCastException if the record passed in is not a BillVO.
        BillVO bill = (BillVO) remoteVO;
        BillsDao.createBill(MyCarsApplication.getAppContext(), dbAdapter, bill, false);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        final BillVO bill = (BillVO) remoteVO;
        // Mirrors createRecord, with the same context and the same false flag passed to BillsDao.
        BillsDao.updateBill(MyCarsApplication.getAppContext(), dbAdapter, bill, false);
    }
}
