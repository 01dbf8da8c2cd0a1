/*
 * Reads and writes bill and bill-type rows in the local "bills" and "bills_type" tables, and
 * converts them to and from BillVO and BillTypeVO. Bill writes run in a fixed order: voToArgs
 * builds the ContentValues, the row is changed, then pictures and the recurrent schedule are
 * handled, a data-change notification is sent, and the remote copy is optionally synced. Reads use
 * column arrays whose order must match the fixed indexes in parseBill and parseBillType. The
 * static methods use an adapter the caller has already opened, while the two instance methods open
 * and close their own adapter.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.DuplicateBillTypeException;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.service.bill.RecurrentBillJobIntentService;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.EntityShort;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.RecurrentBill;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.ArrayUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BillsDao implements DatabaseModel {

    private static final String TAG = "BillsDao";
    private static BillsDao instance;

    /**
     * Cursors built from this list have only three columns, so they do not fit the five-index
     * layout that parseBillType reads.
     */
    private static final String[] BILL_TYPE_SELECT_LOCAL_COLUMNS = {"_id", "name", "desc"};
    /**
     * The order is a contract with parseBillType: index 0 is the id, 1 the remote key, 2
     * last_modified, 3 the name and 4 the description.
     */
    private static final String[] BILL_TYPE_SELECT_COLUMNS = {"_id", "_rkey", "last_modified", "name", "desc"};
    /**
     * The order is a contract with parseBill, which reads indexes 0 to 13 in this sequence, and
     * getAllBills joins this array into its raw SELECT.
     */
    private static final String[] BILL_SELECT_COLUMNS = {"_id", "_rkey", "last_modified", "car_id", "cost", "date",
            "note", "bill_type_id", "pos_curr", "pos_curr_rate", "cost_def_curr",
            "payment_method", "recurrent", "event_code"};

    private static final String[] BILL_SELECT_ID = {"_id"};

    /**
     * Creates a new bill
     */
    public static long createBill(MyCarDbAdapter mcda, BillVO billVO) throws MyCarsException {
        // Passes a null Context and turns remote sync on. The Context is only used when the bill
        // is recurrent, so a recurrent bill created here reaches the scheduler with a null
        // Context.
        return createBill(null, mcda, billVO);
    }

    /**
     * Creates a new bill and updates its recurrent schedule for bill with recurrent.
     */
    public static long createBill(Context context, MyCarDbAdapter mcda, BillVO billVO) throws MyCarsException {
        return createBill(context, mcda, billVO, true);
    }

    /**
     * Creates a new bill and updates its recurrent schedule for bill with recurrent.
     */
    public static long createBill(Context context, MyCarDbAdapter mcda, BillVO billVO, boolean syncRemote) throws MyCarsException {
        // The row is inserted before the other steps so that the generated id can be stored on the
        // VO, and the picture and recurrent steps then see that id.
        ContentValues values = new ContentValues();
        voToArgs(billVO, values, mcda);
        long id = mcda.getMDb().insert("bills", null, values);
        billVO.setId(id);
        PictureHelper.createPictures(billVO, mcda);
        // Only recurrent bills get a schedule entry. Non-recurrent bills never use the Context.
        if (billVO.isRecurrent()) {
            RecurrentBillJobIntentService.createRecurrentBill(context, billVO, false);
        }
        // notify the change
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillDataChange(billVO.getId(), billVO.getCarId()));
        // Remote DB
        if (syncRemote) {
            // The remote insert runs last and receives the VO, which already carries the local id.
            RemoteDbHelper.getInstance().insert(EntityType.BILL, billVO);
        }
        //
        return id;
    }

    /**
     * Creates a new bill type
     */
    public static long createBillType(MyCarDbAdapter mcda, BillTypeVO billTypeVO) throws MyCarsException {
        return createBillType(mcda, billTypeVO, true);
    }

    /**
     * Creates a new bill type
     */
    public static long createBillType(MyCarDbAdapter mcda, BillTypeVO billTypeVO, boolean syncRemote) throws MyCarsException {
        // The name must match exactly. A duplicate throws before anything is written. A null name
        // skips the check, because getBillTypeByName returns null for it.
        if (getBillTypeByName(mcda, billTypeVO.getName()) != null) {
            throw new DuplicateBillTypeException(billTypeVO.getName());
        }
        ContentValues values = new ContentValues();
        voToArgs(billTypeVO, values);

        // The id returned by the insert is both stored on the VO and returned to the caller.
        long rst = mcda.getMDb().insert("bills_type", null, values);
        billTypeVO.setId(rst);
        // notify the change
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillTypeDataChange());
        // Remote DB
        if (syncRemote) {
            RemoteDbHelper.getInstance().insert(EntityType.BILL_TYPE, billTypeVO);
        }
        //
        return rst;
    }

    /**
     * Deletes all BillType from the db.
     */
    public static int deleteAllBillTypes(MyCarDbAdapter mcda) {
        // A null where clause removes every row. No change notification or remote sync is done,
        // and the bills that point to these types are left as they are.
        return mcda.getMDb().delete("bills_type", null, null);
    }

    /**
     * Deletes an existing  bill
     */
    public static boolean deleteBill(MyCarDbAdapter mcda, long id) {
        // Remote DB
        String rkey = null;
        // The remote key is fetched before the local row is deleted, and only while remote sync is
        // active; otherwise rkey stays null.
        if (RemoteDbHelper.getInstance().isActive()) {
            rkey = RemoteDbHelper.getRemoteKeyById(EntityType.BILL, id);
        }
        //
        int result = mcda.getMDb().delete("bills", "_id=" + id, null);
        // Pictures, the notification and the remote delete happen only when a row was actually
        // removed. The car id is passed as 0 because only the bill id is known here.
        if (result > 0) {
            PictureDao.deletePicturesByTarget(mcda, PictureTypeE.BILL, id);
            // notify the change
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillDataChange(id, 0));
            // Remote DB
            RemoteDbHelper.getInstance().delete(EntityType.BILL, rkey);
        }
        return (result > 0);
    }

    /**
     * Deletes an existing bill type
     */
    public static boolean deleteBillType(MyCarDbAdapter mcda, long id) {
        // Unlike deleteBill, this sends only a notification and makes no remote call. Bills that
        // use this type id are not changed.
        int result = mcda.getMDb().delete("bills_type", "_id=" + id, null);
        if (result > 0) {
            // notify the change
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillTypeDataChange());
        }
        return (result > 0);
    }

    /**
     * Deletes all bills of a car
     */
    public static boolean deleteBillsByCar(MyCarDbAdapter mcda, long idCar) {
        // The notification uses bill id 0 and this car id, which marks a change covering all of
        // the car's bills.
        int result = mcda.getMDb().delete("bills", "car_id=" + idCar, null);
        if (result > 0) {
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillDataChange(0, idCar));
            // Remote DB
            if (RemoteDbHelper.getInstance().isActive()) {
                // The remote delete is keyed by car name. The name comes from the car record,
                // which this delete does not touch, so it can still be read afterwards.
                String carName = CarDao.getCarName(mcda, idCar);
                RemoteDbHelper.getInstance().deleteByCar(EntityType.BILL, carName);
            }
        }
        return (result > 0);
    }

    /**
     * Deletes all bills for a recurrent bill
     */
    public static boolean deleteBillsByEventCode(MyCarDbAdapter mcda, String eventCode) {
        // The event code is bound as a parameter. The notification passes 0 for both ids, because
        // the affected bills and car are not read before the delete.
        int result = mcda.getMDb().delete("bills", "event_code=?", new String[]{eventCode});
        if (result > 0) {
            MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillDataChange(0, 0));
        }
        return (result > 0);
    }

    /**
     * Checks whether a bill exists for the event code and date of the given bill
     */
    public static boolean exitsBillByEventCode(MyCarDbAdapter mcda, BillVO billVO) {
        Cursor cur = null;
        try {
            // Both values must match. The date is compared with the same getDateDb string that
            // voToArgs stores, so a generated occurrence counts as existing only on that exact
            // date text.
            cur = mcda.getMDb().query("bills", BILL_SELECT_ID, "event_code=? AND date=?", new String[]{billVO.getEventCode(), billVO.getDateDb()}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    public static Cursor getAllBillTypeCursor(MyCarDbAdapter mcda) {
        // The rows are ordered by name. The caller owns the returned cursor and must close it.
        return mcda.getMDb().query("bills_type", BILL_TYPE_SELECT_COLUMNS, null, null, null, null, "name");
    }

    public static Cursor getAllBillTypeLocalCursor(MyCarDbAdapter mcda) {
        return mcda.getMDb().query("bills_type", BILL_TYPE_SELECT_LOCAL_COLUMNS, null, null, null, null, "name");
    }

    /**
     * Gets all exiting bill types.
     *
     * @param mcda database model
     * @return Returns a list of all available types.
     */
    public static List<BillTypeVO> getAllBillTypes(MyCarDbAdapter mcda) {
        Cursor cur = null;
        try {
            cur = getAllBillTypeCursor(mcda);
            if (cur != null) {
                // Returns an empty list when the table has no rows, and null only when the query
                // gives no cursor.
                List<BillTypeVO> list = new ArrayList<BillTypeVO>(cur.getCount());
                while (cur.moveToNext()) {
                    list.add(parseBillType(cur));
                }
                return list;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    public static List<BillVO> getAllBills(MyCarDbAdapter mcda) {
        Cursor cur = null;
        try {
            cur = getAllBillsCursor(mcda);
            if (cur != null) {
                // Rows come back in storage order, because getAllBillsCursor sets no ORDER BY.
                // Each row is fully parsed, including pictures and recurrence data.
                List<BillVO> list = new ArrayList<BillVO>(cur.getCount());
                while (cur.moveToNext()) {
                    list.add(parseBill(mcda, cur));
                }
                return list;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Gets all bills - filtered
     *
     * @return Returns a list of all bills.
     */
    public static List<BillVO> getAllBills(MyCarDbAdapter mcda, ItemsQuery query) {
        // Select
        StringBuilder sbSql = new StringBuilder();
        // Each value in parmArray must be added in the same order as its "?" in the SQL. The
        // "WHERE 1=1" base lets every filter begin with AND; with a null query the statement
        // selects all bills ordered by date ascending.
        List<String> parmArray = new ArrayList<String>();
        //
        sbSql.append("SELECT ")
                .append(ArrayUtils.toCommaSeparatedString(BILL_SELECT_COLUMNS))
                .append(" FROM ").append("bills")
                .append(" WHERE 1=1 ");
        // Apply Filter
        if (query != null) {
            // car Filter
            if (query.getCarName() != null) {
                // The filter is switched on by the car name but binds the numeric id that getCarId
                // resolves through the adapter.
                sbSql.append(" AND car_id=?");
                parmArray.add(Long.toString(query.getCarId(mcda)));
            }
            // from date Filter
            if (query.getFromDate() != null) {
                // Date bounds are inclusive and are compared against the stored date text.
                sbSql.append(" AND date>=?");
                parmArray.add(query.getDBFromDate());
            }
            // to date Filter
            if (query.getTillDate() != null) {
                sbSql.append(" AND date<=?");
                parmArray.add(query.getDBTillDate());
            }
            // Bill Type Filter
            if (query.getItemType() == 3 && query.getFilterSubType() != 0) {
                // Applied only when the item type is 3 and a sub-type is set. Sub-type 0 means no
                // filter, which matches the id-0 "all" entry from getAllUsedBillTypesShort.
                sbSql.append(" AND bill_type_id=?");
                parmArray.add(Integer.toString(query.getFilterSubType()));
            }
        }
        // Order by
        sbSql.append(" Order By ")
                .append("date").append(query != null && query.isDateDescending() ? " DESC" : " ASC");

        Cursor cur = null;
        try {
            // The placeholder array is sized exactly, and the order is appended after all filters
            // so it always closes the statement.
            cur = mcda.getMDb().rawQuery(sbSql.toString(), parmArray.toArray(new String[parmArray.size()]));
            if (cur != null) {
                List<BillVO> list = new ArrayList<BillVO>(cur.getCount());
                while (cur.moveToNext()) {
                    list.add(parseBill(mcda, cur));
                }
                return list;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Consult all existing bills
     */
    public static Cursor getAllBillsCursor(MyCarDbAdapter mcda) {
        // No filter and no order are applied. The caller must close the cursor.
        return mcda.getMDb().query("bills", BILL_SELECT_COLUMNS, null, null, null, null, null);
    }

    /**
     * Gets all exiting bill types.
     *
     * @param mcda    database model
     * @param context the android Context
     * @return Returns a list of all available types.
     */
    public static List<EntityShort> getAllUsedBillTypesShort(Context context, MyCarDbAdapter mcda) {
        // The first entry has id 0 and the localized "all" label, followed by every bill type in
        // name order. If the bill-type query fails, the list holds only the "all" entry.
        List<EntityShort> items = new ArrayList<EntityShort>();
        // All
        List<BillTypeVO> list = getAllBillTypes(mcda);
        //
        items.add(new EntityShort(0L, context.getString(R.string.all)));
        if (list != null) {
            for (BillTypeVO item : list) {
                items.add(new EntityShort(item.getId(), item.getName()));
            }
        }
        //
        return items;
    }

    /**
     * Retrieves an existing bill
     */
    public static BillVO getBill(MyCarDbAdapter mcda, long id) {
        BillVO billVO = null;
        Cursor cur = null;
        try {
            // Returns null when no row has this id.
            cur = mcda.getMDb().query("bills", BILL_SELECT_COLUMNS, "_id=?", new String[]{Long.toString(id)}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                billVO = parseBill(mcda, cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return billVO;
    }

    /**
     * Retrieves an existing bill type
     */
    public static BillTypeVO getBillType(MyCarDbAdapter mcda, long id) {
        BillTypeVO billTypeVO = null;
        Cursor cur = null;
        try {
            cur = mcda.getMDb().query("bills_type", BILL_TYPE_SELECT_COLUMNS, "_id=?", new String[]{Long.toString(id)}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                billTypeVO = parseBillType(cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return billTypeVO;
    }

    /**
     * Retrieves an existing bill type by name
     */
    public static BillTypeVO getBillTypeByName(MyCarDbAdapter mcda, String name) {
        // A null name returns null without a query. createBillType relies on this when it skips
        // the duplicate check.
        if (name == null) {
            return null;
        }
        // DB
        BillTypeVO billTypeVO = null;
        Cursor cur = null;
        try {
            // If several rows share the name, only the first row the cursor returns is used.
            cur = mcda.getMDb().query("bills_type", BILL_TYPE_SELECT_COLUMNS, "name=?", new String[]{name}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                billTypeVO = parseBillType(cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        //
        return billTypeVO;
    }

    /**
     * Get total count of the bills.
     *
     * @param mcda database model
     */
    public static long getBillsCount(MyCarDbAdapter mcda) {
        Cursor cur = null;
        try {
            // Returns 0 both for an empty table and when no cursor is returned.
            cur = mcda.getMDb().rawQuery("SELECT count(*) FROM bills", null);
            if (cur != null && cur.moveToNext()) {
                return cur.getLong(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    /**
     * Created on the first call and reused afterwards. An instance is only needed for the two
     * non-static lookup methods.
     */
    public static BillsDao getInstance() {
        if (instance == null) {
            instance = new BillsDao();
        }
        return instance;
    }

    /**
     * Get the last bill of a type.
     */
    public static BillVO getLastBill(MyCarDbAdapter mcda, long carId, long billTypeId) {
        BillVO billVO = null;
        Cursor cur = null;
        try {
            // With date DESC the first row is the most recent bill of this type for this car.
            // Returns null if there is none.
            cur = mcda.getMDb().query("bills", BILL_SELECT_COLUMNS, "car_id=? AND bill_type_id=?", new String[]{Long.toString(carId), Long.toString(billTypeId)}, null, null, "date DESC");
            if (cur != null && cur.moveToFirst()) {
                billVO = parseBill(mcda, cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return billVO;
    }

    /**
     * builds a new bill vo from the cursor
     */
    public static BillVO parseBill(MyCarDbAdapter mcda, Cursor cursor) {
        // The cursor must already be positioned on a row laid out as in BILL_SELECT_COLUMNS.
        // Besides the row fields, this loads pictures and recurrence data with extra queries.
        BillVO billVO = new BillVO();
        //
        billVO.setId(cursor.getInt(0));
        billVO.setRemoteKey(cursor.getString(1));
        billVO.setLastModified(cursor.getLong(2));
        billVO.setCarId(cursor.getLong(3));
        // The "cost" column holds the amount in the bill's own currency, and "cost_def_curr" holds
        // the amount converted to the default currency.
        billVO.getCostAmount().setValuePosCurrency(cursor.getDouble(4));
        billVO.setDate(DateUtils.parseDBDate(cursor.getString(5)));
        billVO.setNote(cursor.getString(6));
        billVO.setBillTypeId(cursor.getLong(7));
        billVO.getCostAmount().setCurrency(cursor.getString(8));
        billVO.getCostAmount().setRateDefault(cursor.getDouble(9));
        billVO.getCostAmount().setValueDefCurrency(cursor.getDouble(10));
        // The payment_method column stores an enum row id, and 0 means none. The id is turned back
        // into the enum code, reversing the getEnumId call in voToArgs. An unknown id leaves the
        // payment method unset.
        if (cursor.getInt(11) != 0) {
            EnumVO paymentMethod = EnumDao.getEnum(mcda, cursor.getInt(11));
            if (paymentMethod != null) {
                billVO.setPaymentMethod(paymentMethod.getCode());
            }
        }
        // The recurrent flag is written as a boolean and read back as true for any nonzero value.
        billVO.setRecurrent(cursor.getInt(12) != 0);
        billVO.setEventCode(cursor.getString(13));
        //
        PictureHelper.loadPictures(billVO, mcda, PictureTypeE.BILL);
        //
        if (billVO.getEventCode() != null) {
            // Frequency is not stored on the bill row. It is copied from the recurrent-bill record
            // that shares the event code, and it stays unset if no such record exists.
            RecurrentBill recurrentBill = RecurrentBillDao.getByEventCode(mcda, billVO.getEventCode());
            if (recurrentBill != null) {
                billVO.setEventFreqValue(recurrentBill.getEventFreqValue());
                billVO.setEventFreqType(recurrentBill.getEventFreqType());
            }
        }
        //
        return billVO;
    }

    /**
     * builds a new bill type vo from the cursor
     */
    public static BillTypeVO parseBillType(Cursor cursor) {
        BillTypeVO billTypeVO = new BillTypeVO();
        // The cursor must follow the BILL_TYPE_SELECT_COLUMNS layout. A cursor from
        // getAllBillTypeLocalCursor lacks indexes 3 and 4.
        billTypeVO.setId(cursor.getInt(0));
        billTypeVO.setRemoteKey(cursor.getString(1));
        billTypeVO.setLastModified(cursor.getLong(2));
        billTypeVO.setName(cursor.getString(3));
        billTypeVO.setDesc(cursor.getString(4));
        return billTypeVO;
    }

    /**
     * Updates an existing bill
     */
    public static long updateBill(Context context, MyCarDbAdapter mcda, BillVO billVO) {
        // Remote sync is always on for this overload.
        return updateBill(context, mcda, billVO, true);
    }

    /**
     * Updates an existing bill and updates the recurrent schedule if bill is for a recurrent.
     */
    public static long updateBill(Context context, MyCarDbAdapter mcda, BillVO billVO, boolean syncRemote) {
        ContentValues values = new ContentValues();
        voToArgs(billVO, values, mcda);
        //
        long rst = mcda.getMDb().update("bills", values, "_id=" + billVO.getId(), null);
        Log.d(TAG, "Bills updated: " + rst);
        // Writes the VO's current picture list for this bill id under the BILL picture type.
        PictureDao.persistPictures(mcda, PictureTypeE.BILL, billVO.getId(), billVO.getPictures());
        if (billVO.isRecurrent()) {
            // For a recurrent bill the schedule is refreshed by event code, so it picks up the
            // values just written.
            RecurrentBillJobIntentService.refreshRecurrentBill(context, billVO.getEventCode());
        }
        // notify the change
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillDataChange(billVO.getId(), billVO.getCarId()));
        // Remote DB
        if (syncRemote) {
            RemoteDbHelper.getInstance().update(EntityType.BILL, billVO);
        }
        //
        return rst;
    }

    /**
     * Updates an existing bill type
     */
    public static boolean updateBillType(MyCarDbAdapter mcda, BillTypeVO billTypeVO) {
        return updateBillType(mcda, billTypeVO, true);
    }

    /**
     * Updates an existing bill type
     */
    public static boolean updateBillType(MyCarDbAdapter mcda, BillTypeVO billTypeVO, boolean syncRemote) {
        ContentValues values = new ContentValues();
        voToArgs(billTypeVO, values);

        // rst is true only when a row changed. The notification is sent either way, but the remote
        // update runs only when a row changed.
        boolean rst = (mcda.getMDb().update("bills_type", values, "_id=" + billTypeVO.getId(), null) > 0);
        // notify the change
        MyCarDbAdapter.notifyDataChange(DataChangeFactory.newBillTypeDataChange());
        // Remote DB
        if (syncRemote && rst) {
            RemoteDbHelper.getInstance().update(EntityType.BILL_TYPE, billTypeVO);
        }
        //
        return rst;
    }

    /**
     * Prepares a contentvalues for a bill type
     */
    private static void voToArgs(BillTypeVO billTypeVO, ContentValues values) {
        // _id is left out, so an insert lets the database assign it and an update leaves it
        // unchanged.
        values.put("_rkey", billTypeVO.getRemoteKey());
        values.put("last_modified", billTypeVO.getLastModified());
        values.put("name", billTypeVO.getName());
        values.put("desc", billTypeVO.getDesc());
    }

    /**
     * Prepares a contentvalues for a bill
     */
    private static void voToArgs(BillVO billVO, ContentValues values, MyCarDbAdapter mcda) {
        // _id is left out here for the same reason. The row id comes from the insert, or from the
        // where clause on an update.
        values.put("_rkey", billVO.getRemoteKey());
        values.put("last_modified", billVO.getLastModified());
        values.put("car_id", billVO.getCarId());
        values.put("date", billVO.getDateDb());
        values.put("note", billVO.getNote());
        values.put("bill_type_id", billVO.getBillTypeId());
        values.put("cost", billVO.getCostAmount().getValuePosCurrencyNumber());
        values.put("pos_curr", billVO.getCostAmount().getCurrency());
        values.put("pos_curr_rate", billVO.getCostAmount().getRateDefault());
        values.put("cost_def_curr", billVO.getCostAmount().getValueDefCurrencyNumber());
        // The payment-method code is turned into the id of its "PaymentMethod" enum row. parseBill
        // turns that id back into the code.
        values.put("payment_method", EnumDao.getEnumId(mcda, "PaymentMethod", billVO.getPaymentMethod()));
        values.put("event_code", billVO.getEventCode());
        values.put("recurrent", billVO.isRecurrent());
    }

    /**
     * Get the Id of the bill type.
     *
     * @param billTypeName the name of the bill type
     * @return returns the id or 0 if the id cannot be found
     */
    public long getBillTypeIdByName(String billTypeName) throws SQLException {
        // A null or empty name returns 0 without opening the database.
        if (StringUtils.isEmpty(billTypeName)) {
            return 0;
        }
        //
        MyCarDbAdapter mycarDbAdapter = MyCarsApplication.getNewCarDbAdapter();
        try {
            mycarDbAdapter.open();
            Cursor cur = mycarDbAdapter.getMDb().query("bills_type", new String[]{"_id"}, "name=?", new String[]{billTypeName}, null, null, null);
            try {
                if (cur.moveToFirst()) {
                    return cur.getLong(0);
                }
            } finally {
                cur.close();
            }
        } finally {
            mycarDbAdapter.close();
        }
        return 0;
    }

    /**
     * Get the name of the bill type.
     *
     * @param billTypeId the id of the bill type
     * @return returns the name of the bill type or null if it cannot be found
     */
    public String getBillTypeNameById(long billTypeId) throws SQLException {
        // Opens a separate adapter just for this lookup and closes it on every path. Returns null
        // when no type has this id.
        MyCarDbAdapter mycarDbAdapter = MyCarsApplication.getNewCarDbAdapter();
        try {
            mycarDbAdapter.open();
            Cursor cur = mycarDbAdapter.getMDb().query("bills_type", new String[]{"name"}, "_id=?", new String[]{Long.toString(billTypeId)}, null, null, null);
            //
            try {
                if (cur.moveToFirst()) {
                    return cur.getString(0);
                }
            } finally {
                cur.close();
            }
        } finally {
            mycarDbAdapter.close();
        }
        return null;
    }
}
