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
import com.google.firebase.firestore.c0_2;
import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.e_2;
import com.google.firebase.firestore.g_2;
import com.google.firebase.firestore.k_2;
import com.google.firebase.firestore.l_2;
import com.google.firebase.firestore.r_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class FirestoreDb implements RemoteDb {

    private static final String TAG = "FirestoreDb";

    protected static FirestoreDb instance;

    protected final FirebaseFirestore mDatabase;

    private final FirebaseAuth mAuth;

    private final Set<EntityType> mDataInitByRef;

    private final Map<EntityType, r_2> mListenerByEntityTypeMap;

    private boolean mDataSyncEnabled;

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
        this.mDatabase = FirebaseFirestore.g();
        this.mDatabase.l(new l_2.b_2()
                .g(-1L)
                .f());

        this.mDataSyncEnabled = PreferencesHelper.getInstance().getHolder().isDataSyncEnabled();

        if (isActive()) {
            syncAll();
        }
    }

    private e_2 getUserDocument() {
        if (null != this.mAuth.i()) {
            String path = "/users/" + this.mAuth.i().b0() + "/";

            return this.mDatabase.b(path);
        }

        return null;
    }

    private void listenPath(final EntityType entityType) {
        Log.i(TAG, "Listen entityType: " + entityType);

        r_2 listenerRegistration =
                this.mDatabase
                        .a(getPath(entityType))
                        .b(new g_2<c0_2>() {
                            @Override
                            public void onEvent(c0_2 documentSnapshots, k_2 e) {
                                if (e != null) {
                                    Log.w(TAG, "Listen failed.", e);
                                    return;
                                }

                                if (null != documentSnapshots && !documentSnapshots.isEmpty()) {
                                    List<c_2> changes = documentSnapshots.e();

                                    FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);

                                    for (c_2 snapshot : changes) {
                                        remoteDao.onDataChanged(snapshot);
                                    }
                                }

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

    @Override
    public void enable(boolean enable) {
        this.mDataSyncEnabled = enable;
        if(enable){
            syncAll();
        } else {
            for(r_2 listenerRegistration : this.mListenerByEntityTypeMap.values()){
                listenerRegistration.remove();
            }
        }
    }

    @Override
    public void forceResync() {
        boolean previousListenerActive = MyCarDbAdapter.isDataChangeListenerEnabled();
        MyCarDbAdapter.setDataChangeListenerEnabled(false);

        try {
            enable(false);
            this.mDataInitByRef.clear();
            this.updatesCount = new AtomicLong();
            syncAll();
        } finally {
            enable(PreferencesHelper.getInstance().getHolder().isDataSyncEnabled());
            MyCarDbAdapter.setDataChangeListenerEnabled(previousListenerActive);
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(0));
        }

    }

    public FirebaseFirestore getDatabase(){
        return mDatabase;
    }

    @Override
    public long getModifsCount(){
        return this.updatesCount.longValue();
    }

    public String getPath(EntityType entityType) {
        String userId = (null != this.mAuth.i() ? this.mAuth.i().b0() : "anonymous");
        String path = "/users/"
                + userId
                + "/" + entityType.remoteTableName;

        return this.mDatabase.a(path).l();
    }

    @Override
    public void insert(EntityType entityType, RemoteVO remoteVO) {
        FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);
        remoteDao.insert(this, remoteVO);
    }

    @Override
    public boolean isActive() {
        return this.mDataSyncEnabled && null != this.mAuth.i();
    }

    @Override
    public boolean isSynchInProgress() {
        return this.mDataInitByRef.size() != EntityType.values().length;
    }

    @Override
    public void resetAll() {
        e_2 userDocument = getUserDocument();

        userDocument.e(null);
    }

    @Override
    public void update(EntityType entityType, RemoteVO remoteVO) {
        FirestoreRemoteDao remoteDao = FirestoreDaoFactory.getRemoteDao(entityType);
        remoteDao.update(this, remoteVO);
    }

}
