/*
 * Performs no operation for any call, so code that holds a FirestoreRemoteDao can call it without
 * checking which implementation it has.
 */
package com.valbeno.android.mycar.db.remote.firestore;

import com.valbeno.android.mycar.model.RemoteVO;
import com.google.firebase.firestore.DocumentChange;

/**
 * Implementation when sync is disabled.
 */
public class NullFirestoreRemoteDao implements FirestoreRemoteDao {

    @Override
    public void delete(FirestoreDb remoteDb, String remoteId) {

    }

    @Override
    public void deleteByCar(FirestoreDb remoteDb, String remoteCarId) {

    }

    @Override
    public void deleteByEventCode(FirestoreDb remoteDb, String remoteEventCode) {

    }

    @Override
    public void insert(FirestoreDb remoteDb, RemoteVO remoteVO) {

    }

    /**
     * Returns 0 instead of a last-modified time and leaves the local database untouched.
     */
    @Override
    public long onDataChanged(DocumentChange snapshot) {
        return 0;
    }

    @Override
    public void update(FirestoreDb remoteDb, RemoteVO remoteVO) {

    }
}
