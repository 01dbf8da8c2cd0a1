/*
 * Applies Firestore note changes locally. Documents are parsed by NoteImpl.from, then cast to the
 * Note interface for NoteDao's create and update calls, each passing false. Both write methods
 * declare MyCarsException, which is propagated to the caller.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.model.Note;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;

class FirestoreNoteDao extends AbstractFirestoreRemoteDao {

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static FirestoreNoteDao instance;

    public static synchronized FirestoreNoteDao getInstance() {
        if (instance == null) {
            instance = new FirestoreNoteDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.NOTE;
    }

    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange doc) {
        // Parses into the concrete NoteImpl, while the write methods only rely on the Note
        // interface.
        return NoteImpl.from(doc);
    }

    @Override
    protected void updateRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) throws MyCarsException {
        // Any MyCarsException from NoteDao propagates to the caller, as the method's throws clause
        // declares.
        NoteDao.updateNote(dbAdapter, (Note) remoteVO, false);
    }

    @Override
    protected void createRecord(MyCarDbAdapter dbAdapter, RemoteVO remoteVO) throws MyCarsException {
        NoteDao.createNote(dbAdapter, (Note) remoteVO, false);
    }
}
