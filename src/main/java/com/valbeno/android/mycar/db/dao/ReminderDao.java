/*
 * Maps rows of the reminders SQLite table to and from ReminderVO objects and runs their create,
 * read, update and delete through the adapter's database handle. Writes go through
 * reminderVOToArgs into ContentValues, and reads come back through parseReminder, which depends on
 * the REMINDER_COLUMNS order. Operations that change data send a reminder data-change object to
 * the adapter and, when asked, repeat the change on the remote store, keyed by the row's _rkey.
 * Deletions also remove the linked reminder events, and remote keys are read before the local rows
 * are gone.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.ItemsQuery;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.ReminderShortVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so callers pass an already opened adapter to each method;
 * getRemoteKeysByCarId is the only method that opens and closes an adapter of its own.
 */
public class ReminderDao implements DatabaseModel {

    private static final String TAG = "ReminderDao";

    /**
     * Column names of the reminders table; the same strings serve as ContentValues keys on write
     * and inside the hand-built SQL below.
     */
    public static final String KEY_REMINDER_DESC                = "desc";
    public static final String KEY_REMINDER_CAR_ID              = "car_id";
    public static final String KEY_REMINDER_TYPE                = "type";
    public static final String KEY_REMINDER_OTHER_NAME          = "other_name";
    public static final String KEY_REMINDER_ACTIVE              = "active";
    public static final String KEY_REMINDER_RECURRENT           = "recurrent";
    public static final String KEY_REMINDER_TARGET_ID           = "target_id";
    public static final String KEY_REMINDER_FREQ1_TYPE          = "freq1_type";
    public static final String KEY_REMINDER_FREQ1_VALUE         = "freq1_value";
    public static final String KEY_REMINDER_FREQ1_START_DATE    = "freq1_start_d";
    public static final String KEY_REMINDER_FREQ1_ENABLED       = "freq1_enabled";
    public static final String KEY_REMINDER_FREQ2_DISTANCE      = "freq2_distance";
    public static final String KEY_REMINDER_FREQ2_START_DISTANCE= "freq2_start_distance";
    public static final String KEY_REMINDER_FREQ2_ENABLED       = "freq2_enabled";
    public static final String KEY_REMINDER_EVENT_CODE          = "event_code";

    /**
     * parseReminder reads columns by position, so this order is a contract: moving or inserting an
     * entry here shifts every later getter there.
     */
    public static final String[] REMINDER_COLUMNS       = new String[]{
            "_id",
            "_rkey",
            "last_modified",
            KEY_REMINDER_ACTIVE,
            KEY_REMINDER_RECURRENT,
            KEY_REMINDER_DESC,
            KEY_REMINDER_CAR_ID,
            KEY_REMINDER_TYPE,
            KEY_REMINDER_OTHER_NAME,
            KEY_REMINDER_TARGET_ID,
            KEY_REMINDER_FREQ1_TYPE,
            KEY_REMINDER_FREQ1_VALUE,
            KEY_REMINDER_FREQ1_START_DATE,
            KEY_REMINDER_FREQ1_ENABLED,
            KEY_REMINDER_FREQ2_DISTANCE,
            KEY_REMINDER_FREQ2_START_DISTANCE,
            KEY_REMINDER_FREQ2_ENABLED,
            KEY_REMINDER_EVENT_CODE

    };

    // database table creation statements
    public static final String DATABASE_CREATE_REMINDERS                = "CREATE TABLE "
            + "reminders"
            + "(" + "_id"             + " integer primary key autoincrement, "
            + "_rkey"                 + " text, "
            + "last_modified"         + " TIMESTAMP, "
            + KEY_REMINDER_ACTIVE     + " boolean default true,"
            + KEY_REMINDER_RECURRENT  + " boolean default true,"
            + KEY_REMINDER_DESC       + " text null,"
            + KEY_REMINDER_CAR_ID     + " integer not null,"
            + KEY_REMINDER_TYPE       + " integer default 0,"
            + KEY_REMINDER_OTHER_NAME + " text,"
            + KEY_REMINDER_TARGET_ID  + " integer not null,"
            + KEY_REMINDER_FREQ1_TYPE + " integer not null,"
            + KEY_REMINDER_FREQ1_VALUE + " integer not null,"
            + KEY_REMINDER_FREQ1_START_DATE + " date,"
            + KEY_REMINDER_FREQ1_ENABLED + " boolean default true,"
            + KEY_REMINDER_FREQ2_START_DISTANCE + " real,"
            + KEY_REMINDER_FREQ2_DISTANCE + " real,"
            + KEY_REMINDER_FREQ2_ENABLED + " boolean default true,"
            + KEY_REMINDER_EVENT_CODE + " text"
            + ")";

    /**
     * The first seventeen selected columns follow REMINDER_COLUMNS order, and the last one is the
     * computed next_date, the earliest due value across a reminder's events. The CASE takes
     * whichever minimum is present, or the smaller of the two: distance minimum 100 with time
     * minimum 80 gives 80, and distance 100 with no time gives 100. The text ends inside the WHERE
     * clause, so any added filter must start with " AND".
     */
    public static final String DEFAULT_REMINDER_SELECT = "SELECT DISTINCT "
            + "r._id as _id"
            + ", r._rkey, r.last_modified"
            + ", r." + KEY_REMINDER_ACTIVE + ", r." + KEY_REMINDER_RECURRENT
            + ", r." + KEY_REMINDER_DESC + ", r." + KEY_REMINDER_CAR_ID
            + ", r." + KEY_REMINDER_TYPE + ", r." + KEY_REMINDER_OTHER_NAME
            + ", r." + KEY_REMINDER_TARGET_ID + ", r." + KEY_REMINDER_FREQ1_TYPE
            + ", r." + KEY_REMINDER_FREQ1_VALUE + ", r." + KEY_REMINDER_FREQ1_START_DATE
            + ", r." + KEY_REMINDER_FREQ1_ENABLED + ", r." + KEY_REMINDER_FREQ2_DISTANCE
            + ", r." + KEY_REMINDER_FREQ2_START_DISTANCE + ", r." + KEY_REMINDER_FREQ2_ENABLED
            + ",  case "
            + " when MIN(e.next_distance_d) is not null AND MIN(e.next_time_d) is null"
            + " THEN MIN(e.next_distance_d)"
            + " when MIN(e.next_distance_d) is null AND MIN(e.next_time_d) is not null"
            + " THEN MIN(e.next_time_d)"
            + " when MIN(e.next_distance_d)<MIN(e.next_time_d)"
            + " then MIN(e.next_distance_d)"
            + " else MIN(e.next_time_d)"
            + " end as next_date"
            + " FROM reminders r, "
            + "reminder_event e, "
            + "cars c"
            + " WHERE r._id=e.reminder_id ";

    public static long createReminder(MyCarDbAdapter adapter, ReminderVO reminderVO) {
        return createReminder(adapter, reminderVO, true);
    }

    /**
     * Writes the row, stores the new id back into the passed object, announces the change and
     * optionally sends the object to the remote store.
     */
    public static long createReminder(MyCarDbAdapter adapter, ReminderVO reminderVO, boolean syncRemote) {
        ContentValues initialValues = new ContentValues();
        reminderVOToArgs(reminderVO, initialValues);
        // SQLiteDatabase.insert returns -1 when the row is not written, and that value is then set
        // as the object's id and returned.
        long reminderId = adapter.getMDb().insert("reminders", null, initialValues);
        reminderVO.setId(reminderId);
        Log.d(TAG, "Reminder created: " + reminderId);
        //notify change
        adapter.notifyDataChange(DataChangeFactory.newReminderDataChange(reminderVO.getId()));
        //sync remote
        if (syncRemote) {
            // The id is set on the object before this call, so the remote copy carries the local
            // id.
            RemoteDbHelper.getInstance().insert(EntityType.REMINDER, reminderVO);
        }

        return reminderId;
    }

    public static boolean deleteReminder(MyCarDbAdapter adapter, long reminderId) {
        // The remote key is looked up only while the remote helper is active, and before the
        // delete, since it can no longer be read from the row afterwards.
        String remoteKey = null;
        if (RemoteDbHelper.getInstance().isActive()) {
            remoteKey = RemoteDbHelper.getRemoteKeyById(EntityType.REMINDER, reminderId);
        }
        int result = adapter.getMDb().delete("reminders",
                "_id=" + reminderId, null);
        // Remote deletion and event cleanup run only when a row was actually removed; the change
        // notification below is sent in every case.
        if (result > 0) {
            RemoteDbHelper.getInstance().delete(EntityType.REMINDER, remoteKey);
            ReminderEventDao.deleteReminderEventsByReminderId(adapter, reminderId);
        }
        //notify change
        adapter.notifyDataChange(DataChangeFactory.newReminderDataChange(reminderId));
        return result > 0;
    }

    public static boolean deleteRemindersByCarId(MyCarDbAdapter adapter, long carId) {
        // Stays an empty list when the remote helper is inactive, which later skips the remote
        // deletion loop.
        List<String> remoteKeys = new ArrayList<String>();
        if (RemoteDbHelper.getInstance().isActive()) {
            remoteKeys = getRemoteKeysByCarId(carId);
        }
        // Events are removed by car id before the reminder rows, and the keys were collected
        // before either delete.
        ReminderEventDao.deleteReminderEventByCarId(adapter, carId);
        int result = adapter.getMDb().delete("reminders",
                KEY_REMINDER_CAR_ID + "=" + carId, null);
        //notify change
        adapter.notifyDataChange(DataChangeFactory.newReminderDataChange(0));
        // Id 0 was passed to the notification because several reminders may have gone; remote
        // deletes follow only when some local row was removed.
        if (result>0 && !remoteKeys.isEmpty()) {
            for (String remoteKey : remoteKeys) {
                RemoteDbHelper.getInstance().delete(EntityType.REMINDER, remoteKey);
            }
        }
        return result > 0;
    }

    public static boolean deleteRemindersByServiceCategoryId(MyCarDbAdapter adapter, long serviceCategoryId) {
        // Loads every SERVICE reminder pointing at this category first, so each one's events can
        // be removed by reminder id before the reminder rows themselves are deleted; no remote
        // sync is done here.
        for (ReminderVO reminderVO : getReminders(adapter, ReminderType.SERVICE, serviceCategoryId)) {
            ReminderEventDao.deleteReminderEventsByReminderId(adapter, reminderVO.getId());
        }
        int result = adapter.getMDb().delete("reminders",
                KEY_REMINDER_TARGET_ID + "=" + serviceCategoryId + " AND " + KEY_REMINDER_TYPE + "=" + ReminderType.SERVICE.getValue(), null);
        //notify change
        adapter.notifyDataChange(DataChangeFactory.newReminderDataChange(0));
        return result > 0;
    }

    /**
     * Returns every row in REMINDER_COLUMNS order; the caller owns the cursor and must close it.
     */
    public static Cursor getAllRemindersCursor(MyCarDbAdapter adapter) {
        return adapter.getMDb().query("reminders", REMINDER_COLUMNS,
                null,
                null,
                null, null, null);
    }

    /**
     * Builds optional SQL fragments and a matching positional parameter list, then runs
     * DEFAULT_REMINDER_SELECT grouped per reminder and sorted by next_date. A null filter, or one
     * with no types and no car name, adds no condition. The caller owns the returned cursor.
     */
    public static Cursor getAllRemindersCursor(MyCarDbAdapter adapter, ItemsQuery filter) {
        StringBuilder queryExtra = new StringBuilder();
        List<String> params = new ArrayList<String>();
        if (filter!=null) {
            if (filter.getReminderTypes()!=null && !filter.getReminderTypes().isEmpty()) {
                queryExtra.append(" AND ");
                queryExtra.append(KEY_REMINDER_TYPE);
                queryExtra.append(" IN(");
                for (int i=0; i<filter.getReminderTypes().size(); i++) {
                    ReminderType reminderType = filter.getReminderTypes().get(i);
                    if (i>0) {
                        queryExtra.append(",");
                    }
                    queryExtra.append("?");
                    // Parameters are added in the same order as their placeholders: two types with
                    // values 1 and 3 give " AND type IN(?,?)" with params ["1","3"], and a car
                    // name is then appended as the third parameter.
                    params.add(Integer.toString(reminderType.getValue()));
                }
                queryExtra.append(")");
            }

            if (filter.getCarName()!=null) {
                // Reminders stored with car id 0 pass this filter for any car name; other
                // reminders must match a car row with that name.
                queryExtra.append(" AND (r." + KEY_REMINDER_CAR_ID + "=0 OR (r." + KEY_REMINDER_CAR_ID + "=c._id ");
                queryExtra.append(" AND c.");
                queryExtra.append("name");
                queryExtra.append("=?))");
                params.add(filter.getCarName());
            }
        }
        // next_date here is the alias computed in the select list, so the ordering follows each
        // reminder's earliest event.
        String query = DEFAULT_REMINDER_SELECT + queryExtra + " GROUP BY r._id ORDER BY next_date";
        return adapter.getMDb().rawQuery(query, params.toArray(new String[params.size()]));
    }

    /**
     * Finds an OTHER-type reminder for one car by its free-text name. When StringUtils.isEmpty
     * reports the name empty, the query matches rows whose name is NULL instead of binding a
     * parameter, so an empty string and null find the same rows. Only the first matching row is
     * returned, or null when none matches.
     */
    public static ReminderVO getOtherReminder(final MyCarDbAdapter adapter, long carId, String otherReminderName) {
        String where = KEY_REMINDER_TYPE + "=" + ReminderType.OTHER.getValue()
                + " AND " + KEY_REMINDER_CAR_ID + "=?"
                + " AND ";
        List<String> args = new ArrayList<String>();
        args.add(Long.toString(carId));
        if (StringUtils.isEmpty(otherReminderName)) {
            where += KEY_REMINDER_OTHER_NAME + " is null";
        } else {
            where += KEY_REMINDER_OTHER_NAME + "=?";
            args.add(otherReminderName);
        }
        ReminderVO result = null;
        Cursor c = null;
        try {
            c = adapter.getMDb().query("reminders",
                    REMINDER_COLUMNS,
                    where,
                    args.toArray(new String[args.size()]), null, null, null);

            // Only the first row is parsed; the finally block closes the cursor even when parsing
            // throws.
            if (c != null && c.moveToFirst()) {
                result = parseReminder(c);
            }
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

    public static ReminderVO getReminder(final MyCarDbAdapter adapter, long reminderId) {
        ReminderVO result = null;
        Cursor c = null;
        try {
            c = adapter.getMDb().query("reminders",
                    REMINDER_COLUMNS,
                    "_id=?",
                    new String[]{Long.toString(reminderId)}, null, null, null);

            if (c != null && c.moveToFirst()) {
                result = parseReminder(c);
            }
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

    /**
     * OTHER reminders are identified by car and name, every other type by type, target and car; a
     * null argument yields null.
     */
    public static ReminderVO getReminder(final MyCarDbAdapter adapter, ReminderShortVO reminderShortVO) {
        ReminderVO result = null;
        if (reminderShortVO!=null) {
            if (ReminderType.OTHER.equals(reminderShortVO.getReminderType())) {
                result = getOtherReminder(adapter, reminderShortVO.getCarId(), reminderShortVO.getOtherName());
            } else {
                result = getReminder(adapter, reminderShortVO.getReminderType(),
                        reminderShortVO.getTargetId(), reminderShortVO.getCarId());
            }
        }
        return result;
    }

    /**
     * Rows stored with car id 0 also match, so such a reminder is found for any car id given; when
     * several rows match, only the first one the cursor returns is used.
     */
    public static ReminderVO getReminder(final MyCarDbAdapter adapter, final ReminderType reminderType,
                                                  final long targetId, final long carId) {
        ReminderVO result = null;
        Cursor c = null;
        try {
            c = adapter.getMDb().query("reminders", REMINDER_COLUMNS,
                    KEY_REMINDER_TYPE + "=? AND " + KEY_REMINDER_TARGET_ID + "=? AND ("
                            + KEY_REMINDER_CAR_ID + "=? OR " + KEY_REMINDER_CAR_ID + "=0)",
                    new String[]{Integer.toString(reminderType.getValue()),
                            Long.toString(targetId), Long.toString(carId)},
                    null, null, null);

            if (c != null && c.moveToFirst()) {
                result = parseReminder(c);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     * Returns all reminders of one type for one target across every car, as an array sized from
     * the cursor count; with no matches, or a null cursor, the array is empty rather than null.
     */
    public static ReminderVO[] getReminders(final MyCarDbAdapter adapter, final ReminderType reminderType,
                                                  final long targetId) {
        ReminderVO[] result = new ReminderVO[0];
        Cursor c = null;
        try {
            c = adapter.getMDb().query("reminders", REMINDER_COLUMNS,
                    KEY_REMINDER_TYPE + "=? AND " + KEY_REMINDER_TARGET_ID + "=?",
                    new String[]{Integer.toString(reminderType.getValue()), Long.toString(targetId)},
                    null, null, null);

            if (c != null) {
                result = new ReminderVO[c.getCount()];
                if (c.moveToFirst()) {
                    int i = 0;
                    do {
                        // i grows in step with cursor position, so it stays below the count used
                        // to size the array.
                        result[i++] = parseReminder(c);
                    } while (c.moveToNext());
                }

            }
        } finally {
            if (c != null)
                c.close();
        }
        return result;
    }

    /**
     * Counts rows by running a full query over all columns and reading the cursor size; a null
     * cursor counts as 0.
     */
    public static int getRemindersCount(MyCarDbAdapter adapter) {
        Cursor c = null;
        try {
            c = adapter.getMDb().query("reminders", REMINDER_COLUMNS,
                    null,
                    null, null, null, null);
            return c != null ? c.getCount() : 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Opens and closes a separate adapter from the application context rather than using the
     * caller's, and returns the _rkey of every reminder of the car, including null keys.
     */
    private static List<String> getRemoteKeysByCarId(long carId) throws SQLException {
        MyCarDbAdapter adapter = new MyCarDbAdapter(MyCarsApplication.getAppContext());
        List<String> remoteKeys = new ArrayList<String>();
        Cursor c = null;
        try {
            adapter.open();
            c = adapter.getMDb().query("reminders", new String[]{"_rkey"},
                    KEY_REMINDER_CAR_ID + "=?",
                    new String[]{Long.toString(carId)},
                    null, null, null);
            while (c.moveToNext()) {
                remoteKeys.add(c.getString(0));
            }
        } finally {
            if (c != null)
                c.close();
            adapter.close();
        }
        return remoteKeys;
    }

    /**
     * Reads the cursor's current row by position, assuming REMINDER_COLUMNS order; active and
     * recurrent count as true only for the stored value 1, while the two frequency flags are true
     * for any non-zero value.
     */
    public static ReminderVO parseReminder(Cursor c) {
        ReminderVO result = new ReminderVO();
        int i = 0;
        result.setId(c.getLong(i++));
        result.setRemoteKey(c.getString(i++));
        result.setLastModified(c.getLong(i++));
        result.setActive(1 == c.getInt(i++));
        result.setRecurrent(1 == c.getInt(i++));
        result.setDesc(c.getString(i++));
        result.setCarId(c.getLong(i++));
        result.setReminderType(ReminderType.valueOf(c.getInt(i++)));
        result.setOtherName(c.getString(i++));
        result.setTargetId(c.getLong(i++));
        result.setFreq1Type(TimeFrequencyType.valueOf(c.getInt(i++)));
        result.setFreq1Value(c.getInt(i++));
        // A NULL start date leaves the object's start date unset instead of parsing it.
        String dateStr = c.getString(i++);
        if (dateStr!=null) {
            result.setFreq1StartDate(DateUtils.parseDBDate(dateStr));
        }
        result.setFrequency1Enabled(c.getInt(i++)!=0);
        // A NULL distance column comes back from getDouble as 0.
        result.setFreq2DistanceDB(c.getDouble(i++));
        result.setFreq2StartDistanceDB(c.getDouble(i++));
        result.setFrequency2Enabled(c.getInt(i++)!=0);
        result.setEventCode(c.getString(i++));
        return result;
    }

    /**
     * Copies every field of the object into values except the id, which callers use in the where
     * clause instead. Boolean fields go in as Boolean values. A null reminder type, null frequency
     * type or null start date leaves that key out, so an update keeps the stored value, while an
     * insert falls back to the schema default; the NOT NULL freq1_type column has no default to
     * fall back to.
     */
    public static void reminderVOToArgs(ReminderVO reminderVO, ContentValues values) {
        values.put("_rkey", reminderVO.getRemoteKey());
        values.put("last_modified", reminderVO.getLastModified());
        values.put(KEY_REMINDER_ACTIVE, reminderVO.isActive());
        values.put(KEY_REMINDER_RECURRENT, reminderVO.isRecurrent());
        values.put(KEY_REMINDER_CAR_ID, reminderVO.getCarId());
        values.put(KEY_REMINDER_DESC, reminderVO.getDesc());
        if (reminderVO.getReminderType()!=null) {
            values.put(KEY_REMINDER_TYPE, reminderVO.getReminderType().getValue());
        }
        values.put(KEY_REMINDER_OTHER_NAME, reminderVO.getOtherName());
        values.put(KEY_REMINDER_TARGET_ID, reminderVO.getTargetId());
        if (reminderVO.getFreq1Type()!=null) {
            values.put(KEY_REMINDER_FREQ1_TYPE, reminderVO.getFreq1Type().getValue());
        }
        values.put(KEY_REMINDER_FREQ1_VALUE, reminderVO.getFreq1Value());
        values.put(KEY_REMINDER_FREQ1_ENABLED, reminderVO.isFrequency1Enabled());
        if (reminderVO.getFreq1StartDate()!=null) {
            values.put(KEY_REMINDER_FREQ1_START_DATE, DateUtils.formatDBDate(reminderVO.getFreq1StartDate()));
        }
        values.put(KEY_REMINDER_FREQ2_DISTANCE, reminderVO.getFreq2DistanceDB());
        values.put(KEY_REMINDER_FREQ2_START_DISTANCE, reminderVO.getFreq2StartDistanceDB());
        values.put(KEY_REMINDER_FREQ2_ENABLED, reminderVO.isFrequency2Enabled());
        values.put(KEY_REMINDER_EVENT_CODE, reminderVO.getEventCode());
    }

    public static boolean updateReminder(MyCarDbAdapter adapter, ReminderVO reminderVO) {
        return updateReminder(adapter, reminderVO, true);
    }

    /**
     * When syncRemote is true, the reminder's events are deleted before the row update, whether or
     * not the update then matches a row. The notification and the remote update happen only when a
     * row was changed, and the remote update again only when syncRemote is true.
     */
    public static boolean updateReminder(MyCarDbAdapter adapter, ReminderVO reminderVO, boolean syncRemote) {
        ContentValues values = new ContentValues();
        reminderVOToArgs(reminderVO, values);
        //delete reminder events if needed
        if (syncRemote) {
            ReminderEventDao.deleteReminderEventsByReminderId(adapter, reminderVO.getId());
        }
        boolean result = adapter.getMDb().update("reminders",
                values, "_id=" + reminderVO.getId(), null) > 0;
        Log.d(TAG, "Reminder updated: " + reminderVO.getId());
        //notify change
        if (result) {
            adapter.notifyDataChange(DataChangeFactory.newReminderDataChange(reminderVO.getId()));
            //sync remote
            if (syncRemote) {
                RemoteDbHelper.getInstance().update(EntityType.REMINDER, reminderVO);
            }
        }
        return result;
    }

    /**
     * Writes the same columns as updateReminder, but leaves events in place and sends neither a
     * change notification nor a remote update.
     */
    public static boolean updateReminderBasic(MyCarDbAdapter adapter, ReminderVO reminderVO) {
        ContentValues values = new ContentValues();
        reminderVOToArgs(reminderVO, values);
        boolean result = adapter.getMDb().update("reminders",
                values, "_id=" + reminderVO.getId(), null) > 0;
        Log.d(TAG, "Reminder basic updated: " + reminderVO.getId());

        return result;
    }
}
