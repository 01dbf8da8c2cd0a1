/*
 * Connects trips stored in Firestore with the local database: changed documents are turned into
 * TripImpl objects, then created or updated locally through TripDao.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.Trip;
import com.valbeno.android.mycar.model.TripImpl;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

/**
 * Firestore trip Dao implementation
 */
class FirestoreTripDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreTripDao";

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static FirestoreTripDao instance;

    /**
     * Get DAO instance
     *
     * @return Dao instance
     */
    public static synchronized FirestoreTripDao getInstance() {
        if (instance == null) {
            instance = new FirestoreTripDao();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected EntityType getEntityType() {
        return EntityType.TRIP;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange document) {
        // Builds the trip value from the changed document for the base class to store.
        return TripImpl.from(document);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createRecord(MyCarDbAdapter mDbHelper, RemoteVO remoteVO) throws MyCarsException {
        // Inserts the remote trip locally; the argument must be a Trip, and the false flag is
        // passed unchanged to TripDao.
        TripDao.createTrip(mDbHelper, (Trip) remoteVO, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateRecord(MyCarDbAdapter mDbHelper, RemoteVO remoteVO) throws MyCarsException {
        // Follows the same cast rule as createRecord, but for an existing local trip.
        TripDao.updateTrip(mDbHelper, (Trip) remoteVO, false);
    }
}
