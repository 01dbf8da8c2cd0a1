package com.valbeno.android.mycar.db.remote.firestore;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;

/**
 * Abstract class to implement a NoSQL based Dao.
 *
 * Child classes must implements:
 *
 * getRemoteVOFromDocument - to parse the document into a remoteVO
 * createRecord - to complete the logic to create a db record
 * updateRecord - to complete the logic to update a db record
 */
public abstract class AbstractFirestoreRemoteDao implements FirestoreRemoteDao {

    private static final String TAG = "FirestoreRemoteDao";

    @Override
    public void delete(FirestoreDb db, String remoteId) {
        // A null or empty remote id means the record was never pushed (see update), so there is
        // nothing to delete.
        if (StringUtils.isEmpty(remoteId)) return;

        DocumentReference docRef = db.getDatabase().collection(getCollectionPath(db)).document(remoteId);
        docRef.delete();
    }

    @Override
    public void deleteByCar(FirestoreDb db, String remoteCarId) {
        if (StringUtils.isEmpty(remoteCarId)) return;
    }

    @Override
    public void deleteByEventCode(FirestoreDb db, String remoteEventCode) {
    }

    /**
     * Children classes must implement the steps to create the record in the local database.
     * @throws MyCarsException
     */
    protected abstract void createRecord(MyCarDbAdapter myCarDbAdapter, RemoteVO remoteVO) throws MyCarsException;

    /**
     * Child classes must implement the steps to update the record in the local database.
     *
     * @throws MyCarsException
     */
    protected abstract void updateRecord(MyCarDbAdapter myCarDbAdapter, RemoteVO remoteVO) throws MyCarsException;

    protected String getCollectionPath(FirestoreDb db){
        return db.getPath(getEntityType());
    }

    protected abstract EntityType getEntityType();

    protected abstract RemoteVO getRemoteVOFromDocument(DocumentChange document);

    protected long getIdByRemoteKey(MyCarDbAdapter dbAdapter, DocumentChange snapshot) {
        String remoteKey = snapshot.getDocument().getReference().getId();

        return RemoteDbHelper.getIdByRemoteKey(getEntityType(), dbAdapter, remoteKey);
    }

    protected long getLastModifiedByRemoteKey(MyCarDbAdapter myCarDbAdapter, DocumentChange document) {
        String remoteKey = document.getDocument().getId();

        return RemoteDbHelper.getLastModifiedByRemoteKey(getEntityType(), myCarDbAdapter, remoteKey);
    }

    protected long getLastModifiedByRemoteKey(MyCarDbAdapter myCarDbAdapter, String remoteKey) {
        return RemoteDbHelper.getLastModifiedByRemoteKey(getEntityType(), myCarDbAdapter, remoteKey);
    }

    @Override
    public void insert(FirestoreDb db, RemoteVO remoteVO) {
        // document() with no argument generates a new random id on the client, before anything is
        // written.
        DocumentReference documentReference = db.getDatabase().collection(
                getCollectionPath(db)).document();

        //Remote id as local id could be a different one (automincrement)
        RemoteDbHelper.updateRemoteId(getEntityType(), remoteVO.getId(), documentReference.getId());

        // set() replaces the whole document with the map. The returned task is not awaited, so a
        // failed write is not reported here.
        documentReference.set(remoteVO.toMap());
    }

    /**
     * Manages the changes in data reference
     *
     * @param snapshot
     * @return -1 for removed records, otherwise the last modified time of the record
     */
    private long remoteUpdate(DocumentChange snapshot) {

        // Stays -1 for REMOVED changes, which never reach the local database.
        long modifs = -1L;

        if (DocumentChange.Type.REMOVED.equals(snapshot.getType())) {
            // removed records are not handled
        } else {
             modifs = manageRemoteUpdate(snapshot);
        }
        return modifs;
    }

    /**
     * Parses the snapshot and inject its data in the database.
     *
     * Each child Dao must implements these methods:
     *
     * getRemoteVOFromDocument
     * createRecord
     * updateRecord
     *
     * @param snapshot
     * @return the last modified time of the remote record
     */
    protected long manageRemoteUpdate(DocumentChange snapshot) {
        Context context = MyCarsApplication.getAppContext();

        RemoteVO remoteVO = getRemoteVOFromDocument(snapshot);
        // The Firestore document id becomes the remote key, so createRecord and updateRecord both
        // receive it.
        remoteVO.setRemoteKey(snapshot.getDocument().getReference().getId());

        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.openReadable();

            // Both lookups go through the local remote-key mapping.
            long lastModif = getLastModifiedByRemoteKey(myCarDbAdapter, snapshot);
            long id = getIdByRemoteKey(myCarDbAdapter, snapshot);
            // An id of 0 means no local row carries this remote key yet, so the record is created.
            if (0L == id) {
                try {
                    createRecord(myCarDbAdapter, remoteVO);
                    Log.d(TAG, "record created: " + snapshot.getDocument().getId());

                    // The per-entity last-modified preference advances only after a successful
                    // write. A MyCarsException is only logged and leaves it unchanged.
                    PreferencesHelper.getInstance().getHolder().setEntityTypeLastModified(getEntityType(), remoteVO.getLastModified());
                } catch(MyCarsException mce){
                    Log.e(TAG, "record cannot be created", mce);
                }
            } else if (lastModif != remoteVO.getLastModified()){
                // Carries the local id so that updateRecord targets the existing row.
                remoteVO.setId(id);

                try {
                    updateRecord(myCarDbAdapter, remoteVO);

                    PreferencesHelper.getInstance().getHolder().setEntityTypeLastModified(getEntityType(), remoteVO.getLastModified());
                } catch(MyCarsException mce){
                    Log.e(TAG, "record cannot be updated", mce);
                }
            }
        } finally {
            // The adapter is closed on every path, including unchecked exceptions from child
            // callbacks.
            myCarDbAdapter.close();
        }

        // Returned even when creation or update failed or was skipped.
        return remoteVO.getLastModified();
    }

    @Override
    public long onDataChanged(DocumentChange snapshot) {
        return remoteUpdate(snapshot);
    }

    @Override
    public void update(FirestoreDb db, RemoteVO remoteVO) {
        // An empty remote key marks a record that was never pushed, so it is inserted under a new
        // document id instead.
        if (StringUtils.isEmpty(remoteVO.getRemoteKey())) {
            insert(db, remoteVO);
            return;
        }

        DocumentReference documentReference = db.getDatabase().collection(getCollectionPath(db)).document(remoteVO.getRemoteKey());
        if (null != documentReference) {
            documentReference.set(remoteVO.toMap());
        }
    }

}
