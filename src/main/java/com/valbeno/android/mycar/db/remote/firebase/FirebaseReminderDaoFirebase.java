/*
 * Mirrors one remote reminder snapshot into the local database. manageRemoteUpdate builds a
 * ReminderVO from the snapshot and looks up the local row by remote key. It then creates the row,
 * updates it, or leaves it alone, and returns the parsed last-modified value. getEntityType tags
 * this handler as REMINDER for the inherited base logic, and one shared instance comes from
 * getInstance.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.a_2;

class FirebaseReminderDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseReminderDaoFirebase";

    private static AbstractFirebaseDaoFirebase instance;

    /**
     * Synchronized so that two threads calling it for the first time cannot each build an
     * instance; the object made on the first call is reused afterwards.
     */
    public static synchronized AbstractFirebaseDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseReminderDaoFirebase();
        }
        return instance;
    }


    @Override
    protected long manageRemoteUpdate(final a_2 snapshot) {
        Context appContext = MyCarsApplication.getAppContext();

        ReminderVO vo = ReminderVO.from(snapshot);
        vo.setRemoteKey(snapshot.e());

        final MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {
            dbHelper.openReadable();

            // Both lookups run on the adapter opened just above, so they must follow openReadable
            // and come before the close in the finally block.
            final long lastModified = getLastModifiedByRemoteKey(dbHelper, snapshot);
            final long localId = getIdByRemoteKey(dbHelper, snapshot);

            // If the row does not exist inside local database, then a new one must be created
            if (0L == localId) {
                ReminderDao.createReminder(dbHelper, vo, false);
                Log.d(TAG, "reminder created: " + vo.getId());

            } else {
                // Equal values mean the local row already matches, so nothing is written. For
                // example, stored 1000 and remote 1000 skip the write, while stored 1000 and
                // remote 1200 rewrite the row.
                if (lastModified != vo.getLastModified()) {
                    //we should have a entity with both the same remote key
                    vo.setId(localId);

                    // A matched row whose stored last-modified is 0 takes the basic update path
                    // instead of the full updateReminder call.
                    if (0L == lastModified) {
                        ReminderDao.updateReminderBasic(dbHelper, vo);
                    } else {
                        ReminderDao.updateReminder(dbHelper, vo, false);
                    }
                    Log.d(TAG, "reminder updated: " + vo.getId());
                }

            }
        } finally {
            // Closed in finally so the adapter is released even when a ReminderDao call throws.
            dbHelper.close();
        }

        // Returned whether or not a row was written, so every snapshot yields its parsed
        // timestamp.
        return vo.getLastModified();
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.REMINDER;
    }

}
