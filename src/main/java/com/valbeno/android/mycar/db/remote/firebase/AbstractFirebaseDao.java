/*
 * Handles the remote writes shared by the remote DAOs: deleting one child, deleting every child
 * tied to a car, inserting and updating. Each subclass supplies the target path through getPath
 * and its entity type through getEntityType. Records sit under that path, keyed by their remote
 * key. delete and update address a child by that key. insert derives a child reference from the
 * path's reference and stores its c() value locally as the record's remote id before writing.
 * deleteByCar registers a callback on a query built from the path and the car name.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import com.valbeno.android.mycar.db.remote.AbstractRemoteDao;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.a.b_2;
import com.google.firebase.a.c_2;
import com.google.firebase.a.e_2;
import com.google.firebase.a.p;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFirebaseDao extends AbstractRemoteDao {

    @Override
    public void delete(FirebaseDb database, String keyToDelete) {

        // A null or empty key returns before any reference is built, so no path ending in a bare
        // "/" is formed.
        if (StringUtils.isEmpty(keyToDelete)) {
            return;
        }

        // The child location is the path plus "/" plus the key; for example, path "bills" and key
        // "k1" give "bills/k1". The null passed below is the value delete writes for that child.
        e_2 key = database.mDatabase.a(getPath(database) + "/" + keyToDelete);
        if (key != null) {
            key.a((Object) null);
        }

    }

    @Override
    public void deleteByCar(FirebaseDb database, String carName) {

        // A null or empty car name returns before any query or callback is registered.
        if (StringUtils.isEmpty(carName)) {
            return;
        }

        //remove all entries by carName
        database.mDatabase.a(getPath(database)).e("carName").d(carName).a(new p() {
            @Override
            public void onDataChange(b_2 dataSnapshot) {
                dataSnapshot.c().a((Object) null);
            }

            // The body is empty, so a cancelled or failed query leaves no trace in logs.
            @Override
            public void onCancelled(c_2 databaseError) {

            }
        });

    }

    @Override
    public void insert(FirebaseDb database, RemoteVO objectToInsert) {

        e_2 ref = database.mDatabase.a(getPath(database));
        e_2 childRef = ref.a();
        // The new child's key is stored against the object's local id before the remote write,
        // which links the local row to the key it is sent under.
        RemoteDbHelper.updateRemoteId(getEntityType(), objectToInsert.getId(), childRef.c());

        // The object goes into a one-entry map keyed by the child key and is passed to the parent
        // reference, not the child. update uses the same shape.
        Map<String, Object> dummyMap = new HashMap<>();
        dummyMap.put(childRef.c(), objectToInsert.toMap());
        ref.a(dummyMap);

    }

    @Override
    public void update(FirebaseDb database, RemoteVO objectToUpdate) {

        // An object without a remote key has never been linked, so update falls back to insert,
        // which creates and records a key.
        if (StringUtils.isEmpty(objectToUpdate.getRemoteKey())) {
            insert(database, objectToUpdate);
        } else {
            e_2 ref = database.mDatabase.a(getPath(database));
            // A null reference skips the write without an error.
            if (ref != null) {
                Map<String, Object> dummyMap = new HashMap<>();
                dummyMap.put(objectToUpdate.getRemoteKey(), objectToUpdate.toMap());
                ref.a(dummyMap);
            }
        }

    }

}
