/*
 * Syncs reminder events with Firestore, but filters outgoing writes. Insert and update reach the
 * base class only when the event's status is CLOSED. Delete reaches it only for a non-empty key.
 * Incoming documents are parsed as ReminderEventVO objects, then created or updated through
 * ReminderEventDao with a false flag.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDb;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.firestore.DocumentChange;

class FirestoreReminderEventDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreReminderEventDao";

    /**
     * Single shared instance, created lazily under the synchronized getInstance.
     */
    private static FirestoreReminderEventDao instance;

    public static synchronized FirestoreReminderEventDao getInstance() {
        if (instance == null) {
            instance = new FirestoreReminderEventDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.REMINDER_EVENT;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return ReminderEventVO.from(doc);
    }

    /**
     * Only CLOSED reminder events are persisted remotely.
     */
    @Override
    public void insert(final FirestoreDb firestoreDb, RemoteVO record) {
        // The cast throws ClassCastException for any record that is not a ReminderEventVO.
        ReminderEventVO reminderEventVO = (ReminderEventVO) record;
        // The comparison is written as CLOSED.equals(status), so an event with a null status is
        // skipped rather than causing a NullPointerException.
        if (ReminderEventStatus.CLOSED.equals(reminderEventVO.getStatus())) {
            super.insert(firestoreDb, record);
        }
        // else nothing to do
    }

    /**
     * Only CLOSED reminder events are persisted remotely.
     */
    @Override
    public void update(final FirestoreDb firestoreDb, RemoteVO record) {
        ReminderEventVO reminderEventVO = (ReminderEventVO) record;
        // The same CLOSED filter as insert. An event whose status is no longer CLOSED is not
        // pushed, so any existing remote copy is not changed by this call.
        if (ReminderEventStatus.CLOSED.equals(reminderEventVO.getStatus())) {
            super.update(firestoreDb, record);
        }
        // else nothing to do
    }

    @Override
    public void delete(final FirestoreDb firestoreDb, final String key) {
        // Keys that StringUtils.isNotEmpty rejects are dropped here and never reach the base
        // delete.
        if (StringUtils.isNotEmpty(key)) {
            super.delete(firestoreDb, key);
        }
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        ReminderEventDao.createReminderEvent(dbAdapter, (ReminderEventVO) remoteVO, false);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // Incoming changes are not filtered by status; the CLOSED check only applies to writes
        // going to Firestore.
        ReminderEventDao.updateReminderEvent(dbAdapter, (ReminderEventVO) remoteVO, false);
    }
}
