/*
 * Mirrors remote NOTE records into the local database through a lazily created shared instance.
 * manageRemoteUpdate builds a NoteImpl from the snapshot with dataSnapshot.e() as its remote key.
 * It creates a local note when getIdByRemoteKey returns 0, or updates the note when the stored
 * last-modified differs from the remote one. It returns the remote last-modified value.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.a_2;

class FirebaseNoteDaoFirebase extends AbstractFirebaseDaoFirebase {

    private static final String TAG = "FirebaseNoteDaoFirebase";

    private static AbstractFirebaseDaoFirebase instance;

    /**
     * The method is synchronized, so concurrent first calls still share one instance.
     */
    public synchronized static AbstractFirebaseDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseNoteDaoFirebase();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.NOTE;
    }

    @Override
    protected long manageRemoteUpdate(a_2 dataSnapshot) {
        Context context = MyCarsApplication.getAppContext();
        NoteImpl vo = NoteImpl.from(dataSnapshot);
        vo.setRemoteKey(dataSnapshot.e());
        // Now updates local database
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
        try {
            dbAdapter.openReadable();
            // Take modifs date
            long modifsDate = this.getLastModifiedByRemoteKey(dbAdapter, dataSnapshot);
            long noteId = this.getIdByRemoteKey(dbAdapter, dataSnapshot);
            // Data insert or update
            if (0 == noteId) {
                try {
                    NoteDao.createNote(dbAdapter, vo, false);
                    Log.d(TAG, "note created: " + dataSnapshot.g());
                }
                catch (MyCarsException e) {
                    // A MyCarsException from createNote is only logged, and the method still
                    // returns the remote last-modified value.
                    Log.e(TAG, "note cannot be created", e);
                }
            }
            else if (modifsDate != vo.getLastModified()) {
                // The local id is copied onto the VO before updateNote is called with it.
                vo.setId(noteId);
                try {
                    NoteDao.updateNote(dbAdapter, vo, false);
                }
                catch (MyCarsException e) {
                    Log.e(TAG, "Cannot update note", e);
                }
                Log.d(TAG, "note updated: " + dataSnapshot.g());
            }
        }
        finally {
            // The adapter is closed in finally whether the create or update succeeded, threw or
            // was skipped.
            dbAdapter.close();
        }
        return vo.getLastModified();
    }

}
