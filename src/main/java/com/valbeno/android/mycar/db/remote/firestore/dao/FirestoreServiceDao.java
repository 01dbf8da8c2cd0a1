/*
 * Applies Firestore service-record changes locally: documents are parsed into ServiceRecordVO
 * objects, and creates and updates go to ServicesDao with a false flag.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

class FirestoreServiceDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreServiceDao";

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static FirestoreServiceDao instance;

    public synchronized static FirestoreServiceDao getInstance() {
        if (instance == null) {
            instance = new FirestoreServiceDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.SERVICE;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return ServiceRecordVO.from(doc);
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // The cast throws ClassCastException for any record that is not a ServiceRecordVO.
        ServicesDao.createServiceRecord(dbAdapter, (ServiceRecordVO) remoteVO, false);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        final ServiceRecordVO record = (ServiceRecordVO) remoteVO;
        // Passes the same false flag as createRecord.
        ServicesDao.updateServiceRecord(dbAdapter, record, false);
    }
}
