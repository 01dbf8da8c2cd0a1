/*
 * Applies Firestore service-category changes locally: documents become ServiceCategoryVO objects,
 * and creates and updates go to ServicesDao with a false flag.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

class FirestoreServiceCategoryDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreServiceCatDao";

    /**
     * Single shared instance, built on the first synchronized getInstance call.
     */
    private static FirestoreServiceCategoryDao instance;

    public static synchronized FirestoreServiceCategoryDao getInstance() {
        if (instance == null) {
            instance = new FirestoreServiceCategoryDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.SERVICE_CATEGORY;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return ServiceCategoryVO.from(doc);
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // The cast throws ClassCastException if the record is not a ServiceCategoryVO.
        ServicesDao.createServiceCategory(dbAdapter, (ServiceCategoryVO) remoteVO, false);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // Uses the same ServicesDao class as service records, but the category entry point.
        ServicesDao.updateServiceCategory(dbAdapter, (ServiceCategoryVO) remoteVO, false);
    }
}
