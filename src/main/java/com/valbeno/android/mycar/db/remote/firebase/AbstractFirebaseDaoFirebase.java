/*
 * Implements delete, insert and update for entities stored as children under one Realtime Database
 * path per entity type; each subclass picks that path through getEntityType. insert pushes a new
 * child key, records it on the local row through RemoteDbHelper, and then writes the value map
 * under that key. update reuses the existing remote key, or falls back to insert when there is
 * none. Deletes write null to a child, which removes it from the database.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.DatabaseError;

/**
 * Abstract class to group common functionality between Dao implementations
 *
 */
public abstract class AbstractFirebaseDaoFirebase extends AbstractFirebaseRemoteDao {

    @Override
    public void delete(FirebaseDb firebaseDb, final String remoteKey) {
        // With no remote key there is no child to address, so the method returns without touching
        // the database.
        if (StringUtils.isEmpty(remoteKey)) {
            return;
        }
        final DatabaseReference reference = firebaseDb.mDatabase.getReference(getPath(firebaseDb) + "/" + remoteKey);
        if (reference != null) {
            reference.setValue(null);
        }
    }

    @Override
    public void deleteByCar(FirebaseDb firebaseDb, final String carName) {

        if (StringUtils.isEmpty(carName)) {
            return;
        }

        final DatabaseReference refuelsRefecence = firebaseDb.mDatabase.getReference(getPath(firebaseDb));
        // Queries once for children whose carName field equals the given name, then removes each
        // match by writing null. Cancellation is ignored, so a failed query deletes nothing and
        // reports nothing.
        refuelsRefecence.orderByChild("carName").equalTo(carName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    child.getRef().setValue(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    @Override
    public void insert(FirebaseDb firebaseDb, RemoteVO vo) {

        /* get databaseReference of that entityType */
        DatabaseReference reference = firebaseDb.mDatabase.getReference(getPath(firebaseDb));

        /* create a new entry */
        DatabaseReference refuelRef = reference.push();

        // push() generates the key on the client, so it is known before any write reaches the
        // server and can be stored locally first.
        final String key = refuelRef.getKey();
        /* update mRemoteId */
        RemoteDbHelper.updateRemoteId(getEntityType(), vo.getId(), key);

        /* add the new entry */
        final Map<String, Object> childAdded = new HashMap<>();
        childAdded.put(key, vo.toMap());

        // updateChildren merges only this key under the path, so sibling entries stay untouched.
        reference.updateChildren(childAdded);

    }

    @Override
    public void update(FirebaseDb firebaseDb, RemoteVO vo) {

        // A value object that was never synced has no remote key, so update delegates to insert,
        // which creates one.
        if (StringUtils.isEmpty(vo.getRemoteKey())) {
            insert(firebaseDb, vo);
            return;
        }

        final DatabaseReference reference = firebaseDb.mDatabase.getReference(getPath(firebaseDb));
        if (reference != null) {

            /* update the entry */
            final Map<String, Object> childAdded = new HashMap<>();
            childAdded.put(vo.getRemoteKey(), vo.toMap());
            reference.updateChildren(childAdded);
        }
    }

}
