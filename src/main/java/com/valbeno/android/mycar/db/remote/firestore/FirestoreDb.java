/*
 * A lazily created singleton that mirrors the signed-in user's Firestore data when sync is
 * enabled. It attaches one snapshot listener per EntityType to that type's collection under the
 * user's document. Each document change is handed to the type's DAO, and changes whose DAO result
 * is not -1 are counted. Entity types are marked initialized after their first error-free event.
 * Inserts, updates and deletes are delegated to DAOs from FirestoreDaoFactory, which receive this
 * instance so they can reach getPath and getDatabase.
 */
package com.valbeno.android.mycar.db.remote.firestore;

import android.util.Log;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDb;
import com.valbeno.android.mycar.db.remote.firestore.dao.FirestoreDaoFactory;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class FirestoreDb implements RemoteDb {

    private static final String TAG = "FirestoreDb";

    /**
     * Created on the first getInstance call; the constructor may already start listening.
     */
    protected static FirestoreDb instance;

    protected final FirebaseFirestore mDatabase;

    private final FirebaseAuth mAuth;

    /**
     * Holds each entity type whose listener delivered at least one error-free event;
     * isSynchInProgress compares its size with the number of entity types.
     */
    private final Set<EntityType> mDataInitByRef;

    /**
     * Holds one registration per type. A later put for the same type replaces the earlier entry,
     * so enable(false) removes only the latest registration per type.
     */
    private final Map<EntityType, ListenerRegistration> mListenerByEntityTypeMap;

    private boolean mDataSyncEnabled;

    /**
     * forceResync replaces this counter rather than resetting it.
     */
    private AtomicLong updatesCount;

    public static FirestoreDb getInstance() {
        if (null == instance) {
            instance = new FirestoreDb();
        }
        return instance;
    }

    private FirestoreDb() {
        this.updatesCount = new AtomicLong();
        this.mDataInitByRef = new HashSet<>();
        this.mAuth = FirebaseAuth.getInstance();
        this.mListenerByEntityTypeMap = new HashMap<>();
        this.mDatabase = FirebaseFirestore.getInstance();
        // A cache size of -1 is Firestore's unlimited setting, so the local cache is never
        // garbage-collected.
        this.mDatabase.setFirestoreSettings(new FirebaseFirestoreSettings.Builder()
                .setCacheSizeBytes(-1L)
                .build());

        // The preference is read only here; later changes must arrive through enable.
        this.mDataSyncEnabled = PreferencesHelper.getInstance().getHolder().isDataSyncEnabled();

        // Listening starts at construction only when sync is enabled and a user is signed in.
        if (isActive()) {
            syncAll();
        }
    }

    /**
     * Returns null when no user is signed in, so callers must check for null, as resetAll does.
     */
    private DocumentReference getUserDocument() {
        if (null != this.mAuth.getCurrentUser()) {
            String path = "/users/" + this.mAuth.getCurrentUser().getUid() + "/";

            return this.mDatabase.document(path);
        }

        return null;
    }

    private void listenPath(final EntityType entityType) {
        Log.i(TAG, "Listen entityType: " + entityType);

        ListenerRegistration listenerRegistration =
                this.mDatabase
                        .collection(getPath(entityType))
                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                                if (e != null) {
                                    Log.w(TAG, "Listen failed.", e);
                                    return;
                                }

                                // An empty snapshot skips the DAO but still reaches the line that
                                // marks the type initialized.
                                if (null != documentSnapshots && !documentSnapshots.isEmpty()) {
                                    List<DocumentChange> changes = documentSnapshots.getDocumentChanges();

                                    FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);

                                    for (DocumentChange snapshot : changes) {
                                        // A result of -1L from the DAO is not counted as a
                                        // modification.
                                        if (remoteDao.onDataChanged(snapshot) != -1L) {
                                            updatesCount.incrementAndGet();
                                        }
                                    }
                                }

                                // On a listener error the method returns before this line, so the
                                // type stays uninitialized and isSynchInProgress keeps returning
                                // true.
                                mDataInitByRef.add(entityType);
                            }
                        });

        this.mListenerByEntityTypeMap.put(entityType, listenerRegistration);
    }

    private void syncAll() {
        for (EntityType entityType : EntityType.values()) {
            listenPath(entityType);
        }
    }

    @Override
    public void delete(EntityType entityType, String remoteId) {
        FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);
        remoteDao.delete(this, remoteId);
    }

    @Override
    public void deleteByCar(EntityType entityType, String remoteCarId) {
        FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);
        remoteDao.deleteByCar(this, remoteCarId);
    }

    @Override
    public void deleteByEventCode(EntityType entityType, String remoteEventCode){
        FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);
        remoteDao.deleteByEventCode(this, remoteEventCode);
    }

    /**
     * Enabling calls listenPath for every entity type without consulting isActive. Disabling
     * removes the registrations but leaves the map entries and the initialized set as they are.
     */
    @Override
    public void enable(boolean enable) {
        this.mDataSyncEnabled = enable;
        if(enable){
            syncAll();
        } else {
            for(ListenerRegistration listenerRegistration : this.mListenerByEntityTypeMap.values()){
                listenerRegistration.remove();
            }
        }
    }

    @Override
    public void forceResync() {
        // The adapter's data-change flag is switched off for the rebuild, and its previous value
        // is restored in finally.
        boolean previousListenerActive = MyCarDbAdapter.isDataChangeListenerEnabled();
        MyCarDbAdapter.setDataChangeListenerEnabled(false);

        try {
            enable(false);
            this.mDataInitByRef.clear();
            this.updatesCount = new AtomicLong();
            // If the stored preference is on, the enable call in finally runs syncAll a second
            // time, and those registrations replace these in the map.
            syncAll();
        } finally {
            enable(PreferencesHelper.getInstance().getHolder().isDataSyncEnabled());
            MyCarDbAdapter.setDataChangeListenerEnabled(previousListenerActive);
            // A single car data change with 0 is sent once the rebuild finishes, whether or not it
            // succeeded.
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(0));
        }

    }

    public FirebaseFirestore getDatabase(){
        return mDatabase;
    }

    /**
     * Counts changes since construction or since the last forceResync.
     */
    @Override
    public long getModifsCount(){
        return this.updatesCount.longValue();
    }

    /**
     * For uid "u1" and remoteTableName "t", this builds "/users/u1/t" and returns the collection's
     * path as Firestore reports it, "users/u1/t". With no signed-in user, "anonymous" is used in
     * place of the uid.
     */
    public String getPath(EntityType entityType) {
        String userId = (null != this.mAuth.getCurrentUser() ? this.mAuth.getCurrentUser().getUid() : "anonymous");
        String path = "/users/"
                + userId
                + "/" + entityType.remoteTableName;

        return this.mDatabase.collection(path).getPath();
    }

    @Override
    public void insert(EntityType entityType, RemoteVO remoteVO) {
        FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);
        remoteDao.insert(this, remoteVO);
    }

    @Override
    public boolean isActive() {
        return this.mDataSyncEnabled && null != this.mAuth.getCurrentUser();
    }

    @Override
    public boolean isSynchInProgress() {
        // Returns true until every entity type has had an error-free event; for example, 3
        // initialized out of 5 types gives true.
        return this.mDataInitByRef.size() != EntityType.values().length;
    }

    @Override
    public void resetAll() {
        // Firestore deletes only the user document itself, not the collections beneath it that
        // getPath addresses.
        DocumentReference userDocument = getUserDocument();

        if (null != userDocument) {
            userDocument.delete();
        }
    }

    @Override
    public void update(EntityType entityType, RemoteVO remoteVO) {
        FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);
        remoteDao.update(this, remoteVO);
    }

}
