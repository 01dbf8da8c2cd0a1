/*
 * Imports one remote reminder snapshot into the local database through ReminderDao. It finds the
 * local row by remote key and creates it when the id is 0. When the timestamps differ, it picks
 * between a basic and a full update depending on the stored last-modified value. No exception is
 * caught, but the adapter is always closed. A lazily created singleton is returned as the base
 * type.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.a.b_2;

class FirebaseReminderDao extends AbstractFirebaseDao {

    private static AbstractFirebaseDao instance = null;

    /**
     * Synchronized lazy singleton, typed as AbstractFirebaseDao.
     */
    public static synchronized AbstractFirebaseDao getInstance() {
        if (instance == null) {
            instance = new FirebaseReminderDao();
        }
        return instance;
    }

    private static final String TAG = "FirebaseReminderDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.REMINDER;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        ReminderVO reminder = ReminderVO.from(objectToImport);
        reminder.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {

            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long ObjectItemId = getIdByRemoteKey(dbHelper, objectToImport);

            if (0 == ObjectItemId) {
                ReminderDao.createReminder(dbHelper, reminder, false);
                // The log shows the reminder's id field, not the snapshot value used by the other
                // DAOs.
                Log.d(TAG, "reminder created: " + reminder.getId());
            } else {
                // For example, stored 0 and incoming 500 differ and take updateReminderBasic.
                // Stored 300 and incoming 500 take updateReminder. Stored 500 and incoming 500
                // write nothing.
                if (recordLastModified != reminder.getLastModified()) {
                    reminder.setId(ObjectItemId);
                    if (recordLastModified == 0) {// local record has no last-modified timestamp
                        ReminderDao.updateReminderBasic(dbHelper, reminder);
                    } else {
                        ReminderDao.updateReminder(dbHelper, reminder, false);
                    }
                    Log.d(TAG, "reminder updated: " + reminder.getId());
                }
            }

        } finally {
            // Exceptions from ReminderDao propagate, but only after the adapter is closed here.
            dbHelper.close();
        }

        return reminder.getLastModified();

    }


}
