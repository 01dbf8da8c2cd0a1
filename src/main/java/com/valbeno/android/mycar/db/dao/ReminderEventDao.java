package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for reminder event
 *
 */
public class ReminderEventDao implements DatabaseModel {

    private static final String TAG = "ReminderEventDao";

    /**
     * For each reminder, next_date is the earliest of its events' distance-based and time-based
     * due dates. If only one kind exists it is used, and if neither exists next_date is null.
     * Because the join to cars is an inner join, events whose car_id matches no car are left out.
     * Rows are grouped per reminder and sorted by next_date, then by active descending.
     */
    public static final String DATABASE_CREATE_REMINDER_EVENTS = "CREATE view reminder_events_vw AS "
            + "SELECT DISTINCT r._id _id, r._rkey _rkey, r.last_modified, r.active active, r.recurrent recurrent, "
            + "r.desc desc, r.car_id car_id, r.type type, r.other_name other_name, "
            + "r.target_id target_id, r.freq1_type freq1_type, r.freq1_value freq1_value, r.freq1_start_d freq1_start_d, "
            + "r.freq1_enabled freq1_enabled, r.freq2_distance freq2_distance, "
            + "r.freq2_start_distance freq2_start_distance, r.freq2_enabled freq2_enabled, "
            + " case "
            + " when MIN(e.next_distance_d) is not null"
            + " AND MIN(e.next_time_d) is null THEN MIN(e.next_distance_d)"
            + " when MIN(e.next_distance_d) is null AND MIN(e.next_time_d) is not null"
            + " THEN MIN(e.next_time_d)"
            + " when MIN(e.next_distance_d)<MIN(e.next_time_d) then MIN(e.next_distance_d)"
            + " else MIN(e.next_time_d) "
            + " end as next_date, c.name car_name , r.event_code event_code "
            + "FROM reminders r, reminder_event e, cars c "
            + "WHERE r._id=e.reminder_id and e.car_id=c._id  "
            + "GROUP BY r._id ORDER BY next_date, active desc";

    public static final String DATABASE_DROP_REMINDER_EVENTS = "DROP view reminder_events_vw";

    /**
     * Same earliest-date rule as the view, but applied per event rather than per reminder. It only
     * looks at status_e=0, written as a literal rather than taken from ReminderEventStatus. Events
     * with neither date are skipped, and at most one _id is returned.
     */
    private static final String EARLIEST_REMINDER_EVENT_SELECT = "select e._id as _id from (SELECT e._id as _id, case "
                    + " when e.next_distance_d is not null"
                    + " AND e.next_time_d is null THEN e.next_distance_d"
                    + " when e.next_distance_d is null AND e.next_time_d is not null"
                    + " THEN e.next_time_d"
                    + " when e.next_distance_d<e.next_time_d then e.next_distance_d"
                    + " else e.next_time_d"
                    + " end as next_date "
                    + " FROM reminder_event e where status_e=0"
                    + ") e where e.next_date is not null order by e.next_date limit 1";

    private static String KEY_REMINDEREVENT_REMINDER_ID = "reminder_id";
    private static String KEY_REMINDEREVENT_CAR_ID = "car_id";
    private static String KEY_REMINDEREVENT_LAST_MODIF_DATE = "last_modif_d";
    private static String KEY_REMINDEREVENT_NEXT_DISTANCE = "next_distance_n";
    private static String KEY_REMINDEREVENT_NEXT_DISTANCE_DATE = "next_distance_d";
    private static String KEY_REMINDEREVENT_NEXT_TIME_DATE = "next_time_d";
    private static String KEY_REMINDEREVENT_STATUS = "status_e";

    public static final String DATABASE_CREATE_REMINDER_EVENT = "CREATE TABLE reminder_event(_id integer primary key autoincrement, "
            + "_rkey text, last_modified TIMESTAMP, "
            + KEY_REMINDEREVENT_CAR_ID
            + " integer not null,"
            + KEY_REMINDEREVENT_REMINDER_ID + " integer not null," + KEY_REMINDEREVENT_LAST_MODIF_DATE + " date,"
            + KEY_REMINDEREVENT_STATUS + " integer default 0," + KEY_REMINDEREVENT_NEXT_DISTANCE + " real default 0,"
            + KEY_REMINDEREVENT_NEXT_DISTANCE_DATE + " date," + KEY_REMINDEREVENT_NEXT_TIME_DATE + " date)";

    /**
     * The order here is what parseCursor reads by index 0 to 9. Reordering or inserting a column
     * shifts every field parseCursor reads.
     */
    private static final String COLUMNS[] = { "_id", "_rkey", "last_modified", KEY_REMINDEREVENT_CAR_ID,
            KEY_REMINDEREVENT_LAST_MODIF_DATE, KEY_REMINDEREVENT_NEXT_DISTANCE,
            KEY_REMINDEREVENT_NEXT_DISTANCE_DATE, KEY_REMINDEREVENT_NEXT_TIME_DATE, KEY_REMINDEREVENT_REMINDER_ID,
            KEY_REMINDEREVENT_STATUS };

    /**
     * Creates a reminder event
     *
     * @param adapter
     * @param vo
     * @return
     */
    public static long createReminderEvent(final MyCarDbAdapter adapter, ReminderEventVO vo) {
        // Defaults to also inserting the event into the remote database.
        return createReminderEvent(adapter, vo, true);
    }


    /**
     * Creates a reminder event
     *
     * @param adapter
     * @param vo
     *            Reminder event object.
     * @param remoteSync Indicates if the remote database should be updated
     * @return New ID, if created. -1 if failed
     */
    public static long createReminderEvent(final MyCarDbAdapter adapter, ReminderEventVO vo, boolean remoteSync) {
        // Acts as an upsert. A row with the same car, reminder and status is updated in place, and
        // its id is returned whether or not that update changed a row.
        ReminderEventVO existingRe = exists(adapter, vo);
        if (existingRe != null) {
            vo.setId(existingRe.getId());
            // voToArgs writes _rkey even when it is null. Without copying the stored key first,
            // the update would clear it.
            if (vo.getRemoteKey() == null) {
                vo.setRemoteKey(existingRe.getRemoteKey());
            }
            updateReminderEvent(adapter, vo, remoteSync);
            return existingRe.getId();
        }

        ContentValues args = new ContentValues();

        voToArgs(vo, args);

        // Returns -1 if the insert fails. That value is then stored in vo and returned, and the
        // notification and remote insert below still run.
        long reId = adapter.getMDb().insert("reminder_event", null, args);

        vo.setId(reId);

        Log.d(TAG, "Reminder event created: " + reId);

        // Listeners are told which reminder changed, not which event.
        adapter.notifyDataChange(DataChangeFactory.newReminderEventDataChange(vo.getReminderId()));

        if (remoteSync) {
            RemoteDbHelper.getInstance().insert(EntityType.REMINDER_EVENT, vo);
        }

        return reId;
    }

    /**
     * Deletes a reminder event, identified by their {@code ID}.
     *
     * @param adapter
     * @param id
     *            Id of the reminder event to remove
     * @return {@code True} if the reminder event was successfully deleted,
     *           {@code false} otherwise.
     * @throws SQLException
     */
    public static boolean deleteReminderEvent(final MyCarDbAdapter adapter, long id) {
        // The remote key is looked up by local id, so it must be read before the row is deleted.
        // When remote sync is inactive the key stays null and delete receives null.
        String remoteKey = null;
        if (RemoteDbHelper.getInstance().isActive()) {
            remoteKey = RemoteDbHelper.getRemoteKeyById(EntityType.REMINDER_EVENT, id);
        }

        int count = adapter.getMDb().delete("reminder_event", "_id=" + id, null);

        // The reminder id of the deleted row is not known here, so 0 is sent.
        adapter.notifyDataChange(DataChangeFactory.newReminderEventDataChange(0));

        if (count > 0) {
            RemoteDbHelper.getInstance().delete(EntityType.REMINDER_EVENT, remoteKey);
        }

        return count > 0;
    }

    /**
     * Deletes the reminder events identified by their {@code carId}.
     *
     * @param adapter
     * @param id
     *            Id of the car whose reminder events are removed
     * @return {@code True} if any reminder event was successfully deleted,
     *           {@code false} otherwise.
     * @throws SQLException
     */
    public static boolean deleteReminderEventByCarId(final MyCarDbAdapter adapter, long id) {
        // Unlike the other delete methods, this one does not look up remote keys or send remote
        // deletes.
        int count = adapter.getMDb().delete("reminder_event", KEY_REMINDEREVENT_CAR_ID + "=" + id, null);

        adapter.notifyDataChange(DataChangeFactory.newReminderEventDataChange(0));

        return count > 0;
    }

    /**
     * Deletes all reminder events for a specific reminders and car
     *
     * @param adapter
     * @param remId Reminder identifier
     * @param carId Car identifier
     * @return
     */
    public static boolean deleteReminderEvents(final MyCarDbAdapter adapter, long remId, long carId) {
        // Keys are collected before the delete while the rows still exist. They start as an empty
        // list so the loop below can skip a null check.
        List<String> remoteKeys = new ArrayList<String>();
        if (RemoteDbHelper.getInstance().isActive()) {
            remoteKeys = getRemoteKeysByReminderAndCar(remId, carId);
        }

        int count = adapter.getMDb().delete("reminder_event",
                    KEY_REMINDEREVENT_REMINDER_ID + "=" + remId + " AND " + KEY_REMINDEREVENT_CAR_ID + "=" + carId,
                    null);

        adapter.notifyDataChange(DataChangeFactory.newReminderEventDataChange(remId));

        // Remote deletes are sent only if the local delete removed at least one row.
        if (count > 0 && !remoteKeys.isEmpty()) {
            for (String remoteKey : remoteKeys) {
                RemoteDbHelper.getInstance().delete(EntityType.REMINDER_EVENT, remoteKey);
            }
        }

        return count > 0;
    }

    /**
     * Deletes all reminder events by a specific reminder
     *
     * @param adapter
     * @param remId Reminder identifier
     * @return
     */
    public static boolean deleteReminderEventsByReminderId(final MyCarDbAdapter adapter, long remId) {
        // Stays null when remote sync is inactive, which the null check below relies on.
        List<String> remoteKeys = null;
        if (RemoteDbHelper.getInstance().isActive()) {
            remoteKeys = getRemoteKeysByReminderId(remId);
        }

        int count = adapter.getMDb().delete("reminder_event", KEY_REMINDEREVENT_REMINDER_ID + "=" + remId, null);

        adapter.notifyDataChange(DataChangeFactory.newReminderEventDataChange(remId));

        if (count > 0 && remoteKeys != null && !remoteKeys.isEmpty()) {
            for (String remoteKey : remoteKeys) {
                RemoteDbHelper.getInstance().delete(EntityType.REMINDER_EVENT, remoteKey);
            }
        }

        return count > 0;
    }

    /**
     * Determines if the reminder event instance already exists
     *
     * @param adapter
     * @param reVo
     *            Reminder event object
     * @return {@link ReminderEventVO} object, if the
     *         reminder event instance exists. {@code null} otherwise.
     * @throws SQLException
     */
    public static ReminderEventVO exists(final MyCarDbAdapter adapter, ReminderEventVO reVo) {
        Cursor c = null;
        ReminderEventVO result = null;

        try {
            // Status is part of the match, so a running and a closed event for the same car and
            // reminder are separate rows. Only the first match is returned.
            c = adapter.getMDb().query("reminder_event", COLUMNS,
                        KEY_REMINDEREVENT_CAR_ID + "=? AND " + KEY_REMINDEREVENT_REMINDER_ID + "=? AND "
                                + KEY_REMINDEREVENT_STATUS + "=?",
                        new String[] { Long.toString(reVo.getCarId()), Long.toString(reVo.getReminderId()),
                                Integer.toString(reVo.getStatus().getValue()) }, null, null, null);

            if (c != null && c.moveToFirst()) {
                result = parseCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Does nothing at present.
     *
     * @param adapter
     */
    public static void cleanUpReminderEvents(final MyCarDbAdapter adapter) {
    }

    /**
     * Gets the list of Reminder Events for a given Reminder ID
     *
     * @param adapter
     *            {@link MyCarDbAdapter} to access the database.
     * @param remId
     *            Identifier of the Reminder.
     *
     * @return List of all Reminder Events for a given Reminder ID
     */
    public static List<ReminderEventVO> getAllReminderEventsList(final MyCarDbAdapter adapter, long remId) {
        Cursor c = null;
        List<ReminderEventVO> result = null;

        try {

            // Returns an empty list when there are no rows. The result is null only if the query
            // returns no cursor.
            c = adapter.getMDb().query("reminder_event", COLUMNS, KEY_REMINDEREVENT_REMINDER_ID + "=?",
                    new String[] { Long.toString(remId) }, null, null, KEY_REMINDEREVENT_NEXT_DISTANCE_DATE + " asc");

            if (c != null) {
                result = new ArrayList<ReminderEventVO>(c.getCount());

                while (c.moveToNext()) {
                    ReminderEventVO reVo = parseCursor(c);
                    result.add(reVo);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * The cursor is returned open, and whoever calls this must close it.
     */
    private static Cursor getAllRunningReminderEvents(final MyCarDbAdapter adapter) {
        Cursor c = adapter.getMDb().query("reminder_event", COLUMNS,
                KEY_REMINDEREVENT_STATUS + "=" + ReminderEventStatus.RUNNING.getValue(), null, null, null, null);

        return c;
    }

    public static ReminderEventVO getClosedReminderEvent(final MyCarDbAdapter adapter, long remId, long carId) {
        Cursor c = null;
        ReminderEventVO result = null;

        try {
            c = adapter.getMDb().query("reminder_event", COLUMNS,
                    KEY_REMINDEREVENT_REMINDER_ID + "=? AND " + KEY_REMINDEREVENT_CAR_ID + "=? AND "
                            + KEY_REMINDEREVENT_STATUS + "=?",
                    new String[] { Long.toString(remId), Long.toString(carId),
                            Integer.toString(ReminderEventStatus.CLOSED.getValue()) }, null, null, null);

            if (c != null && c.moveToFirst()) {
                result = parseCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Retrieves the earliest reminder event with running status
     *
     */
    public static ReminderEventVO getEarliestRunningReminderEvent(final MyCarDbAdapter adapter) {
        Cursor c = null;
        ReminderEventVO result = null;

        try {
            // The first query yields only an id. The full row is then loaded through
            // getReminderEvent.
            c = adapter.getMDb().rawQuery(EARLIEST_REMINDER_EVENT_SELECT, null);

            long reminderEventId = 0;
            if (c != null && c.moveToNext()) {
                reminderEventId = c.getLong(0);
            }

            // A result of 0 means no row was found. Autoincrement ids start at 1, so 0 never names
            // a real event.
            if (reminderEventId > 0) {
                 result = getReminderEvent(adapter, reminderEventId);
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns a reminder event by its id.
     *
     * @param adapter
     *            Database Adapter
     * @param id
     *            The reminder event id to retrieve.
     * @return Reminder information if we found the record or null.
     * @throws SQLException
     */
    public static ReminderEventVO getReminderEvent(final MyCarDbAdapter adapter, long id) {
        Cursor c = null;
        ReminderEventVO result = null;

        try {
            c = adapter.getMDb().query("reminder_event", COLUMNS, "_id=?", new String[]{Long.toString(id)}, null, null, null);

            if (c != null && c.moveToFirst()) {
                result = parseCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Searches a reminder event based on reminder id and car id
     *
     * @param adapter
     *            Database adapter
     * @param remId
     *            Reminder id
     * @param carId
     *            Car id
     * @return {@link ReminderEventVO} object if found, {@code null} otherwise.
     * @throws SQLException
     */
    public static ReminderEventVO getReminderEvent(final MyCarDbAdapter adapter, long remId, long carId,
            ReminderEventStatus status) {
        Cursor c = null;
        ReminderEventVO result = null;

        try {
            // Rows with car_id 0 also match any carId. There is no ORDER BY, so when both a
            // car-specific row and a car_id 0 row match, which one comes first is not fixed.
            c = adapter.getMDb().query("reminder_event", COLUMNS,
                    KEY_REMINDEREVENT_REMINDER_ID + "=? AND (" + KEY_REMINDEREVENT_CAR_ID + "=? OR "
                            + KEY_REMINDEREVENT_CAR_ID + "=0) AND " + KEY_REMINDEREVENT_STATUS + "=?",
                    new String[] { Long.toString(remId), Long.toString(carId), Integer.toString(status.getValue()) },
                    null, null, null);

            if (c != null && c.moveToFirst()) {
                result = parseCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Obtains the list of remote keys for the reminder events specified by a car
     * identifier and a reminder identifier.
     *
     * @param reminderId Reminder identifier
     * @param carId Car identifier
     * @return The list of remote keys
     * @throws SQLException
     */
    private static List<String> getRemoteKeysByReminderAndCar(final long reminderId, final long carId) throws SQLException {
        // Opens a separate adapter from the application context rather than using the caller's. It
        // is closed in finally, and an SQLException from open or query propagates to the delete
        // method.
        MyCarDbAdapter adapter = new MyCarDbAdapter(MyCarsApplication.getAppContext());

        List<String> result = new ArrayList<String>();

        Cursor cursor = null;
        try {
            adapter.open();

            cursor = adapter.getMDb().query("reminder_event", new String[] { "_rkey" },
                        KEY_REMINDEREVENT_REMINDER_ID + "=?  AND " + KEY_REMINDEREVENT_CAR_ID + "=?",
                        new String[] { Long.toString(reminderId), Long.toString(carId) }, null, null, null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
        }
        return result;
    }

    /**
     * Obtains the list of remote keys for the reminder events specified by a reminder identifier
     * @param reminderId Reminder identifier
     * @return The list of remote keys
     * @throws SQLException
     */
    private static List<String> getRemoteKeysByReminderId(final long reminderId) throws SQLException {
        // Same pattern as getRemoteKeysByReminderAndCar: a private adapter, opened and closed
        // here, filtering on reminder only.
        MyCarDbAdapter adapter = new MyCarDbAdapter(MyCarsApplication.getAppContext());

        List<String> result = new ArrayList<String>();

        Cursor cursor = null;
        try {
            adapter.open();

            cursor = adapter.getMDb().query("reminder_event", new String[] { "_rkey" },
                        KEY_REMINDEREVENT_REMINDER_ID + "=?",
                        new String[] { Long.toString(reminderId) }, null, null, null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            adapter.close();
        }
        return result;
    }


    /**
     * Parses a row retrieved from the database and converts it to a {@link ReminderEventVO} object.
     *
     * @param cursor
     * @return
     */
    public static ReminderEventVO parseCursor(Cursor cursor) {
        //@formatter:off
        ReminderEventVO vo = new ReminderEventVO();

        // Indexes follow the COLUMNS array. _id, _rkey and last_modified come first, and
        // reminder_id and status_e come last.
        vo.setId(cursor.getLong(0));
        vo.setRemoteKey(cursor.getString(1));
        vo.setLastModified(cursor.getLong(2));
        vo.setCarId(cursor.getLong(3));
        // last_modif_d uses parseDBDate, while the two next-date columns use parseDBShortDate. A
        // null column leaves the field at its default.
        String lastModifDate = cursor.getString(4);
        if (lastModifDate != null) {
            vo.setLastModifDate(DateUtils.parseDBDate(lastModifDate));
        }
        // A null next_distance_n reads as 0.0, which matches the column default of 0.
        vo.setNextDistance(cursor.getDouble(5));
        String nextDistanceDate = cursor.getString(6);
        if (nextDistanceDate != null) {
            vo.setNextDistanceDate(DateUtils.parseDBShortDate(nextDistanceDate));
        }
        String nextTimeDate = cursor.getString(7);
        if (nextTimeDate != null) {
            vo.setNextTimeDate(DateUtils.parseDBShortDate(nextTimeDate));
        }
        vo.setReminderId(cursor.getLong(8));
        // The stored status must be a value that ReminderEventStatus.valueOf accepts.
        vo.setStatus(ReminderEventStatus.valueOf(cursor.getInt(9)));

        return vo;
        //@formatter:on
    }

    /**
     *
     * @param adapter
     * @param reVo
     *            Reminder event object.
     * @return {@code True} if the event was successfully updated,
     *           {@code false} otherwise.
     */
    public static boolean updateReminderEvent(final MyCarDbAdapter adapter, final ReminderEventVO reVo) {
        // Defaults to also pushing the change to the remote database.
        return updateReminderEvent(adapter, reVo, true);
    }

    /**
     *
     * @param adapter
     * @param reVo Reminder event object.
     * @param remoteSync Remote update
     * @return {@code True} if the event was successfully updated,
     *           {@code false} otherwise.
     */
    public static boolean updateReminderEvent(final MyCarDbAdapter adapter, final ReminderEventVO reVo, boolean remoteSync) {
        ContentValues args = new ContentValues();

        voToArgs(reVo, args);

        // The result is false when no row has this id. The notification and remote update below
        // are sent either way.
        boolean result = adapter.getMDb().update("reminder_event", args, "_id=" + reVo.getId(), null) > 0;

        Log.d(TAG, "Reminder event updated: " + reVo.getId());

        adapter.notifyDataChange(DataChangeFactory.newReminderEventDataChange(reVo.getReminderId()));

        if (remoteSync) {
            RemoteDbHelper.getInstance().update(EntityType.REMINDER_EVENT, reVo);
        }

        return result;
    }

    /**
     * Every column except _id is written, including nulls. An update therefore overwrites all
     * stored fields with whatever the VO holds.
     */
    private static void voToArgs(ReminderEventVO reVo, ContentValues args) {
        //@formatter:off
        args.put("_rkey", reVo.getRemoteKey());
        args.put("last_modified", reVo.getLastModified());
        args.put(KEY_REMINDEREVENT_CAR_ID, reVo.getCarId());
        args.put(KEY_REMINDEREVENT_REMINDER_ID, reVo.getReminderId());
        args.put(KEY_REMINDEREVENT_LAST_MODIF_DATE, reVo.getLastModifDateDb());
        args.put(KEY_REMINDEREVENT_NEXT_DISTANCE, reVo.getNextDistance());
        args.put(KEY_REMINDEREVENT_NEXT_DISTANCE_DATE, reVo.getNextDistanceDateDb());
        args.put(KEY_REMINDEREVENT_NEXT_TIME_DATE, reVo.getNextTimeDateDb());
        // getStatus() must not be null here, and exists() has the same requirement.
        args.put(KEY_REMINDEREVENT_STATUS, reVo.getStatus().getValue());
        //@formatter:on
    }
}
