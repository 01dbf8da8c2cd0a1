/*
 * Imports one remote service-category snapshot into the local database through ServicesDao. It
 * finds the local row by remote key and creates it when the id is 0. Otherwise it updates the row
 * only when the stored and incoming last-modified values differ. No exception is caught, but the
 * adapter is always closed. A lazily created singleton is returned as the base type.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.a.b_2;

class FirebaseServiceCategoryDao extends AbstractFirebaseDao {

    private static AbstractFirebaseDao instance = null;

    /**
     * Synchronized lazy singleton, typed as AbstractFirebaseDao.
     */
    public static synchronized AbstractFirebaseDao getInstance() {
        if (instance == null) {
            instance = new FirebaseServiceCategoryDao();
        }
        return instance;
    }

    private static final String TAG = "FirebaseServiceCatDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.SERVICE_CATEGORY;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        ServiceCategoryVO category = ServiceCategoryVO.from(objectToImport);
        // The snapshot's d() value becomes the remote key matched by the lookups below.
        category.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {

            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long ObjectItemId = getIdByRemoteKey(dbHelper, objectToImport);

            // An id of 0 means no local category has this remote key, so one is created.
            if (0 == ObjectItemId) {
                ServicesDao.createServiceCategory(dbHelper, category, false);
                Log.d(TAG, "service category created: " + objectToImport.a());
            } else {
                // For example, stored 600 and incoming 650 rewrites the category under its local
                // id. Equal values leave it unchanged.
                if (recordLastModified != category.getLastModified()) {
                    category.setId(ObjectItemId);
                    ServicesDao.updateServiceCategory(dbHelper, category, false);
                    Log.d(TAG, "service category updated: " + objectToImport.a());
                }
            }

        } finally {
            // Exceptions from ServicesDao propagate, but only after the adapter is closed here.
            dbHelper.close();
        }

        return category.getLastModified();

    }

}
