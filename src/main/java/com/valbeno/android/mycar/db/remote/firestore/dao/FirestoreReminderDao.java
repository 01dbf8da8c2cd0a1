/*
 * Applies Firestore reminder changes locally through ReminderDao. Creation is direct. An update
 * first asks the base class for the stored last-modified-by-remote value of the record's key, and
 * that value selects between ReminderDao's basic update and its full update.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

class FirestoreReminderDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreReminderDao";

    /**
     * Lazily built singleton under the synchronized getInstance.
     */
    private static FirestoreReminderDao instance;

    public synchronized static FirestoreReminderDao getInstance() {
        if (instance == null) {
            instance = new FirestoreReminderDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.REMINDER;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        return ReminderVO.from(doc);
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // The cast throws ClassCastException if the record is not a ReminderVO.
        ReminderDao.createReminder(dbAdapter, (ReminderVO) remoteVO, false);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) {
        // The numeric id is turned into the lookup key as text; for example, id 42 becomes "42".
        final long lastModifiedByRemote = getLastModifiedByRemoteKey(dbAdapter, Long.toString(remoteVO.getId()));
        final ReminderVO reminder = (ReminderVO) remoteVO;
        // A stored value of exactly zero takes the basic update path; any other value, including a
        // negative one, takes the full updateReminder call with false.
        if (lastModifiedByRemote == 0) {
            ReminderDao.updateReminderBasic(dbAdapter, reminder);

        } else {
            ReminderDao.updateReminder(dbAdapter, reminder, false);
        }
    }
}
