/*
 * Keeps the local database in step with a per-account tree of Firebase data, one path per
 * EntityType, and routes local inserts, updates and deletes to the DAO for each type. When sync is
 * active at construction, syncAll builds a child listener and a value listener for every entity
 * type, stores them in two maps, and then enable hands them all to their references together. Each
 * value event runs checkChildren, which catches up on records using the stored last-modified date.
 * Once it finishes, it marks that type in mDataInitByRef, and only after that do child add and
 * change events reach the DAO. updatesCount tallies the remote changes applied this way, and
 * forceResync tears everything down and rebuilds it.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.util.Log;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDb;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.db.update.impl.CarDataChange;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.DateUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import m7.a_2;
import m7.i_2;

public class FirebaseDb implements RemoteDb {

    private static final String TAG = "FirebaseDb";
    /**
     * Pairs a reference with its value listener so that enable can pass the listener back to the
     * same reference it was built for.
     */
    private static class MainListener {
        public b_2 databaseReference;
        public i_2 valueEventListener;

        public MainListener(b_2 databaseReference, i_2 valueEventListener) {
            this.databaseReference = databaseReference;
            this.valueEventListener = valueEventListener;
        }
    }
    protected  final c_2 mDatabase;
    private final FirebaseAuth mAuth;
    /**
     * Child listeners keyed by their reference: addOnChildChanged fills this map and forceResync
     * empties it.
     */
    private final Map<b_2, a_2> mChildEventListenersMap;
    /**
     * A TreeMap keyed by the EntityType enum, so enable walks the value listeners in the enum's
     * declaration order.
     */
    private final SortedMap<EntityType, MainListener> mValueEventListenersMap;
    /**
     * Holds the entity types whose catch-up pass in checkChildren has completed; isSynchInProgress
     * compares its size with the number of types.
     */
    private final Set<EntityType> mDataInitByRef;
    /**
     * This field is not final because forceResync swaps in a fresh counter, which resets
     * getModifsCount to 0.
     */
    private AtomicLong updatesCount;
    private boolean mDataSyncEnabled;
    /**
     * Created by getInstance on its first call and reused after that.
     */
    protected static FirebaseDb instance;

    /**
     * The saved sync preference is read before isActive is checked, so listeners are built here
     * only when that preference is on and mAuth.i() is non-null. Otherwise both maps stay empty
     * until forceResync, the only other caller of syncAll.
     */
    private FirebaseDb() {
        this.mAuth = FirebaseAuth.getInstance();
        this.mChildEventListenersMap = new HashMap<>();
        this.mValueEventListenersMap = new TreeMap<>();
        this.mDataInitByRef = new HashSet<>();
        this.updatesCount = new AtomicLong();
        this.mDatabase = c_2.c();
        mDatabase.i(true);
        this.mDataSyncEnabled = PreferencesHelper.getInstance().getHolder().isDataSyncEnabled();
        if (isActive()) {
            syncAll();
        }
    }

    public static FirebaseDb getInstance() {
        if (instance == null) {
            instance = new FirebaseDb();
        }
        return instance;
    }

    /**
     * Stores, but does not hand over, a child listener for one entity type; enable(true) does
     * that. Add and change events are dropped until the type is in mDataInitByRef. Each event that
     * the DAO handles without throwing increments updatesCount; an exception is logged and
     * swallowed, so one bad record does not stop the listener.
     */
    private void addOnChildChanged(final EntityType entityType, final b_2 reference) {
        mChildEventListenersMap.put(reference, new a_2() {
            @Override
            public void onChildAdded(com.google.firebase.database.a_2 dataSnapshot, String previousChildKey) {
                if (mDataInitByRef.contains(entityType)) {
                    Log.w(TAG, "onChildAdded: " + dataSnapshot.f() + "/" + previousChildKey);
                    try {
                        FirebaseDaoFactory.getRemoteDao(entityType).onChildAdded(dataSnapshot, previousChildKey);
                        updatesCount.incrementAndGet();
                    }
                    catch (Exception e) {
                        Log.e(TAG, "OnChildAdded", e);
                    }
                }
            }
            @Override
            public void onChildChanged(com.google.firebase.database.a_2 dataSnapshot, String previousChildKey) {
                if (mDataInitByRef.contains(entityType)) {
                    Log.w(TAG, "onChildChanged: " + dataSnapshot.f() + ", value=" + dataSnapshot.g());
                    try {
                        FirebaseDaoFactory.getRemoteDao(entityType).onChildChanged(dataSnapshot, previousChildKey);
                        updatesCount.incrementAndGet();
                    }
                    catch (Exception e) {
                        Log.e(TAG, "onChildChanged", e);
                    }
                }
            }

            @Override
            public void onChildMoved(com.google.firebase.database.a_2 dataSnapshot, String previousChildKey) {}

            @Override
            public void onChildRemoved(com.google.firebase.database.a_2 dataSnapshot) {
                // Unlike the add and change callbacks, removals are forwarded without waiting for
                // mDataInitByRef.
                Log.w(TAG, "onChildRemoved: " + dataSnapshot.f());
                try {
                    FirebaseDaoFactory.getRemoteDao(entityType).onChildRemoved(dataSnapshot);
                    updatesCount.incrementAndGet();
                }
                catch (Exception e) {
                    Log.e(TAG, "onChildRemoved", e);
                }
            }

            @Override
            public void onCancelled(m7.b_2 databaseError) {}
        });
    }

    /**
     * Reads this type's stored last-modified time from preferences and builds a query on the
     * lastModified child with it, then passes each child in the result to the DAO's onDataChanged.
     */
    private void checkChildren(com.google.firebase.database.a_2 dataSnapshot, final EntityType entityType) {
        final long lastModifiedDate = PreferencesHelper.getInstance().getHolder().getEntityTypeLastModified(entityType);
        Log.w(TAG, "lastModifiedDate: " + lastModifiedDate + " = " + DateUtils.formatDBDate(new Date(lastModifiedDate)));
        // Checks records modified since the last known modification date
        dataSnapshot.f()
                .k("lastModified")
                .o(lastModifiedDate)
                .c(new i_2() {

            @Override
            public void onDataChange(com.google.firebase.database.a_2 dataSnapshot) {
                Log.w(TAG, "onDataChangeSingleValue: " + dataSnapshot.f() + " / " + dataSnapshot.d());
                Iterable<com.google.firebase.database.a_2> children = dataSnapshot.c();
                int count = 0;
                // The local change listener is turned off while rows are applied, so each row does
                // not send its own notification; the earlier state is restored in finally.
                boolean previousValue = MyCarDbAdapter.isDataChangeListenerEnabled();
                try {
                    MyCarDbAdapter.setDataChangeListenerEnabled(false);
                    for (com.google.firebase.database.a_2 child :  children) {
                        FirebaseDaoFactory.getRemoteDao(entityType).onDataChanged(child);
                        count ++;
                    }
                }
                finally {
                    MyCarDbAdapter.setDataChangeListenerEnabled(previousValue);
                    if (count > 0) {
                        MyCarDbAdapter.notifyDataChange(new CarDataChange(0L));
                    }
                }
                mDataInitByRef.add(entityType);
            }

            @Override
            public void onCancelled(m7.b_2 databaseError) {
            }
        });
    }

    /**
     * Builds this type's per-account path, creates its child listener and a value listener that
     * runs checkChildren, and stores both; enable(true) then passes them to the reference.
     */
    private void listenPath(final EntityType entityType) {
        Log.i(TAG, "Listen entityType: " + entityType);
        final b_2 reference = mDatabase.f().x(this.getPath(entityType));
        Log.i(TAG, "Listen path: " + reference.toString());
        // Keep this path synced locally
        reference.j(true);
        addOnChildChanged(entityType, reference);
        mValueEventListenersMap.put(entityType, new MainListener(reference, new i_2() {
            @Override
            public void onDataChange(com.google.firebase.database.a_2 dataSnapshot) {
                Log.w(TAG, "onDataChange: " + dataSnapshot.f());
                checkChildren(dataSnapshot, entityType);
            }

            @Override
            public void onCancelled(m7.b_2 databaseError) {
            }
        }));
    }

    /**
     * Ends by applying the saved sync preference through enable, so the listeners are passed to
     * their references only when that preference is on.
     */
    private void syncAll() {
        for (EntityType entityType : EntityType.values()) {
            listenPath(entityType);
        }
        enable(PreferencesHelper.getInstance().getHolder().isDataSyncEnabled());
    }

    /**
     * Each write operation picks the DAO for the type and passes this instance along.
     */
    @Override
    public void delete(EntityType type, String uid) {
        FirebaseDaoFactory.getRemoteDao(type).delete(this, uid);
    }

    @Override
    public void deleteByCar(EntityType type, String carUid) {
        FirebaseDaoFactory.getRemoteDao(type).deleteByCar(this, carUid);
    }

    @Override
    public void deleteByEventCode(EntityType type, String eventUid) {
        FirebaseDaoFactory.getRemoteDao(type).deleteByEventCode(this, eventUid);
    }

    /**
     * Sets the flag that isActive reads, then passes every stored child and value listener back to
     * its reference, with one set of calls for true and another for false. The false branch is the
     * one that stops them, and with empty maps only the flag changes.
     */
    @Override
    public void enable(boolean update) {
        this.mDataSyncEnabled = update;
        if (update) {
            for (Map.Entry<b_2, a_2> childEntry : mChildEventListenersMap.entrySet()) {
                childEntry.getKey().a(childEntry.getValue());
            }
            for (Map.Entry<EntityType, MainListener> listenerEntry : mValueEventListenersMap.entrySet()) {
                listenerEntry.getValue().databaseReference.c(listenerEntry.getValue().valueEventListener);
            }
        }
        else {
            for (Map.Entry<b_2, a_2> childEntry : mChildEventListenersMap.entrySet()) {
                childEntry.getKey().l(childEntry.getValue());
            }
            // Stop all update listeners
            for (Map.Entry<EntityType, MainListener> listenerEntry : mValueEventListenersMap.entrySet()) {
                listenerEntry.getValue().databaseReference.m(listenerEntry.getValue().valueEventListener);
            }
        }
    }

    /**
     * Listeners are stopped before the maps are cleared, because afterwards nothing records which
     * references hold them. Clearing mDataInitByRef makes isSynchInProgress true until each type
     * finishes checkChildren again. The finally block restores the change listener and sends one
     * CarDataChange even if syncAll throws.
     */
    @Override
    public void forceResync() {
        boolean previousValue = MyCarDbAdapter.isDataChangeListenerEnabled();
        MyCarDbAdapter.setDataChangeListenerEnabled(false);
        try {
            this.enable(false);
            this.mChildEventListenersMap.clear();
            this.mValueEventListenersMap.clear();
            this.mDataInitByRef.clear();
            this.updatesCount = new AtomicLong();
            // Enable it again
            this.syncAll();
        }
        finally {
            MyCarDbAdapter.setDataChangeListenerEnabled(previousValue);
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(0L));
        }
    }

    @Override
    public long getModifsCount() {
        return this.updatesCount.longValue();
    }

    /**
     * Gives "/" + mAuth.i().b0() + "/" when mAuth.i() is non-null and "/anonymous/" otherwise;
     * resetAll applies to this root.
     */
    protected String getPath() {
        if (this.mAuth.i() != null) {
            return "/" + this.mAuth.i().b0() + "/";
        }
        return "/anonymous/";
    }

    /**
     * Follows the same rule with the type's remoteTableName appended and no trailing slash, for
     * example "/anonymous/" + remoteTableName.
     */
    public String getPath(EntityType entityType) {
        if (this.mAuth.i() != null) {
            return "/" + this.mAuth.i().b0() + "/" + entityType.remoteTableName;
        }
        return "/anonymous/" + entityType.remoteTableName;
    }

    @Override
    public void insert(EntityType type, RemoteVO vo) {
        FirebaseDaoFactory.getRemoteDao(type).insert(this, vo);
    }

    /**
     * Both conditions must hold: the sync flag set by the constructor or by enable, and a non-null
     * mAuth.i().
     */
    @Override
    public boolean isActive() {
        return mDataSyncEnabled && this.mAuth.i() != null;
    }

    /**
     * This is true while fewer types have completed checkChildren than EntityType declares,
     * including when sync never started and the set is empty.
     */
    @Override
    public boolean isSynchInProgress() {
        return this.mDataInitByRef.size() != EntityType.values().length;
    }

    /**
     * Acts on the whole account root from getPath(), not on a single entity type.
     */
    @Override
    public void resetAll() {
        this.mDatabase.g(this.getPath()).B(null);
    }

    @Override
    public void update(EntityType type, RemoteVO vo) {
        FirebaseDaoFactory.getRemoteDao(type).update(this, vo);
    }

}
