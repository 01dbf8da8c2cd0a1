/*
 * Mirrors remote trip snapshots into the local database. manageRemoteUpdate parses a TripImpl,
 * looks up the local row by remote key, then creates it, updates it when the last-modified values
 * differ, or leaves it. A MyCarsException from TripDao is logged rather than propagated, so one
 * bad trip does not stop processing. getEntityType reports TRIP.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.model.TripImpl;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.a_2;

class FirebaseTripDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseNoteDaoFirebase";

    private static AbstractFirebaseDaoFirebase instance;

    public static synchronized AbstractFirebaseDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseTripDaoFirebase();
        }
        return instance;
    }

    @Override
    protected long manageRemoteUpdate(final a_2 snapshot) {
        Context appContext = MyCarsApplication.getAppContext();

        TripImpl vo = TripImpl.from(snapshot);
        vo.setRemoteKey(snapshot.e());

        final MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {
            dbHelper.openReadable();

            // Both lookups need the adapter opened just above and run before the close in finally.
            final long lastModified = getLastModifiedByRemoteKey(dbHelper, snapshot);
            final long localId = getIdByRemoteKey(dbHelper, snapshot);

            // If the row does not exist inside local database, then a new one must be created
            if (0L == localId) {
                // A MyCarsException from createTrip is logged and swallowed, so the method still
                // closes the adapter and returns the parsed timestamp.
                try {
                    TripDao.createTrip(dbHelper, vo, false);
                    Log.d(TAG, "trip created: " + snapshot.g());
                } catch (MyCarsException e) {
                    Log.e(TAG, "trip cannot be created", e);
                }
            } else {
                // For example, stored 2000 and remote 2000 skip the update, while stored 0 and
                // remote 2000 trigger it.
                if (lastModified != vo.getLastModified()) {
                    //we should have a entity with both the same remote key
                    vo.setId(localId);

                    // As on create, a failing update is logged and the method carries on to return
                    // normally.
                    try {
                        TripDao.updateTrip(dbHelper, vo, false);
                    } catch (MyCarsException e) {
                        Log.e(TAG, "Cannot update trip", e);
                    }
                    Log.d(TAG, "trip updated: " + snapshot.g());
                }
            }
        } finally {
            dbHelper.close();
        }

        return vo.getLastModified();
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.TRIP;
    }

}
