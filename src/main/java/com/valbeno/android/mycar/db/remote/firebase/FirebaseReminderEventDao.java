/*
 * Syncs reminder events in both directions. Outgoing insert and update reach the remote store only
 * for events whose status is CLOSED, and delete is forwarded only for a non-empty key. Incoming
 * snapshots of any status are imported like the other DAOs: look up by remote key, create when the
 * id is 0, and update when last-modified differs. A lazily created singleton is returned as the
 * base type.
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
import com.google.firebase.a.b_2;

class FirebaseReminderEventDao extends AbstractFirebaseDao {

    private static AbstractFirebaseDao instance = null;

    /**
     * Synchronized lazy singleton, typed as AbstractFirebaseDao.
     */
    public static synchronized AbstractFirebaseDao getInstance() {
        if (instance == null) {
            instance = new FirebaseReminderEventDao();
        }
        return instance;
    }

    private static final String TAG = "FirebaseRemindEventDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.REMINDER_EVENT;
    }

    @Override
    public void delete(FirebaseDb database, String keyToDelete) {
        // A null or empty key never reaches the base delete.
        if (StringUtils.isNotEmpty(keyToDelete)) {
            super.delete(database, keyToDelete);
        }
    }

    @Override
    public void insert(FirebaseDb database, RemoteVO objectToInsert) {

        // The cast requires a ReminderEventVO. Any other RemoteVO throws ClassCastException before
        // the status check.
        ReminderEventVO event = (ReminderEventVO) objectToInsert;
        // Calling equals on the constant means a null status is simply not sent, rather than
        // throwing.
        if (ReminderEventStatus.CLOSED.equals(event.getStatus())) {
            //we only send updates to remote for events completed (or closed)
            //any other status will be ignored
            super.insert(database, objectToInsert);
        }

    }

    @Override
    public void update(FirebaseDb database, RemoteVO objectToUpdate) {
        // The same cast rule applies here. When the base update falls back to insert for a missing
        // remote key, it dispatches to this class's insert, which accepts the event because it is
        // CLOSED.
        ReminderEventVO event = (ReminderEventVO) objectToUpdate;
        if (ReminderEventStatus.CLOSED.equals(event.getStatus())) {
            //we only send updates to remote for events completed (or closed)
            //any other status will be ignored
            super.update(database, objectToUpdate);
        }

    }

    /**
     * Incoming snapshots are not filtered by status. The CLOSED rule applies only to writes sent
     * out.
     */
    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        ReminderEventVO event = ReminderEventVO.from(objectToImport);
        // The snapshot's d() value is stored as the remote key, so a later remote update of this
        // event addresses the same child.
        event.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {

            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long ObjectItemId = getIdByRemoteKey(dbHelper, objectToImport);

            if (0 == ObjectItemId) {
                ReminderEventDao.createReminderEvent(dbHelper, event, false);
                Log.d(TAG, "reminder event created: " + objectToImport.a());
            } else {
                // For example, stored 40 and incoming 90 updates the event under its local id.
                // Equal values skip the write.
                if (recordLastModified != event.getLastModified()) {
                    event.setId(ObjectItemId);
                    ReminderEventDao.updateReminderEvent(dbHelper, event, false);
                    Log.d(TAG, "reminder event updated: " + objectToImport.a());
                }
            }

        } finally {
            dbHelper.close();
        }

        return event.getLastModified();

    }

}
