/*
 * Contract for per-entity remote DAOs. It has push operations that take the FirebaseDb to write
 * to: insert, update, delete, and bulk deletes keyed by car or event code. It also has
 * onDataChanged, which yields a long per snapshot, and the child and cancel callbacks redeclared
 * from the inherited a_2 interface.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import com.valbeno.android.mycar.model.RemoteVO;

import m7.a_2;
import m7.b_2;

public interface FirebaseRemoteDao extends a_2 {

    void update(FirebaseDb firebaseDb, RemoteVO remoteVO);

    void insert(FirebaseDb firebaseDb, RemoteVO remoteVO);

    void delete(FirebaseDb firebaseDb, String key);

    void deleteByCar(FirebaseDb firebaseDb, String key);

    void deleteByEventCode(FirebaseDb firebaseDb, String key);

    /**
     * The null implementation returns 0 from this method.
     */
    long onDataChanged(com.google.firebase.database.a_2 snapshot);

    @Override
    void onCancelled(b_2 error);

    @Override
    void onChildAdded(com.google.firebase.database.a_2 snapshot, String previousChildName);

    @Override
    void onChildChanged(com.google.firebase.database.a_2 snapshot, String previousChildName);

    @Override
    void onChildMoved(com.google.firebase.database.a_2 snapshot, String previousChildName);

    @Override
    void onChildRemoved(com.google.firebase.database.a_2 snapshot);

}
