/*
 * Imports one remote note snapshot into the local database through NoteDao. It finds the local row
 * by remote key and creates it when the id is 0. Otherwise it updates the row only when the stored
 * and incoming last-modified values differ. Failures from NoteDao are logged, not thrown. A lazily
 * created singleton is returned as the base type.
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
import com.google.firebase.a.b_2;

class FirebaseNoteDao extends AbstractFirebaseDao {

    private static AbstractFirebaseDao instance = null;

    /**
     * Synchronized lazy singleton, typed as AbstractFirebaseDao.
     */
    public static synchronized AbstractFirebaseDao getInstance() {
        if (instance == null) {
            instance = new FirebaseNoteDao();
        }
        return instance;
    }

    private static final String TAG = "FirebaseNoteDao";

    @Override
    protected EntityType getEntityType() {
        return EntityType.NOTE;
    }

    @Override
    protected long manageRemoteUpdate(b_2 objectToImport) {

        final Context appContext = MyCarsApplication.getAppContext();
        NoteImpl note = NoteImpl.from(objectToImport);
        // The snapshot's d() value is kept as the remote key, so later local lookups and remote
        // updates find this note.
        note.setRemoteKey(objectToImport.d());

        MyCarDbAdapter dbHelper = new MyCarDbAdapter(appContext);

        try {

            dbHelper.openReadable();

            long recordLastModified = getLastModifiedByRemoteKey(dbHelper, objectToImport);
            long ObjectItemId = getIdByRemoteKey(dbHelper, objectToImport);

            if (0 == ObjectItemId) {
                try {
                    NoteDao.createNote(dbHelper, note, false);
                    Log.d(TAG, "note created: " + objectToImport.a());
                } catch (MyCarsException e) {
                    // A failed creation is logged, and the incoming timestamp is still returned.
                    Log.e(TAG, "note cannot be created", e);
                }
            } else {
                // For example, stored 300 and incoming 300 skips the write. Incoming 450 updates
                // the note under its local id.
                if (recordLastModified != note.getLastModified()) {
                    note.setId(ObjectItemId);
                    try {
                        NoteDao.updateNote(dbHelper, note, false);
                    } catch (MyCarsException e) {
                        Log.e(TAG, "Cannot update note", e);
                    }
                    // This debug line sits after the catch, so it is written whether or not
                    // updateNote threw.
                    Log.d(TAG, "note updated: " + objectToImport.a());
                }
            }

        } finally {
            dbHelper.close();
        }

        return note.getLastModified();
    }

}
