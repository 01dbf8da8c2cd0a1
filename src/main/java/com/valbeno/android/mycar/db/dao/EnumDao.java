/*
 * Reads and writes rows of the local "enums" table, where each row holds an id, a category, a code
 * and a parent id, and returns them as EnumVO objects or as string arrays for pickers. Inserts and
 * updates build their values through voToArgs, then call MyCarDbAdapter.notifyDataChange and,
 * unless the caller passes false, send the record to RemoteDbHelper. Most methods need a
 * MyCarDbAdapter that the caller has already opened. The methods that take a Context open and
 * close their own adapter. Fuel subtypes are stored under two categories, FuelSubtype and
 * FuelOctane, and are filtered by parent id.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valbeno.android.mycar.db.DatabaseEnums;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EnumDao implements DatabaseModel {

    /**
     * parseEnum(Cursor) reads these columns by position 0 to 3, so any query that passes this
     * array must keep this order.
     */
    private static final String[] ENUM_SELECT_COLUMNS = {"_id", "category",
            "code", "parent_id"};

    /**
     * Check if there are enums that must be populated with default values
     */
    public static void checkDefaultEnums(MyCarDbAdapter db, Context context) {
        // Each of the four groups is checked on its own, and defaults are written only into a
        // group that is empty. The fuel check counts FuelSubtype and FuelOctane rows together, so
        // fuel defaults are created only when both categories are empty.
        if (getAllFuelSubtypes(db).length == 0) {
            DatabaseEnums.createDefaultFuelSubtype(db.getMDb(), context);
        }

        if (getAllDrivingStylesString(db).length == 0) {
            DatabaseEnums.createDefaultDrivingStyle(db.getMDb(), context);
        }

        if (getAllRoadTypesString(db).length == 0) {
            DatabaseEnums.createDefaultRoadType(db.getMDb(), context);
        }

        if (getAllPaymentMethodsString(db).length == 0) {
            DatabaseEnums.createDefaultPaymentMethods(db.getMDb(), context);
        }
    }

    /**
     * Same as the three-argument form with sendToServer set to true.
     */
    public static long createEnum(MyCarDbAdapter db, EnumVO enumVO) {
        return createEnum(db, enumVO, true);
    }

    public static long createEnum(MyCarDbAdapter db, EnumVO enumVO, boolean sendToServer) {
        // A code is required, and the pair of category and code must be unused. For example, if a
        // "RoadType" row with code "City" already exists, the method returns -1 and nothing is
        // inserted, notified or sent.
        EnumVO otherEnum = StringUtils.isEmpty(enumVO.getCode()) ? null : getEnum(db, enumVO.getCategory(), enumVO.getCode());
        if (otherEnum != null || StringUtils.isEmpty(enumVO.getCode()))
            return -1; // already exists or has no code

        ContentValues initialValues = new ContentValues();
        voToArgs(enumVO, initialValues);
        long id = db.getMDb().insert("enums", null, initialValues);
        // The row id from the insert is stored on the VO before it is sent, so the remote call
        // receives the local id.
        enumVO.setId(id);
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newEnumDataChange());
        if (sendToServer) {
            RemoteDbHelper.getInstance().insert(EntityType.getEntityType(enumVO), enumVO);
        }
        return id;
    }

    public static boolean deleteEnum(MyCarDbAdapter db, long enumId) {
        // Only the local row is removed, with no remote call. Listeners are notified only when at
        // least one row matched.
        int result = db.getMDb().delete("enums", "_id" + "=" + enumId, null);
        if (result > 0)
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newEnumDataChange());
        return result > 0;
    }

    /**
     * Removes every row in the category whose code is null or an empty string. It opens its own
     * writable adapter, closes it in finally even if the delete throws, and sends no change
     * notification.
     */
    public static void deleteEnumWithNoName(Context context, String category) {
        MyCarDbAdapter db = new MyCarDbAdapter(context);
        try {
            db.open();
            db.getMDb().delete("enums", "category=? and (code is null or code=\"\")", new String[]{category});
        } finally {
            db.close();
        }
    }

    public static String[] getAllDrivingStylesString(MyCarDbAdapter db) {
        return getAllEnumsString(db, "DrivingStyle");
    }

    /**
     * The empty string sits at index 0, so the stored codes start at index 1, in code order.
     */
    public static String[] getAllDrivingStylesStringWithEmptyValue(MyCarDbAdapter db) {
        List<String> list = new ArrayList<String>();
        list.add("");
        list.addAll(Arrays.asList(getAllDrivingStylesString(db)));
        return list.toArray(new String[list.size()]);
    }

    /**
     * The caller must close the returned cursor. Its columns are _id, code and parent_id, which is
     * the layout parseEnum(Cursor, String) expects.
     */
    public static Cursor getAllEnumsCursor(MyCarDbAdapter db, String category) {
        return db.getMDb().query("enums", new String[]{"_id", "code", "parent_id"}, "category" + "=?", new String[]{category},
                null, null, "code");
    }

    /**
     * Returns the codes of one category, sorted by code. A category with no rows gives an empty
     * array. The result is null only if the query returns a null cursor.
     */
    private static String[] getAllEnumsString(MyCarDbAdapter db, String category) {
        String[] results = null;
        Cursor cursor = null;
        try {
            cursor = db.getMDb().query("enums", new String[]{"code"}, "category" + "=?", new String[]{category},
                    null, null, "code");
            if (cursor != null) {
                results = new String[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    results[i++] = cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Same as the two-argument form, but also matches parent_id against parentId, which is bound
     * as a string parameter.
     */
    private static String[] getAllEnumsString(MyCarDbAdapter db, String category, String parentId) {
        String[] results = null;
        Cursor cursor = null;
        try {
            cursor = db.getMDb().query("enums", new String[]{"code"}, "category" + "=? and " + "parent_id" + "=?",
                    new String[]{category, parentId}, null, null, "code");
            if (cursor != null) {
                results = new String[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    results[i++] = cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Rows from both fuel categories, sorted first by parent_id and then by code. The caller
     * closes the cursor.
     */
    public static Cursor getAllFuelSubTypesCursor(MyCarDbAdapter db) {
        return db.getMDb().query("enums", new String[]{"_id", "code", "parent_id"},
                "category" + " IN(?,?)", new String[]{"FuelSubtype", "FuelOctane"}, null, null,
                "parent_id" + ", " + "code");
    }

    /**
     * Full rows from both fuel categories in no set order. checkDefaultEnums uses the length of
     * this array to decide whether fuel defaults are needed.
     */
    public static EnumVO[] getAllFuelSubtypes(MyCarDbAdapter db) {
        EnumVO[] results = null;
        Cursor cursor = null;
        try {
            cursor = db.getMDb().query("enums", ENUM_SELECT_COLUMNS,
                    "category" + " IN (?,?)", new String[]{"FuelSubtype", "FuelOctane"}, null, null, null);
            if (cursor != null) {
                results = new EnumVO[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    EnumVO record = parseEnum(cursor);
                    results[i++] = record;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public static String[] getAllFuelSubtypes(MyCarDbAdapter db, FuelTypeE fuelType) {
        String[] results = null;
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder("category");
            whereClause.append(" IN (?,?)");
            // With a fuel type, the result keeps rows whose parent_id is -1 as well as rows whose
            // parent matches fuelType.getValueForFuelSubType(). With null, every row of both
            // categories is returned. The parent value is written into the SQL text, so only the
            // two category placeholders are bound.
            if (fuelType != null) {
                whereClause.append(" AND (")
                        .append("parent_id").append("=-1")
                        .append(" OR ")
                        .append("parent_id").append("=")
                        .append(fuelType.getValueForFuelSubType())
                        .append(")");
            }
            cursor = db.getMDb().query("enums",
                    new String[]{"code"}, whereClause.toString(),
                    new String[]{"FuelSubtype", "FuelOctane"}, null, null, "parent_id" + ", " + "code");
            if (cursor != null) {
                results = new String[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    results[i++] = cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Merges the per-type results into a LinkedHashSet, which drops repeated codes and keeps
     * first-seen order. For example, if type A gives [x, a1] and type B gives [x, b1], the result
     * is [x, a1, b1]. A null or empty list falls back to every subtype.
     */
    public static String[] getAllFuelSubtypes(MyCarDbAdapter db, List<FuelTypeE> fuelTypes) {
        if (fuelTypes == null || fuelTypes.isEmpty()) {
            return getAllFuelSubtypes(db, (FuelTypeE) null);
        }
        Set<String> results = new LinkedHashSet<String>();
        for (FuelTypeE fuelType : fuelTypes) {
            results.addAll(Arrays.asList(getAllFuelSubtypes(db, fuelType)));
        }
        return results.toArray(new String[results.size()]);
    }

    /**
     * Builds an array one slot longer, puts "" at index 0 and copies the subtypes into indexes 1
     * onward.
     */
    public static String[] getAllFuelSubtypesWithEmptyString(MyCarDbAdapter db, FuelTypeE fuelType) {
        String[] fuelSubtypes = getAllFuelSubtypes(db, fuelType);
        String[] newArray = new String[fuelSubtypes.length + 1];
        newArray[0] = "";
        System.arraycopy(fuelSubtypes, 0, newArray, 1, fuelSubtypes.length);

        return newArray;
    }

    public static String[] getAllPaymentMethodsString(MyCarDbAdapter db) {
        return getAllEnumsString(db, "PaymentMethod");
    }

    public static String[] getAllRoadTypesString(MyCarDbAdapter db) {
        return getAllEnumsString(db, "RoadType");
    }

    public static String[] getAllRoadTypesStringWithEmptyValue(MyCarDbAdapter db) {
        List<String> list = new ArrayList<String>();
        list.add("");
        list.addAll(Arrays.asList(getAllRoadTypesString(db)));
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns null when no row has this id.
     */
    public static EnumVO getEnum(MyCarDbAdapter db, long rowId) {
        Cursor cursor =
                db.getMDb().query("enums", ENUM_SELECT_COLUMNS, "_id" + "=?",
                        new String[]{Long.toString(rowId)}, null, null, null);
        EnumVO result = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = parseEnum(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns only the first matching row, or null when the pair of category and code is absent.
     */
    public static EnumVO getEnum(MyCarDbAdapter db, String category, String code) {
        Cursor cursor =
                db.getMDb().query("enums", ENUM_SELECT_COLUMNS, "category" + "=? AND " + "code" + "=?",
                        new String[]{category, code}, null, null, null);
        EnumVO enumVO = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                enumVO = parseEnum(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return enumVO;
    }

    /**
     * Returns null both for an empty code and for a code that is not in the category. Otherwise it
     * returns the row id.
     */
    public static Long getEnumId(MyCarDbAdapter adapter, String category, String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        EnumVO enumVO = EnumDao.getEnum(adapter, category, code);
        if (enumVO != null) {
            return enumVO.getId();
        }
        return null;
    }

    /**
     * Opens a readable adapter of its own. The array is fully built before finally closes the
     * adapter.
     */
    public static String[] getEnumStrings(Context context, String category) {
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            return EnumDao.getAllEnumsString(dbAdapter, category);
        } finally {
            dbAdapter.close();
        }
    }

    private static String[] getEnumStrings(Context context, String category, String parentId) {
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            return EnumDao.getAllEnumsString(dbAdapter, category, parentId);
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * The empty string is placed first, ahead of the category's codes in code order.
     */
    public static String[] getEnumsStringWithEmptyValue(Context context, String category) {
        List<String> list = new ArrayList<String>();
        list.add("");
        list.addAll(Arrays.asList(getEnumStrings(context, category)));
        return list.toArray(new String[list.size()]);
    }

    public static String[] getEnumsStringWithEmptyValue(Context context, String category, String parentId) {
        List<String> list = new ArrayList<String>();
        list.add("");
        list.addAll(Arrays.asList(getEnumStrings(context, category, parentId)));
        return list.toArray(new String[list.size()]);
    }

    /**
     * Reads values by column position, so the cursor must have been queried with
     * ENUM_SELECT_COLUMNS.
     */
    private static EnumVO parseEnum(Cursor cursor) {
        EnumVO record = new EnumVO();
        record.setId(cursor.getInt(0));
        record.setCategory(cursor.getString(1));
        record.setCode(cursor.getString(2));
        record.setParentId(cursor.getInt(3));
        return record;
    }

    /**
     * Used for cursors whose columns are _id, code and parent_id, such as those from
     * getAllEnumsCursor and getAllFuelSubTypesCursor. Those cursors carry no category column, so
     * the caller supplies the category.
     */
    public static EnumVO parseEnum(Cursor cursor, String category) {
        EnumVO record = new EnumVO();
        record.setId(cursor.getInt(0));
        record.setCode(cursor.getString(1));
        record.setParentId(cursor.getInt(2));
        record.setCategory(category);
        return record;
    }

    public static long updateEnum(MyCarDbAdapter db, EnumVO enumVO) {
        return updateEnum(db, enumVO, true);
    }

    /**
     * Unlike createEnum, this performs no duplicate or empty-code check. It returns the number of
     * rows updated and notifies listeners even when that number is 0. The remote update still runs
     * when sendToServer is true.
     */
    public static long updateEnum(MyCarDbAdapter db, EnumVO enumVO, boolean sendToServer) {
        ContentValues args = new ContentValues();
        voToArgs(enumVO, args);

        long result = db.getMDb().update("enums", args, "_id" + "=" + enumVO.getId(), null);
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newEnumDataChange());
        if (sendToServer) {
            RemoteDbHelper.getInstance().update(EntityType.getEntityType(enumVO), enumVO);
        }
        return result;
    }

    /**
     * The id is not written, so an insert lets the database assign _id and an update never changes
     * it.
     */
    private static void voToArgs(EnumVO vo, ContentValues args) {
        args.put("parent_id", vo.getParentId());
        args.put("category", vo.getCategory());
        args.put("code", vo.getCode());
    }

}
