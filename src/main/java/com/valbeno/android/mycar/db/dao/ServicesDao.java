package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.EntityShort;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.ArrayUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.PictureHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain old java object DAO for Services.
 *
 */
public class ServicesDao implements DatabaseModel {
    /**
     * Default tag to put for logging.
     */
    private final static String TAG = "ServicesDao";

    /**
     * Columns selected from services_records.
     */
    private static final String[] SERVICE_RECORD_SELECT_COLUMNS = new String[]{
            "_id", "_rkey", "last_modified", "car_id", "date", "note", "cost", "odometer", "garage",
            "pos_curr", "pos_curr_rate", "cost_def_curr", "payment_method"
    };

    /**
     * Same as the full overload with remote sync enabled.
     */
    public static long createServiceCategory(MyCarDbAdapter mdHelper, ServiceCategoryVO service) {
        return createServiceCategory(mdHelper, service, true);
    }

    /**
     * Create a new Service Category using the data provided. If the
     * Service Category is successfully created return the new rowId,
     * otherwise return a -1 to indicate failure.
     *
     * @param mdHelper database helper
     * @param service  new service category object
     * @return the long
     */
    public static long createServiceCategory(MyCarDbAdapter mdHelper, ServiceCategoryVO service,
            boolean syncRemote) {
        ContentValues values = new ContentValues();
        values.put("_rkey", service.getRemoteKey());
        values.put("last_modified", service.getLastModified());
        // The description is stored in the column named "dec".
        values.put("dec", service.getDesc());
        values.put("name", service.getName());
        values.put("active", service.isActive());
        values.put("deleteable", service.isDeletable());
        long id = mdHelper.getMDb().insert("services", null, values);

        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newServiceCategoryDataChange());

        // The id is set on the vo before the remote insert, even when insert returned -1. The
        // change is broadcast whether or not the row was written.
        service.setId(id);
        if (syncRemote) {
            RemoteDbHelper.getInstance().insert(EntityType.SERVICE_CATEGORY, service);
        }

        return id;
    }

    /**
     * Same as the full overload with remote sync enabled.
     */
    public static long createServiceRecord(MyCarDbAdapter mdHelper, ServiceRecordVO vo) {
        return createServiceRecord(mdHelper, vo, true);
    }

    /**
     * Create a new ServiceVO using the data available.
     *
     * @param mdHelper Database instance.
     * @param vo       serviceVO
     * @return New record id or -1.
     */
    public static long createServiceRecord(MyCarDbAdapter mdHelper, ServiceRecordVO vo,
            boolean syncRemote) {
        ContentValues values = voToArgs(vo, mdHelper);

        // The new id is set on vo before links and pictures are written, so they refer to this
        // row.
        long id = mdHelper.getMDb().insert("services_records", null, values);
        vo.setId(id);

        // A null id list inserts no links. Each id is inserted as given, so a repeated id gives a
        // repeated link.
        if (vo.getServiceIds() != null) {
            for (Long serviceId : vo.getServiceIds()) {
                ContentValues serviceValues = new ContentValues();
                serviceValues.put("service_id", serviceId);
                serviceValues.put("service_record_id", id);
                mdHelper.getMDb().insert("services_links", null, serviceValues);
            }
        }

        PictureHelper.createPictures(vo, mdHelper);

        // The remote insert runs after links and pictures, so it sees the complete vo.
        if (syncRemote) {
            RemoteDbHelper.getInstance().insert(EntityType.SERVICE, vo);
        }

        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newServiceDataChange(vo.getId(),
                vo.getCarId()));

        return id;
    }

    /**
     * Delete all the service categories.
     *
     * @param mdHelper Database instance.
     * @return number of deleted rows
     *
     * @see #getAllServicesCursor(MyCarDbAdapter)
     */
    public static int deleteAllServiceCategories(MyCarDbAdapter mdHelper) {
        // Only the services table is cleared. Links and reminders stay, and no change is
        // broadcast.
        return mdHelper.getMDb().delete("services", null, null);
    }

    /**
     * Delete the service category with the given id.
     *
     * @param mdHelper Database instance.
     * @param id       the id to delete
     * @return true if deleted, false otherwise
     * @see #getAllServicesCursor(MyCarDbAdapter)
     */
    public static boolean deleteServiceCategory(MyCarDbAdapter mdHelper, long id) {
        boolean success = mdHelper.getMDb().delete("services", "_id=" + id, null) > 0;

        if (success) {
            // Reminders are removed only when a category row was deleted. Links from records to
            // this category are left in place.
            ReminderDao.deleteRemindersByServiceCategoryId(mdHelper, id);

            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newServiceCategoryDataChange());
        }

        return success;
    }

    /**
     * Deletes a service record and also deletes all services links
     *
     * @param mdHelper Database instance.
     * @param id       service record id
     * @return true if deleted, false otherwise
     */
    public static boolean deleteServiceRecord(MyCarDbAdapter mdHelper, long id) {
        // The record is loaded first to get its car id and link ids. It is null when no row has
        // this id.
        ServiceRecordVO vo = getServiceRecord(mdHelper, id);

        // Links are deleted only when the loaded record has at least one category id.
        if (vo != null && vo.getServiceIds() != null && !vo.getServiceIds().isEmpty()) {
            //Delete links
            mdHelper.getMDb().delete("services_links", "service_record_id=" + vo.getId(), null);

            Log.d(TAG, "Delete " + vo.getServiceIds().size() + "service records");
        }

        //Delete pictures
        PictureDao.deletePicturesByTarget(mdHelper, PictureTypeE.SERVICE, id);

        // The remote key is read before the local row is deleted, and only while remote sync is
        // active. Otherwise it stays null.
        String remoteKey = null;

        if (RemoteDbHelper.getInstance().isActive()) {
            remoteKey = RemoteDbHelper.getRemoteKeyById(EntityType.SERVICE, id);
        }

        boolean success = mdHelper.getMDb().delete("services_records", "_id=" + id, null) > 0;

        //Refresh car details
        if (vo != null) {
            // The change is broadcast whenever the record was found, even if the delete removed no
            // row.
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newServiceDataChange(id, vo.getCarId()));
        }

        // The remote delete happens only if a local row was actually removed.
        if (success && RemoteDbHelper.getInstance().isActive()) {
            RemoteDbHelper.getInstance().delete(EntityType.SERVICE, remoteKey);
        }

        return success;
    }

    /**
     * Same as the full overload with remote sync enabled.
     */
    public static int deleteServiceRecordsByCarId(MyCarDbAdapter mdHelper, long carId) {
        return deleteServiceRecordsByCarId(mdHelper, carId, true);
    }

    /**
     * Delete all the services records for a car
     *
     * @param mdHelper  Database instance.
     * @param carId     car id
     * @param syncRemte if syncing with remote
     */
    public static int deleteServiceRecordsByCarId(MyCarDbAdapter mdHelper, long carId,
            boolean syncRemte) {
        // Delete links related to the car. Select the service records and delete
        // the links.
        mdHelper.getMDb()
                .execSQL("DELETE  FROM services_links WHERE service_record_id IN (SELECT _id FROM services_records WHERE car_id=?)",
                        new Object[]{carId});

        // Delete service records with this car id
        int deleteCount = mdHelper.getMDb().delete("services_records", "car_id=" + carId, null);

        // The links were deleted before the records because their subquery finds records by
        // car_id. Once the records are gone that subquery matches nothing and the links would be
        // left behind.
        Log.d(TAG, "Number of service records deleted: " + deleteCount);

        if (syncRemte) {
            // Remote records are deleted by the car's name, not by its id.
            String remoteCarKey = CarDao.getCarName(mdHelper, carId);
            RemoteDbHelper.getInstance().deleteByCar(EntityType.SERVICE, remoteCarKey);
        }

        // A record id of 0 signals a change to all of the car's records rather than to a single
        // one.
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newServiceDataChange(0, carId));

        return deleteCount;
    }

    /**
     * Return a Cursor over the list of all Service Categories in the
     * database.
     *
     * @param mdHelper Database instance.
     * @return Cursor over all the records
     */
    public static Cursor getAllServicesCursor(MyCarDbAdapter mdHelper) {
        return mdHelper.getMDb().query("services",
                new String[]{"_id", "_rkey", "last_modified", "active", "deleteable", "dec",
                        "name"}, null, null, null, null, "name");
    }

    /**
     * Gets all the services categories locally.
     *
     * @param mdHelper database
     * @return cursor with all the services categories
     */
    public static Cursor getAllServicesLocalCursor(MyCarDbAdapter mdHelper) {
        return mdHelper.getMDb().query("services",
                new String[]{"_id", "active", "deleteable", "dec", "name"}, null, null, null, null,
                "name");
    }

    /**
     * Return the names of all the service categories, preceded by the "all" entry.
     *
     * @param ctx      context
     * @param mdHelper db helper
     * @return list of service names
     */
    public static List<String> getAllUsedServiceCategorieNames(Context ctx,
            MyCarDbAdapter mdHelper) {
        List<String> list = new ArrayList<String>();

        List<ServiceCategoryVO> all = getAllUsedServiceCategories(mdHelper);

        // The "all" entry is always at index 0, so the category at position i of
        // getAllUsedServiceCategories is at i + 1 here.
        list.add(ctx.getString(R.string.all));

        if (all != null) {
            for (ServiceCategoryVO vo : all) {
                list.add(vo.getName());
            }
        }

        return list;
    }

    /**
     * Return all the service categories, ordered by name.
     *
     * @param mdHelper db helper
     * @return list of service categories
     */
    public static List<ServiceCategoryVO> getAllUsedServiceCategories(MyCarDbAdapter mdHelper) {
        // Every category row is returned, not only those that are linked to a record. The name
        // order comes from getAllServicesCursor.
        ArrayList<ServiceCategoryVO> list = new ArrayList<ServiceCategoryVO>();

        Cursor c = getAllServicesCursor(mdHelper);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    ServiceCategoryVO vo = new ServiceCategoryVO();
                    parseServiceRecordCategory(vo, c);
                    list.add(vo);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Return id and name of all the service categories, preceded by the "all" entry.
     *
     * @param mdHelper db helper
     * @return list of service categories in short form
     */
    public static List<EntityShort> getAllUsedServiceCategoriesShort(Context ctx,
            MyCarDbAdapter mdHelper) {
        List<EntityShort> list = new ArrayList<EntityShort>();

        List<ServiceCategoryVO> all = getAllUsedServiceCategories(mdHelper);

        // Id 0 marks the "all" entry. Real categories follow in name order, so for "Brakes" and
        // "Oil" the list is 0 "all", then Brakes, then Oil.
        list.add(new EntityShort(0L, ctx.getString(R.string.all)));

        if (all != null) {
            for (ServiceCategoryVO vo : all) {
                list.add(new EntityShort(vo.getId(), vo.getName()));
            }
        }

        return list;
    }

    /**
     * Fetch the first record after records returned in desc order by date
     *
     * @param mdHelper database
     * @param catId    category id
     * @param carId    car id
     * @return service record
     * @throws SQLException if the record could not be retrieved
     */
    public static ServiceRecordVO getLastServiceRecord(MyCarDbAdapter mdHelper, long catId,
            long carId) throws SQLException {
        String[] selectionArgs = new String[]{Long.toString(catId), Long.toString(carId)};

        Cursor c = null;
        ServiceRecordVO vo = null;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("s.").append("_id");
        sql.append(" FROM ").append("services_records").append(" s, ")
                .append("services_links").append(" l");
        sql.append(" WHERE s._id=l.service_record_id AND l.service_id=?");
        sql.append(" AND s.car_id=? order by s.date desc");

        try {
            c = mdHelper.getMDb().rawQuery(sql.toString(), selectionArgs);
            // Only the first row's id is used; the record is then loaded in full by id. Ordering
            // is on the stored date text, and ties between equal dates come back in no fixed
            // order.
            if (c != null && c.moveToNext()) {
                vo = getServiceRecord(mdHelper, c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vo;
    }

    /**
     * Fetch the service record
     *
     * @param mdHelper     database
     * @param catId        category id
     * @param car          car to restrict the search
     * @return service record
     * @throws SQLException if the record could not be retrieved
     */
    public static ServiceRecordVO getLastServiceRecord(MyCarDbAdapter mdHelper, long catId,
            CarVO car) throws SQLException {
        String[] selectionArgs = new String[]{Long.toString(catId)};

        Cursor c = null;
        ServiceRecordVO vo = null;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("s.").append("_id");
        sql.append(" FROM ").append("services_records").append(" s, ")
                .append("services_links").append(" l");
        sql.append(" WHERE s._id=l.service_record_id AND l.service_id=?");

        // Without a car the search covers all cars. The argument array is replaced so that its
        // length matches the two placeholders.
        if (car != null) {
            sql.append(" AND s.car_id=?");
            selectionArgs = new String[]{Long.toString(catId), Long.toString(car.getId())};
        }
        sql.append(" order by s.date desc");

        try {
            c = mdHelper.getMDb().rawQuery(sql.toString(), selectionArgs);
            if (c != null && c.moveToNext()) {
                vo = getServiceRecord(mdHelper, c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vo;
    }

    /**
     * SQL to get the service categories ids for given service record.
     */
    private static final String SERVICES_CATEGS_IDS_PER_SERVICE_RECORD =
            "SELECT s._id FROM services s, services_links l WHERE s._id=l.service_id AND l.service_record_id=?";

    /**
     * Gets the service categories for given service record.
     *
     * @param mdHelper        database
     * @param serviceRecordId service record id to restrict the search
     * @return list of service categories for the given service record
     * @throws SQLException if the service names could not be found/retrieved
     */
    public static List<ServiceCategoryVO> getServiceCategoriesByServiceRecordId(
            MyCarDbAdapter mdHelper, long serviceRecordId) throws SQLException {
        // Categories come back without remote key or last modified, in no fixed order. A repeated
        // link yields the category twice.
        List<ServiceCategoryVO> list = new ArrayList<ServiceCategoryVO>();
        Cursor c = mdHelper.getMDb().rawQuery(
                "SELECT s._id, s.name, s.dec, s.active, s.deleteable FROM services s, services_links l WHERE s._id=l.service_id AND l.service_record_id=?",
                new String[]{Long.toString(serviceRecordId)});
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    final ServiceCategoryVO vo = new ServiceCategoryVO();
                    vo.setId(c.getLong(0));
                    vo.setName(c.getString(1));
                    vo.setDesc(c.getString(2));
                    vo.setActive(c.getInt(3) != 0);
                    vo.setDeletable(c.getInt(4) != 0);
                    list.add(vo);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Gets the service categories ids for given service record.
     *
     * @param mdHelper        database
     * @param serviceRecordId service record id to restrict the search
     * @return list of service categories for the given service record
     * @throws SQLException if the service names could not be found/retrieved
     */
    public static List<Long> getServiceCategoriesIdsByServiceRecordId(MyCarDbAdapter mdHelper,
            long serviceRecordId) throws SQLException {
        List<Long> list = new ArrayList<Long>();
        Cursor c = mdHelper.getMDb().rawQuery(
                "SELECT s._id FROM services s, services_links l WHERE s._id=l.service_id AND l.service_record_id=?",
                new String[]{Long.toString(serviceRecordId)});

        try {
            if (c != null) {
                while (c.moveToNext()) {
                    list.add(c.getLong(0));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    public static ServiceCategoryVO getServiceCategory(MyCarDbAdapter mdHelper, long id) {
        final ServiceCategoryVO vo = new ServiceCategoryVO();
        Cursor c = mdHelper.getMDb().query("services",
                new String[]{"_id", "_rkey", "last_modified", "active", "deleteable", "dec",
                        "name"}, "_id=?", new String[]{Long.toString(id)}, null, null, null);

        try {
            // A new vo is always returned. When no row has this id its fields keep their defaults.
            if (c != null && c.moveToFirst()) {
                parseServiceRecordCategory(vo, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vo;

    }

    /**
     * Return the Service Category with the given name.
     *
     * @param mdHelper Database instance.
     * @param name     the category name
     * @return the category, or null if the name is null
     */
    public static ServiceCategoryVO getServiceCategoryByName(MyCarDbAdapter mdHelper, String name) {
        // Only a null name gives null. An unknown name gives an empty vo, and duplicate names give
        // the first row found.
        if (name == null) {
            return null;
        }

        final ServiceCategoryVO vo = new ServiceCategoryVO();
        Cursor c = mdHelper.getMDb().query("services",
                new String[]{"_id", "_rkey", "last_modified", "active", "deleteable", "dec",
                        "name"}, "name=?", new String[]{name}, null, null, null);

        try {
            if (c != null && c.moveToFirst()) {
                parseServiceRecordCategory(vo, c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return vo;

    }

    /**
     * Return the Service Category name.
     *
     * @param mdHelper Database instance.
     * @param id       the category id
     * @return the service category name
     * @see #getAllServicesCursor(MyCarDbAdapter)
     */
    public static String getServiceCategoryName(MyCarDbAdapter mdHelper, long id) {
        String retVal = null;
        Cursor c = null;
        try {
            c = mdHelper.getMDb().query("services", new String[]{"name"}, "_id=?",
                    new String[]{Long.toString(id)}, null, null, null);

            // Null is returned when no category has this id.
            if (c.moveToFirst()) {
                retVal = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return retVal;
    }

    /**
     * Fetch the service record
     *
     * @param mdHelper database
     * @param id       row id
     * @return service record
     * @throws SQLException if the record could not be retrieved
     */
    public static ServiceRecordVO getServiceRecord(MyCarDbAdapter mdHelper, long id)
            throws SQLException {

        Cursor cEnum = null;
        Cursor cLinks = null;
        ServiceRecordVO vo = null;
        try {
            cEnum = mdHelper.getMDb().query("services_records", SERVICE_RECORD_SELECT_COLUMNS,
                    "_id=?", new String[]{Long.toString(id)}, null, null, null);
            // When no record matches, null is returned and no link query runs. A found record
            // always gets a list, empty when it has no links.
            if (cEnum != null && cEnum.moveToFirst()) {
                vo = parseServiceRecord(mdHelper, cEnum);

                cLinks = mdHelper.getMDb().query("services_links",
                        new String[]{"service_id"}, "service_record_id=?",
                        new String[]{Long.toString(id)}, null, null, null);

                List<Long> serviceIds = new ArrayList<Long>();
                if (cLinks != null) {
                    while (cLinks.moveToNext()) {
                        serviceIds.add(cLinks.getLong(0));
                    }
                }

                vo.setServiceIds(serviceIds);
            }
        } finally {
            if (cEnum != null) {
                cEnum.close();
            }

            if (cLinks != null) {
                cLinks.close();
            }
        }

        return vo;
    }

    /**
     * Fetch the service record by date restricted also to a car.
     *
     * @param mdHelper database
     * @param date     service record date
     * @param car      car
     * @return service record
     * @throws SQLException if the record could not be retrieved
     */
    public static ServiceRecordVO getServiceRecordByDate(MyCarDbAdapter mdHelper, String date,
            CarVO car) throws SQLException {

        Cursor cEnum = null;
        Cursor cLinks = null;
        ServiceRecordVO vo = null;
        try {
            // car must be non-null. If several records share the date, only the first one found is
            // returned.
            cEnum = mdHelper.getMDb()
                    .query("services_records", SERVICE_RECORD_SELECT_COLUMNS, "car_id=? and date=?",
                            new String[]{Long.toString(car.getId()), date}, null, null, null);
            if (cEnum != null && cEnum.moveToFirst()) {
                vo = parseServiceRecord(mdHelper, cEnum);

                cLinks = mdHelper.getMDb().query("services_links",
                        new String[]{"service_id"}, "service_record_id=?",
                        new String[]{Long.toString(vo.getId())}, null, null, null);

                List<Long> serviceIds = new ArrayList<Long>();
                if (cLinks != null) {
                    while (cLinks.moveToNext()) {
                        serviceIds.add(cLinks.getLong(0));
                    }
                }

                vo.setServiceIds(serviceIds);
            }
        } finally {
            if (cEnum != null) {
                cEnum.close();
            }

            if (cLinks != null) {
                cLinks.close();
            }
        }

        return vo;
    }

    /**
     * Get all service records
     *
     * @param mdHelper Database instance.
     * @return cursor of services records
     */
    public static ServiceRecordResult getAllServiceRecords(MyCarDbAdapter mdHelper) {
        // The caller owns the returned cursor and must close it.
        Cursor cursor = mdHelper.getMDb().query("services_records", SERVICE_RECORD_SELECT_COLUMNS,
                null, null, null, null, null);

        ServiceRecordResult all = new ServiceRecordResult();
        all.c = cursor;
        all.mdHelper = mdHelper;

        return all;
    }

    /**
     * Get all service records for an ItemsQuery
     *
     * @param mdHelper MyCarDbAdapter
     * @param query    ItemsQuery
     * @return ServiceRecordResults
     */
    public static ServiceRecordResult getAllServiceRecords(MyCarDbAdapter mdHelper,
            ItemsQuery query) {
        StringBuilder sql = new StringBuilder();
        List<String> params = new ArrayList<String>();

        // The select list is built from SERVICE_RECORD_SELECT_COLUMNS so that parseServiceRecord's
        // indices match this raw query too.
        sql.append("SELECT ").append(ArrayUtils.toCommaSeparatedString(SERVICE_RECORD_SELECT_COLUMNS));
        sql.append(" FROM ").append("services_records");
        // "1=1" lets every optional filter below begin with AND whether or not an earlier one was
        // added.
        sql.append(" WHERE 1=1 ");

        if (query != null) {
            // The filter is switched on by the car name but binds the car id resolved from it.
            if (query.getCarName() != null) {
                sql.append(" AND car_id=?");
                params.add(Long.toString(query.getCarId(mdHelper)));
            }

            if (query.getFromDate() != null) {
                // Dates are compared as the stored DB text, and both bounds are inclusive.
                sql.append(" AND date>=?");
                params.add(query.getDBFromDate());
            }

            if (query.getTillDate() != null) {
                sql.append(" AND date<=?");
                params.add(query.getDBTillDate());
            }

            // Restrict to records linked to the selected service category
            if (query.getItemType() == 2
                    && query.getFilterSubType() != 0) {
                // A sub type of 0 means no category filter. This matches the id 0 given to the
                // "all" entry in getAllUsedServiceCategoriesShort.
                sql.append(" and _id in (\n select service_record_id \n from services_links \n where 1=1 \n");
                sql.append(" and service_id=?)");
                params.add(Integer.toString(query.getFilterSubType()));
            }
        }

        //Append sort by date
        sql.append(" Order By ").append("date")
                .append(query != null && query.isDateDescending() ? " DESC" : " ASC");

        // Parameters are bound in the order their placeholders were appended. A null query gives
        // no filters and ascending date order.
        final Cursor cursor = mdHelper.getMDb()
                .rawQuery(sql.toString(), params.toArray(new String[params.size()]));

        ServiceRecordResult all = new ServiceRecordResult();
        all.c = cursor;
        all.mdHelper = mdHelper;

        return all;
    }

    /**
     * Wraps a cursor that the caller must advance before each parse() and close when done.
     */
    public static class ServiceRecordResult {
        MyCarDbAdapter mdHelper;
        public Cursor c;

        /**
         * Each call reads the cursor's current row. It then runs further queries for the category
         * ids, the pictures and the payment enum.
         */
        public ServiceRecordVO parse() {
            final ServiceRecordVO vo = parseServiceRecord(mdHelper, c);

            List<Long> servieCatIds = getServiceCategoriesIdsByServiceRecordId(mdHelper, vo.getId());
            // Parse ids
            if (servieCatIds != null) {
                ArrayList<Long> servieCatIdsParsed = new ArrayList<Long>();
                for (Long servieCatId : servieCatIds) {
                    servieCatIdsParsed.add(servieCatId);
                }

                vo.setServiceIds(servieCatIdsParsed);
            }

            return vo;
        }
    }

    /**
     * Parse a data row as a {@link ServiceRecordVO}.
     */
    public static ServiceRecordVO parseServiceRecord(MyCarDbAdapter mdHelper, Cursor cursor) {
        // Indices 0 to 12 follow SERVICE_RECORD_SELECT_COLUMNS. Any cursor passed in must select
        // those columns in that order.
        ServiceRecordVO vo = new ServiceRecordVO();
        vo.setId(cursor.getLong(0));
        vo.setRemoteKey(cursor.getString(1));
        vo.setLastModified(cursor.getLong(2));
        vo.setCarId(cursor.getLong(3));
        vo.setDate(DateUtils.parseDBDate(cursor.getString(4)));
        vo.setNote(cursor.getString(5));
        vo.getCostAmount().setValuePosCurrency(cursor.getDouble(6));
        vo.setOdometerDb(cursor.getDouble(7));
        vo.setGarage(cursor.getString(8));
        vo.getCostAmount().setCurrency(cursor.getString(9));
        vo.getCostAmount().setRateDefault(cursor.getDouble(10));
        vo.getCostAmount().setValueDefCurrency(cursor.getDouble(11));

        // A payment_method of 0 (or NULL, which getInt reads as 0) means no method is set.
        // Otherwise the stored enum id is turned back into its code, the reverse of voToArgs.
        if (cursor.getInt(12) != 0) {
            EnumVO enumVo = EnumDao.getEnum(mdHelper, cursor.getInt(12));
            if (enumVo != null) {
                vo.setPaymentMethod(enumVo.getCode());
            }
        }

        //Load pictures
        PictureHelper.loadPictures(vo, mdHelper, PictureTypeE.SERVICE);

        return vo;
    }

    /**
     * Column indices follow the seven-column projection used by getAllServicesCursor,
     * getServiceCategory and getServiceCategoryByName. getAllServicesLocalCursor has a different
     * column order and cannot be parsed here.
     */
    private static void parseServiceRecordCategory(ServiceCategoryVO vo, Cursor c) {
        vo.setId(c.getInt(0));
        vo.setRemoteKey(c.getString(1));
        vo.setLastModified(c.getLong(2));
        vo.setActive(c.getInt(3) != 0);
        vo.setDeletable(c.getInt(4) != 0);
        vo.setDesc(c.getString(5));
        vo.setName(c.getString(6));
    }

    /**
     * Update the service category using the details provided. The category to be
     * updated is specified using the id.
     *
     * @param mdHelper Database instance.
     * @param service  service category object
     * @return true if the category was successfully updated, false otherwise
     * @see #getAllServicesCursor(MyCarDbAdapter)
     */
    public static boolean updateServiceCategory(MyCarDbAdapter mdHelper, ServiceCategoryVO service) {
        return updateServiceCategory(mdHelper, service, true);
    }

    /**
     * Update the service category using the details provided. The category to be
     * updated is specified using the id.
     *
     * @param mdHelper Database instance.
     * @param service  service category object
     * @return true if the category was successfully updated, false otherwise
     * @see #getAllServicesCursor(MyCarDbAdapter)
     */
    public static boolean updateServiceCategory(MyCarDbAdapter mdHelper, ServiceCategoryVO service,
            boolean syncRemote) {
        ContentValues values = new ContentValues();
        values.put("_rkey", service.getRemoteKey());
        values.put("last_modified", service.getLastModified());
        values.put("dec", service.getDesc());
        values.put("name", service.getName());
        values.put("active", service.isActive());
        values.put("deleteable", service.isDeletable());

        // Unlike creation and deletion, no category change is broadcast here.
        boolean success =
                mdHelper.getMDb().update("services", values, "_id=" + service.getId(), null) > 0;

        if (syncRemote && success) {
            RemoteDbHelper.getInstance().update(EntityType.SERVICE_CATEGORY, service);
        }

        return success;
    }

    /**
     * Same as the full overload with remote sync enabled.
     */
    public static int updateServiceRecord(MyCarDbAdapter mdHelper, ServiceRecordVO vo) {
        return updateServiceRecord(mdHelper, vo, true);
    }

    /**
     * Update the service record details provided. The record to be
     * updated is specified using the id.
     *
     * @param mdHelper Database instance.
     * @param vo       service record object
     * @return number of updated rows plus inserted links
     * @see #getAllServicesCursor(MyCarDbAdapter)
     */
    public static int updateServiceRecord(MyCarDbAdapter mdHelper, ServiceRecordVO vo,
            boolean syncRemote) {
        // The stored record is read before the update so its link list can be compared with the
        // new one. getServiceRecord sets a non-null id list on every record it finds, so equals
        // can be called on it.
        final ServiceRecordVO oldVo = getServiceRecord(mdHelper, vo.getId());

        ContentValues values = voToArgs(vo, mdHelper);

        int updateCount = mdHelper.getMDb().update("services_records", values,
                "_id=" + vo.getId(), null);

        //Replace the links if the categories changed
        if (!oldVo.getServiceIds().equals(vo.getServiceIds())) {
            // Deletion is skipped when the record had no links.
            if (!oldVo.getServiceIds().isEmpty()) {
                //Delete links
                mdHelper.getMDb().delete("services_links", "service_record_id=" + vo.getId(), null);
            }

            if (vo.getServiceIds() != null) {
                for (Long serviceId : vo.getServiceIds()) {
                    ContentValues serviceValues = new ContentValues();
                    serviceValues.put("service_id", serviceId);
                    serviceValues.put("service_record_id", vo.getId());
                    mdHelper.getMDb().insert("services_links", null, serviceValues);
                    // The returned count is the updated rows plus one for every link inserted.
                    updateCount++;
                }
            }
        }

        // Pictures are saved through PictureDao here, while creation uses PictureHelper.
        PictureDao.persistPictures(mdHelper, PictureTypeE.SERVICE, vo.getId(), vo.getPictures());

        if (syncRemote) {
            RemoteDbHelper.getInstance().update(EntityType.SERVICE, vo);
        }

        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newServiceDataChange(vo.getId(),
                vo.getCarId()));

        return updateCount;
    }

    /**
     * Helper method to parse a vo as args.
     */
    private static ContentValues voToArgs(ServiceRecordVO vo, MyCarDbAdapter mdHelper) {
        ContentValues values = new ContentValues();
        values.put("_rkey", vo.getRemoteKey());
        values.put("last_modified", vo.getLastModified());
        values.put("car_id", vo.getCarId());
        // Cost is stored both in the position currency and in the default currency, together with
        // the rate between them.
        values.put("cost", vo.getCostAmount().getValuePosCurrencyNumber());
        values.put("odometer", vo.getOdometerDb());
        values.put("date", DateUtils.formatDBDate(vo.getDate()));
        values.put("note", vo.getNote());
        values.put("garage", vo.getGarage());
        values.put("pos_curr", vo.getCostAmount().getCurrency());
        values.put("pos_curr_rate", vo.getCostAmount().getRateDefault());
        values.put("cost_def_curr", vo.getCostAmount().getValueDefCurrencyNumber());
        // The payment method code is stored as the id of a "PaymentMethod" enum row, not as the
        // code text.
        values.put("payment_method",
                EnumDao.getEnumId(mdHelper, "PaymentMethod", vo.getPaymentMethod()));

        return values;
    }
}
