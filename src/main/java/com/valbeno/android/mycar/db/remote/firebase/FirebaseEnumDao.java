/*
 * Imports remote snapshots for several enum-like entity types with one class. It keeps one
 * instance per EntityType in a static cache. Each instance stamps imported rows with its type's
 * databaseEnumCode as the category. The import then follows the shared pattern: look up by remote
 * key, create when the id is 0, and update when last-modified differs.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.a.b_2;

import java.util.HashMap;
import java.util.Map;

class FirebaseEnumDao extends AbstractFirebaseDao {

    /**
     * Holds one instance per EntityType. It is read and filled only inside the synchronized
     * getInstance.
     */
    private static final Map<EntityType, FirebaseEnumDao> enumDaoMap = new HashMap<EntityType, FirebaseEnumDao>();
    /**
     * Fixed at construction; it drives both getEntityType and the category code.
     */
    private final EntityType entityType;

    private FirebaseEnumDao(EntityType enumType) {
        entityType = enumType;
    }

    private String getCategoryCode() {
        return entityType.databaseEnumCode;
    }

    /**
     * The first request for a type builds and caches its instance. A type whose databaseEnumCode
     * is null makes that first call throw IllegalArgumentException.
     */
    public static synchronized FirebaseEnumDao getInstance(EntityType enumType) {
        if (!enumDaoMap.containsKey(enumType)) {
            enumDaoMap.put(enumType, new FirebaseEnumDao(enumType));
            if (enumType.databaseEnumCode == null) {
                throw new IllegalArgumentException("EntityType must declare databaseEnumCode: " + enumType);
            }
        }
        return enumDaoMap.get(enumType);
    }

    /**
     * This TAG has the same value as FirebaseNoteDao's.
     */
    private static final String TAG = "FirebaseNoteDao";

    @Override
    protected EntityType getEntityType() {
        return entityType;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        EnumVO enumVO = EnumVO.from(objectToImport);
        // The category is overwritten with this instance's code, so every row imported through one
        // instance gets that category, whatever EnumVO.from set.
        enumVO.setCategory(getCategoryCode());
        enumVO.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {

            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long ObjectItemId = getIdByRemoteKey(dbHelper, objectToImport);

            // An id of 0 means no local enum row has this remote key, so one is created. Otherwise
            // the row is rewritten only when the timestamps differ, for example stored 10 and
            // incoming 20.
            if (0 == ObjectItemId) {
                EnumDao.createEnum(dbHelper, enumVO, false);
                Log.d(TAG, "enum created: " + objectToImport.a());
            } else {
                if (recordLastModified != enumVO.getLastModified()) {
                    enumVO.setId(ObjectItemId);
                    EnumDao.updateEnum(dbHelper, enumVO, false);
                    Log.d(TAG, "enum updated: " + objectToImport.a());
                }
            }

        } finally {
            dbHelper.close();
        }

        return enumVO.getLastModified();
    }
}
