/*
 * Syncs Firestore changes for enum-like entity types, using one DAO instance per EntityType kept
 * in a static map. Each parsed document is stamped with the type's databaseEnumCode as its
 * category, and creates and updates then go to EnumDao with a false flag.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

import java.util.HashMap;
import java.util.Map;

/**
 * DAO for firebase to access enum records (fuel/driving style/note/tag etc.).
 */
class FirestoreEnumDao extends AbstractFirestoreRemoteDao {

    /**
     * Registry keyed by entity type; it is read and written only inside the synchronized
     * getInstance.
     */
    private static final Map<EntityType, FirestoreEnumDao> enumDaoMap = new HashMap<>();
    /**
     * Fixed at construction; it decides both getEntityType and the category stamped on parsed
     * records.
     */
    private final EntityType enumEntityType;

    private FirestoreEnumDao(final EntityType enumEntityType) {
        this.enumEntityType = enumEntityType;
    }

    private String getCategoryCode() {
        return this.enumEntityType.databaseEnumCode;
    }

    /**
     * On first request for a type, this creates and registers a new DAO. If that type has no
     * databaseEnumCode, it then throws IllegalArgumentException. Later calls for a registered type
     * return the stored instance.
     */
    public static synchronized FirestoreEnumDao getInstance(final EntityType enumEntityType) {
        if (!enumDaoMap.containsKey(enumEntityType)) {
            FirestoreEnumDao instance = new FirestoreEnumDao(enumEntityType);
            enumDaoMap.put(enumEntityType, instance);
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
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        // Every EnumVO parsed here gets this DAO's category code, so records handled by, say, the
        // TAG_TYPE instance all carry the TAG_TYPE databaseEnumCode.
        EnumVO enumVO = EnumVO.from(doc);
        enumVO.setCategory(getCategoryCode());
        return enumVO;
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // The cast throws ClassCastException if the record is not an EnumVO.
        EnumDao.createEnum(dbAdapter, (EnumVO) remoteVO, false);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        EnumDao.updateEnum(dbAdapter, (EnumVO) remoteVO, false);
    }
}
