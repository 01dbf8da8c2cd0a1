/*
 * Combines the Firebase ChildEventListener callbacks with write and delete operations against a
 * FirebaseDb for remote entities.
 */
package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.db.remote.firebase.FirebaseDb;
import com.valbeno.android.mycar.model.RemoteVO;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;

public interface RemoteDao extends ChildEventListener {
    void insert(FirebaseDb db, RemoteVO entity);
    void update(FirebaseDb db, RemoteVO entity);
    void delete(FirebaseDb db, String remoteId);
    void deleteByCar(FirebaseDb db, String remoteId);
    void deleteByEventCode(FirebaseDb db, String eventCode);
    /**
     * Applies a whole snapshot and returns a last-modified time.
     */
    long onDataChanged(DataSnapshot snapshot);
}
