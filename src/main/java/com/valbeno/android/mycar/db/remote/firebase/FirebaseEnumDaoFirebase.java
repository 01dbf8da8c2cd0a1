/*
 * Applies one remote enum entry to the local database for an enum-backed EntityType, with one DAO
 * instance cached per type. manageRemoteUpdate builds an EnumVO from the snapshot and sets its
 * category to the type's databaseEnumCode and its remote key to dataSnapshot.e(). It then creates
 * a local row when getIdByRemoteKey returns 0, or updates the row when the stored last-modified
 * differs. It returns the record's last-modified value.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.a_2;

import java.util.HashMap;
import java.util.Map;

class FirebaseEnumDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseEnumDaoFirebase";

    /**
     * Holds one instance per enum entity type, shared by every caller through getInstance.
     */
    private static final Map<EntityType, FirebaseEnumDaoFirebase> enumDaoMap = new HashMap<EntityType, FirebaseEnumDaoFirebase>();

    private final EntityType enumEntityType;

    private FirebaseEnumDaoFirebase(EntityType enumEntityType) {
        this.enumEntityType = enumEntityType;
    }

    private String getCategoryCode() {
        return this.enumEntityType.databaseEnumCode;
    }

    /**
     * The method is synchronized so concurrent callers see one cache. A first request for a type
     * with a null databaseEnumCode throws IllegalArgumentException.
     */
    public synchronized static FirebaseEnumDaoFirebase getInstance(EntityType enumEntityType) {
        if (!enumDaoMap.containsKey(enumEntityType)) {
            enumDaoMap.put(enumEntityType, new FirebaseEnumDaoFirebase(enumEntityType));
            if (enumEntityType.databaseEnumCode == null) {
                throw new IllegalArgumentException("EntityType must declare databaseEnumCode: " + enumEntityType);
            }
        }
        return enumDaoMap.get(enumEntityType);
    }

    @Override
    protected EntityType getEntityType() {
        return enumEntityType;
    }

    @Override
    protected long manageRemoteUpdate(a_2 dataSnapshot) {
        Context context = MyCarsApplication.getAppContext();
        EnumVO vo = EnumVO.from(dataSnapshot);
        vo.setCategory(this.getCategoryCode());
        vo.setRemoteKey(dataSnapshot.e());
        // Now updates local database
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            // Take modifs date
            long modifsDate = this.getLastModifiedByRemoteKey(dbAdapter, dataSnapshot);
            long enumId = this.getIdByRemoteKey(dbAdapter, dataSnapshot);
            // Data insert or update
            if (0 == enumId) {
                EnumDao.createEnum(dbAdapter, vo, false);
                Log.d(TAG, "enum created: " + dataSnapshot.g());
            }
            else if (modifsDate != vo.getLastModified()) {
                // The local id is copied onto the VO before updateEnum is called with it.
                vo.setId(enumId);
                EnumDao.updateEnum(dbAdapter, vo, false);
                Log.d(TAG, "enum updated: " + dataSnapshot.g());
            }
        }
        finally {
            // The adapter is closed in finally, so it is released even when createEnum or
            // updateEnum throws.
            dbAdapter.close();
        }
        // The remote last-modified is returned even when nothing was written because the dates
        // matched.
        return vo.getLastModified();
    }
}
