/*
 * Syncs reminder events between the local database and the remote store, filtering what goes out
 * and reconciling what comes in. Outgoing insert and update calls reach the base class only for
 * events whose status is CLOSED. delete reaches the base class only for a non-empty key. Incoming
 * snapshots go through manageRemoteUpdate, which matches the local row by remote key. It creates
 * the row when none exists, rewrites it when the last-modified values differ, and otherwise leaves
 * it alone. The instance is a lazily created singleton.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.database.a_2;

class FirebaseReminderEventDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseRemindEventDao";

    private static AbstractFirebaseDaoFirebase instance;

    public static synchronized AbstractFirebaseDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseReminderEventDaoFirebase();
        }
        return instance;
    }

    @Override
    public void delete(FirebaseDb firebaseDb, String key) {
        // Keys that StringUtils reports as empty are dropped here, with no call to the base
        // delete.
        if (StringUtils.isNotEmpty(key)) {
            super.delete(firebaseDb, key);
        }
    }

    @Override
    public void insert(FirebaseDb firebaseDb, RemoteVO remoteVO) {
        // The cast requires callers to pass a ReminderEventVO; any other RemoteVO throws
        // ClassCastException before the status check.
        ReminderEventVO reminderEvent = (ReminderEventVO) remoteVO;
        // reminders at opened are not stored remote
        if (ReminderEventStatus.CLOSED.equals(reminderEvent.getStatus())) {
            // Events in any other status produce no remote write through this path.
            super.insert(firebaseDb, remoteVO);
        }
    }

    @Override
    public void update(FirebaseDb firebaseDb, RemoteVO remoteVO) {
        // Applies the same CLOSED filter as insert, so updating an event that is not closed leaves
        // the remote side untouched by this call.
        ReminderEventVO reminderEvent = (ReminderEventVO) remoteVO;
        // reminders at opened are not stored remote
        if (ReminderEventStatus.CLOSED.equals(reminderEvent.getStatus())) {
            super.update(firebaseDb, remoteVO);
        }
    }

    @Override
    protected long manageRemoteUpdate(final a_2 snapshot) {
        Context appContext = MyCarsApplication.getAppContext();

        ReminderEventVO vo = ReminderEventVO.from(snapshot);
        vo.setRemoteKey(snapshot.e());

        final MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {
            dbHelper.openReadable();

            // A localId of 0 is the not-found value tested below; both lookups need the adapter
            // opened first.
            final long lastModified = getLastModifiedByRemoteKey(dbHelper, snapshot);
            final long localId = getIdByRemoteKey(dbHelper, snapshot);

            // if the row does not exists create it.
            if (0 == localId) {
                ReminderEventDao.createReminderEvent(dbHelper, vo, false);
                Log.d(TAG, "reminder event created: " + snapshot.g());

            } else {
                // update row if there is a change
                if (lastModified != vo.getLastModified()) {
                    // Copying the local id onto the parsed object ties the update to the row found
                    // by remote key.
                    vo.setId(localId);
                    ReminderEventDao.updateReminderEvent(dbHelper, vo, false);
                    Log.d(TAG, "reminder event updated: " + snapshot.g());
                }
            }
        } finally {
            dbHelper.close();
        }

        // The parsed timestamp is returned even when the row was unchanged.
        return vo.getLastModified();
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.REMINDER_EVENT;
    }

}
