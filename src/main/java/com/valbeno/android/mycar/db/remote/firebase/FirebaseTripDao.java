/*
 * Applies one remote trip snapshot to the local database. A TripImpl is inserted when no local row
 * has its remote key, and updated when the stored last-modified value differs from the snapshot's.
 * MyCarsException from TripDao is caught and logged, so a failed write does not stop the method.
 * The adapter is still closed and the snapshot's last-modified value still returned.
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
import com.google.firebase.a.b_2;

/**
 * Trip DAO for Firebase:
 */
class FirebaseTripDao extends AbstractFirebaseDao {

    private static final String TAG = "FirebaseNoteDao";

    private static AbstractFirebaseDao instance;
    /**
     * Typed as AbstractFirebaseDao, so callers see only the base type; synchronized so concurrent
     * first calls share one instance.
     */
    public static synchronized AbstractFirebaseDao getInstance() {
        if (instance == null) {
            instance = new FirebaseTripDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.TRIP;
    }

    @Override
    protected long manageRemoteUpdate(final b_2 dataSnapshot){
        final Context ctx = MyCarsApplication.getAppContext();
        final TripImpl sr =  TripImpl.from(dataSnapshot);
        // d() is the snapshot key, a() its value
        sr.setRemoteKey(dataSnapshot.d());
        MyCarDbAdapter mDbHelper = new MyCarDbAdapter(ctx);
        try {
            mDbHelper.openReadable();

            long dbLastModDate = getLastModifiedByRemoteKey(mDbHelper, dataSnapshot);
            long dbId = getIdByRemoteKey(mDbHelper, dataSnapshot);
            // A dbId of 0 is treated as no local trip for this remote key; matching last-modified
            // values skip the write entirely.
            if (0L == dbId) {
                try {
                    TripDao.createTrip(mDbHelper, sr, false);
                    Log.d(TAG, "trip created: " + dataSnapshot.a());
                } catch (MyCarsException e) {
                    Log.e(TAG, "trip cannot be created", e);
                }
            }else if (dbLastModDate != sr.getLastModified()) {
                // The local id is set so the update targets the existing row instead of a new one.
                sr.setId(dbId);
                try {
                    TripDao.updateTrip(mDbHelper, sr, false);
                } catch (MyCarsException e) {
                    Log.e(TAG, "Cannot update trip", e);
                }
                Log.d(TAG, "trip updated: " + dataSnapshot.a());
            }
        }finally {
            // Runs even if a lookup throws, so the adapter is always closed.
            mDbHelper.close();
        }

        // Returned even when the create or update failed, since those exceptions are caught above.
        return sr.getLastModified();

    }

}
