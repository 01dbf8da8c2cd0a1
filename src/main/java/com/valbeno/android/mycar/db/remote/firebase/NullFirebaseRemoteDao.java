/*
 * Null-object implementation of FirebaseRemoteDao. Every push operation and callback has an empty
 * body and onDataChanged returns 0, so callers can hold a non-null DAO that does no remote work.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import com.valbeno.android.mycar.model.RemoteVO;
import com.google.firebase.database.a_2;

import m7.b_2;

public class NullFirebaseRemoteDao implements FirebaseRemoteDao {

    @Override
    public void update(FirebaseDb remoteService, RemoteVO remoteVO) {
    }

    @Override
    public void insert(FirebaseDb remoteService, RemoteVO remoteVO) {
    }

    @Override
    public void delete(FirebaseDb remoteService, String key) {
    }

    @Override
    public void deleteByCar(FirebaseDb remoteService, String key) {
    }

    @Override
    public void deleteByEventCode(FirebaseDb remoteService, String key) {
    }

    /**
     * Returns 0 without reading the snapshot, so any argument, including null, is accepted.
     */
    @Override
    public long onDataChanged(a_2 snapshot) {
        return 0;
    }

    @Override
    public void onChildAdded(a_2 snapshot, String previousChildName) {
    }

    @Override
    public void onChildChanged(a_2 snapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(a_2 snapshot) {
    }

    @Override
    public void onChildMoved(a_2 snapshot, String previousChildName) {
    }

    /**
     * Cancellation errors are ignored.
     */
    @Override
    public void onCancelled(b_2 error) {
    }
}
