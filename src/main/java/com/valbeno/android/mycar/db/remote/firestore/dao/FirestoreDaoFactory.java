/*
 * Maps each EntityType to the Firestore DAO that syncs it. Most types get their own singleton. The
 * seven enum-like types (FUEL_SUBTYPE, DRIVING_STYLE, ROAD_TYPE, CLIENT, TRIP_TYPE, TAG_TYPE,
 * NOTE_TYPE) share the FirestoreEnumDao class, with one instance per type. Any other value gets a
 * shared null DAO, so callers never receive null.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.db.remote.firestore.FirestoreRemoteDao;
import com.valbeno.android.mycar.db.remote.firestore.NullFirestoreRemoteDao;
import com.valbeno.android.mycar.model.meta.EntityType;

public class FirestoreDaoFactory {

    /**
     * Null remote DAO, useful to represent unknown or remotely unmanaged EntityType.
     * Does nothing and returns default values.
     */
    private static final NullFirestoreRemoteDao nullDao = new NullFirestoreRemoteDao();

    /**
     * Checks the 18 handled types in sequence with EntityType.X.equals(entityType), so a null
     * argument matches no branch and returns nullDao instead of throwing. For example,
     * getRemoteDao(EntityType.ROAD_TYPE) returns
     * FirestoreEnumDao.getInstance(EntityType.ROAD_TYPE); a second call with ROAD_TYPE returns
     * that same object.
     */
    public static FirestoreRemoteDao getRemoteDao(EntityType entityType) {
        if (EntityType.REFUEL.equals(entityType)) {
            return FirestoreRefuelDao.getInstance();
        } else if (EntityType.BILL.equals(entityType)) {
            return FirestoreBillDao.getInstance();
        } else if (EntityType.SERVICE.equals(entityType)) {
            return FirestoreServiceDao.getInstance();
        } else if (EntityType.CAR.equals(entityType)) {
            return FirestoreCarRemoteDao.getInstance();
        } else if (EntityType.PREFS.equals(entityType)) {
            return FirestoreSettingsDao.getInstance();
        } else if (EntityType.NOTE.equals(entityType)) {
            return FirestoreNoteDao.getInstance();
        } else if (EntityType.TRIP.equals(entityType)) {
            return FirestoreTripDao.getInstance();
        } else if (EntityType.FUEL_SUBTYPE.equals(entityType)) {
            // Each enum branch passes its own type, so every enum type gets a separate
            // FirestoreEnumDao, each with its own category code.
            return FirestoreEnumDao.getInstance(EntityType.FUEL_SUBTYPE);
        } else if (EntityType.DRIVING_STYLE.equals(entityType)) {
            return FirestoreEnumDao.getInstance(EntityType.DRIVING_STYLE);
        } else if (EntityType.ROAD_TYPE.equals(entityType)) {
            return FirestoreEnumDao.getInstance(EntityType.ROAD_TYPE);
        } else if (EntityType.CLIENT.equals(entityType)) {
            return FirestoreEnumDao.getInstance(EntityType.CLIENT);
        } else if (EntityType.TRIP_TYPE.equals(entityType)) {
            return FirestoreEnumDao.getInstance(EntityType.TRIP_TYPE);
        } else if (EntityType.TAG_TYPE.equals(entityType)) {
            return FirestoreEnumDao.getInstance(EntityType.TAG_TYPE);
        } else if (EntityType.NOTE_TYPE.equals(entityType)) {
            return FirestoreEnumDao.getInstance(EntityType.NOTE_TYPE);
        } else if (EntityType.SERVICE_CATEGORY.equals(entityType)) {
            return FirestoreServiceCategoryDao.getInstance();
        } else if (EntityType.BILL_TYPE.equals(entityType)) {
            return FirestoreBillTypeDao.getInstance();
        } else if (EntityType.REMINDER.equals(entityType)) {
            return FirestoreReminderDao.getInstance();
        } else if (EntityType.REMINDER_EVENT.equals(entityType)) {
            return FirestoreReminderEventDao.getInstance();
        } else {
            // Fallback for any type not listed above, including null.
            return nullDao;
        }
    }
}
