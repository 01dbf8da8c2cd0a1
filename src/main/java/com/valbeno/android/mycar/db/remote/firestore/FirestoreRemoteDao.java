/*
 * Lists the per-entity-type operations FirestoreDb delegates to: writes and deletes toward
 * Firestore, plus onDataChanged, which applies one incoming document change locally and returns a
 * long.
 */
package com.valbeno.android.mycar.db.remote.firestore;

import com.valbeno.android.mycar.model.RemoteVO;
import com.google.firebase.firestore.DocumentChange;

public interface FirestoreRemoteDao {

    void delete(FirestoreDb remoteDb, String remoteId);

    void deleteByCar(FirestoreDb remoteDb, String remoteCarId);

    void deleteByEventCode(FirestoreDb remoteDb, String remoteEventCode);

    void insert(FirestoreDb firestoreDb, RemoteVO remoteVO);

    long onDataChanged(DocumentChange snapshot);

    void update(FirestoreDb remoteDb, RemoteVO remoteVO);
}
