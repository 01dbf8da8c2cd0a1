/*
 * Implements RemoteDao with no effect: every write and listener callback is empty and
 * onDataChanged returns 0. It can therefore be passed wherever a RemoteDao is required without
 * touching Firebase.
 */
package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.db.remote.firebase.FirebaseDb;
import com.valbeno.android.mycar.model.RemoteVO;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class NullRemoteDao implements RemoteDao {
    @Override
    public void insert(FirebaseDb firebaseDb, RemoteVO entity) {}

    @Override
    public void update(FirebaseDb firebaseDb, RemoteVO entity) {}

    @Override
    public void delete(FirebaseDb firebaseDb, String vehicleRemoteId) {}

    @Override
    public void deleteByCar(FirebaseDb firebaseDb, String carId) {}

    @Override
    public void deleteByEventCode(FirebaseDb db, String eventCode) {}

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {}

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {}

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

    @Override
    public void onCancelled(DatabaseError databaseError) {}

    @Override
    public long onDataChanged(DataSnapshot dataSnapshot) {
        // Returning 0 reports no last-modified time.
        return 0;
    }
}
