/*
 * Reconciles service category rows in the local database with snapshots from the remote store. For
 * each snapshot, manageRemoteUpdate parses a ServiceCategoryVO and finds the matching local row by
 * remote key. It inserts the row when none exists, updates it when the last-modified values
 * differ, and returns the parsed last-modified value. The reported entity type is
 * SERVICE_CATEGORY, and the class is reached through a synchronized lazy singleton.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.a_2;

class FirebaseServiceCategoryDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseServiceCatDao";

    private static AbstractFirebaseDaoFirebase instance;

    public static synchronized AbstractFirebaseDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseServiceCategoryDaoFirebase();
        }
        return instance;
    }

    @Override
    protected long manageRemoteUpdate(final a_2 snapshot) {
        Context appContext = MyCarsApplication.getAppContext();

        ServiceCategoryVO vo = ServiceCategoryVO.from(snapshot);
        vo.setRemoteKey(snapshot.e());

        // A fresh adapter is made for each snapshot; it is opened before the lookups and closed in
        // finally, even if ServicesDao throws.
        final MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {
            dbHelper.openReadable();

            final long lastModified = getLastModifiedByRemoteKey(dbHelper, snapshot);
            final long localId = getIdByRemoteKey(dbHelper, snapshot);

            // if the row does not exists create it.
            if (0 == localId) {
                ServicesDao.createServiceCategory(dbHelper, vo, false);
                Log.d(TAG, "service category created: " + snapshot.g());

            } else {
                // update row if there is a change
                if (lastModified != vo.getLastModified()) {
                    vo.setId(localId);
                    ServicesDao.updateServiceCategory(dbHelper, vo, false);
                    Log.d(TAG, "service category updated: " + snapshot.g());
                }
            }
        } finally {
            dbHelper.close();
        }

        return vo.getLastModified();
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.SERVICE_CATEGORY;
    }

}
