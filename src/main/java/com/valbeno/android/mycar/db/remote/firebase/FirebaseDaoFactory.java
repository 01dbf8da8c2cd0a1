/*
 * Maps an EntityType to the remote DAO that syncs it. Most types get their own class's instance.
 * Seven types share FirebaseEnumDaoFirebase.getInstance, each passing its own type: fuel subtype,
 * driving style, road type, client, trip type, tag type and note type. Any other type gets one
 * shared NullFirebaseRemoteDao. Because every equals call is made on a constant, a null entityType
 * falls through to that fallback without an exception.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import com.valbeno.android.mycar.model.meta.EntityType;

class FirebaseDaoFactory {

    /**
     * One fallback instance, created when the class loads and returned for every unmatched type.
     */
    private static final NullFirebaseRemoteDao nullDao = new NullFirebaseRemoteDao();

    /**
     * Each branch goes through getInstance. For bills, bill types and cars that method caches, so
     * repeated lookups return the same object.
     */
    public static FirebaseRemoteDao getRemoteDao(final EntityType entityType) {

        FirebaseRemoteDao result;

        if (EntityType.REFUEL.equals(entityType)) {
            result = FirebaseRefuelDaoFirebase.getInstance();

        } else if (EntityType.BILL.equals(entityType)) {
            result = FirebaseBillDaoFirebase.getInstance();

        } else if (EntityType.SERVICE.equals(entityType)) {
            result = FirebaseServiceDaoFirebase.getInstance();

        } else if (EntityType.CAR.equals(entityType)) {
            result = FirebaseCarDaoFirebase.getInstance();

        } else if (EntityType.PREFS.equals(entityType)) {
            result = FirebaseSettingsDaoFirebase.getInstance();

        } else if (EntityType.NOTE.equals(entityType)) {
            result = FirebaseNoteDaoFirebase.getInstance();

        } else if (EntityType.TRIP.equals(entityType)) {
            result = FirebaseTripDaoFirebase.getInstance();

        } else if (EntityType.FUEL_SUBTYPE.equals(entityType)) {
            // The type is passed on so that one enum DAO class can serve several entity types.
            // Whether those calls share an instance depends on
            // FirebaseEnumDaoFirebase.getInstance.
            result = FirebaseEnumDaoFirebase.getInstance(EntityType.FUEL_SUBTYPE);

        } else if (EntityType.SERVICE_CATEGORY.equals(entityType)) {
            result = FirebaseServiceCategoryDaoFirebase.getInstance();

        } else if (EntityType.DRIVING_STYLE.equals(entityType)) {
            result = FirebaseEnumDaoFirebase.getInstance(EntityType.DRIVING_STYLE);

        } else if (EntityType.ROAD_TYPE.equals(entityType)) {
            result = FirebaseEnumDaoFirebase.getInstance(EntityType.ROAD_TYPE);

        } else if (EntityType.CLIENT.equals(entityType)) {
            result = FirebaseEnumDaoFirebase.getInstance(EntityType.CLIENT);

        } else if (EntityType.TRIP_TYPE.equals(entityType)) {
            result = FirebaseEnumDaoFirebase.getInstance(EntityType.TRIP_TYPE);

        } else if (EntityType.TAG_TYPE.equals(entityType)) {
            result = FirebaseEnumDaoFirebase.getInstance(EntityType.TAG_TYPE);

        } else if (EntityType.NOTE_TYPE.equals(entityType)) {
            result = FirebaseEnumDaoFirebase.getInstance(EntityType.NOTE_TYPE);

        } else if (EntityType.BILL_TYPE.equals(entityType)) {
            result = FirebaseBillTypeDaoFirebase.getInstance();

        } else if (EntityType.REMINDER.equals(entityType)) {
            result = FirebaseReminderDaoFirebase.getInstance();

        } else if (EntityType.REMINDER_EVENT.equals(entityType)) {
            result = FirebaseReminderEventDaoFirebase.getInstance();

        } else {
            // Reached for null and for any type not listed above. For example, getRemoteDao(null)
            // returns nullDao.
            result = nullDao;
        }

        return result;
    }

}
