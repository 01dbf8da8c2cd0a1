/*
 * Base for listeners that mirror one remote Firebase entity type into the local database.
 * Subclasses supply the entity type and apply a snapshot in manageRemoteUpdate. Added, changed and
 * moved children, and onDataChanged, all pass through remoteUpdate, which records the returned
 * last-modified time per entity type in the preferences. Removed children are deleted locally by
 * their remote key.
 */
package com.valbeno.android.mycar.db.remote;

import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDb;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public abstract class AbstractRemoteDao implements RemoteDao {
    private static final String TAG = "AbstractRemoteDao";

    protected abstract EntityType getEntityType();

    protected abstract long manageRemoteUpdate(DataSnapshot dataSnapshot);

    /**
     * Maps the snapshot's key, which is the remote key, to the local row id for this entity type.
     */
    protected long getIdByRemoteKey(MyCarDbAdapter myCarDbAdapter, DataSnapshot dataSnapshot) {
        return RemoteDbHelper.getIdByRemoteKey(getEntityType(), myCarDbAdapter, dataSnapshot.getKey());
    }

    protected long getLastModifiedByRemoteKey(MyCarDbAdapter myCarDbAdapter, DataSnapshot dataSnapshot) {
        return RemoteDbHelper.getLastModifiedByRemoteKey(getEntityType(), myCarDbAdapter, dataSnapshot.getKey());
    }

    protected String getPath(FirebaseDb db) {
        return db.getPath(getEntityType());
    }

    /**
     * The returned value is stored as-is for the entity type, with no comparison against the
     * previously stored time.
     */
    private long remoteUpdate(DataSnapshot dataSnapshot) {
        long lastModified = manageRemoteUpdate(dataSnapshot);

        // Remote update completed - let's update the last update time
        PreferencesHelper.getInstance().getHolder().setEntityTypeLastModified(getEntityType(), lastModified);
        return lastModified;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
        remoteUpdate(dataSnapshot);
    }

    @Override
    public long onDataChanged(DataSnapshot dataSnapshot) {
        return remoteUpdate(dataSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        remoteUpdate(dataSnapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // The adapter is built from the application context. Failures are logged and not rethrown,
        // and the adapter is closed in every case.
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(MyCarsApplication.getAppContext());
        try {
            myCarDbAdapter.openReadable();
            RemoteDbHelper.deleteByRemoteId(getEntityType(), myCarDbAdapter, dataSnapshot.getKey());
        } catch (Exception me) {
            Log.e(TAG, "Cannot delete refuel", me);
        } finally {
            myCarDbAdapter.close();
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        // A moved child is handled as an update.
        remoteUpdate(dataSnapshot);
    }

    /**
     * Deletes by event code and cancellations do nothing here; subclasses may override them.
     */
    @Override
    public void deleteByEventCode(FirebaseDb db, String eventCode) {}

    @Override
    public void onCancelled(DatabaseError databaseError) {}
}
