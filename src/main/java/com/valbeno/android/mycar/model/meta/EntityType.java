/*
 * Lists the kinds of stored data, each with a local table name and a remote table name; PREFS has
 * no local table. Entries built with the three-argument constructor also carry a database enum
 * code. The static block indexes those codes so that getEntityType can map an EnumVO's category
 * back to its entity type. cleanRemoteCache resets every type's last-modified value in
 * preferences.
 */
package com.valbeno.android.mycar.model.meta;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.model.EnumVO;

import java.util.HashMap;
import java.util.Map;

public enum EntityType {

    //===========
    // Shared Preferences
    //===========
    PREFS(null, "settings"),

    //==========
    // EnumVO
    //==========
    SERVICE_CATEGORY("services", "service_category"),
    FUEL_SUBTYPE("enums", "fuel_subtype", "FuelSubtype"),
    DRIVING_STYLE("enums", "driving_style", "DrivingStyle"),
    ROAD_TYPE("enums", "road_type", "RoadType"),
    PAYMENT_METHODS("enums", "payment_methods", "PaymentMethod"),
    TRIP_TYPE("enums", "trip_type", "TripType"),
    CLIENT("enums", "client", "Client"),
    TAG_TYPE("enums", "tag_type", "TagType"),
    NOTE_TYPE("enums", "note_type", "NoteType"),
    BILL_TYPE("bills_type", "bill_type"),

    //===========
    // EntityVO
    //===========
    CAR("cars", "cars"),
    REFUEL("items", "refuel"),
    BILL("bills", "bill"),
    SERVICE("services_records", "service"),
    NOTE("Note", "note"),
    TRIP("trips", "trip"),
    REMINDER("reminders", "reminder"),
    REMINDER_EVENT("reminder_event", "reminder_event"),

    ;

    /**
     * Holds only the eight entries with a non-null databaseEnumCode, FUEL_SUBTYPE through
     * NOTE_TYPE; SERVICE_CATEGORY and BILL_TYPE use the two-argument constructor and are not keyed
     * here.
     */
    private static final Map<String, EntityType> enumEntityMapByCategoryCode;

    static {

        enumEntityMapByCategoryCode = new HashMap<>();

        // Enum constants are constructed before this static initializer runs, so values() is
        // complete at this point.
        for (EntityType et : EntityType.values()) {
            if (et.databaseEnumCode != null) {
                enumEntityMapByCategoryCode.put(et.databaseEnumCode, et);
            }
        }
    }

    public final String tableName;
    public final String remoteTableName;
    public final String databaseEnumCode;

    EntityType(String tableName, String remoteTableName) {
        this.remoteTableName = remoteTableName;
        this.tableName = tableName;
        this.databaseEnumCode = null;
    }

    EntityType(String tableName, String remoteTableName, String categoryVOCodeTemp) {
        this.remoteTableName = remoteTableName;
        this.tableName = tableName;
        this.databaseEnumCode = categoryVOCodeTemp;
    }

    /**
     * Returns null when no entry has the category as its code; a null vo throws
     * NullPointerException.
     */
    public static EntityType getEntityType(EnumVO vo) {
        return enumEntityMapByCategoryCode.get(vo.getCategory());
    }

    public static void cleanRemoteCache() {

        PreferencesHolder preferences = PreferencesHelper.getInstance().getHolder();

        for (EntityType entityType : EntityType.values()) {
            // Writes 0L for every entry, including PREFS and the entries without a remote-side
            // code.
            preferences.setEntityTypeLastModified(entityType, 0L);
        }
    }
}
