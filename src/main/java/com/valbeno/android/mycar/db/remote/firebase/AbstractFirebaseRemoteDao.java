/*
 * Acts as the listener and DAO for one entity type. Added, changed and moved child callbacks, and
 * onDataChanged, all pass the snapshot to remoteUpdate. remoteUpdate calls the subclass's
 * manageRemoteUpdate and then saves the returned last-modified value in preferences for that
 * entity type. Removals instead delete the local row whose remote key matches the snapshot key.
 * The helper methods map a snapshot key to the local id and last-modified value through
 * RemoteDbHelper.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.DataSnapshot;

import com.google.firebase.database.DatabaseError;

public abstract class AbstractFirebaseRemoteDao implements FirebaseRemoteDao {

    private static final String TAG = "AbstractFirebaseRemoteDao";

    /**
     * Does nothing here; entity types that need it must override it.
     */
    @Override
    public void deleteByEventCode(FirebaseDb firebaseDb, final String reminderEventCode) {
    }

    protected abstract EntityType getEntityType();

    /**
     * Subclasses treat a returned 0 as "no local row has this remote key yet".
     */
    protected long getIdByRemoteKey(final MyCarDbAdapter db, final DataSnapshot dataSnapshot) {
        return RemoteDbHelper.getIdByRemoteKey(getEntityType(), db, dataSnapshot.getKey());
    }

    protected long getLastModifiedByRemoteKey(final MyCarDbAdapter db, final DataSnapshot dataSnapshot) {
        return RemoteDbHelper.getLastModifiedByRemoteKey(getEntityType(), db, dataSnapshot.getKey());
    }

    protected String getPath(final FirebaseDb firebaseDb) {
        return firebaseDb.getPath(getEntityType());
    }

    @Override
    public void onCancelled(DatabaseError arg0) {
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
        remoteUpdate(dataSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String arg1) {
        remoteUpdate(dataSnapshot);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String arg1) {
        remoteUpdate(dataSnapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        final Context applicationContext = MyCarsApplication.getAppContext();
        final MyCarDbAdapter dbAdapter = new MyCarDbAdapter(applicationContext);
        try {
            dbAdapter.openReadable();
            // The snapshot key identifies the local row. A failure is logged, not rethrown, and
            // the adapter is closed in finally either way.
            RemoteDbHelper.deleteByRemoteId(getEntityType(), dbAdapter, dataSnapshot.getKey());
        } catch (Exception e) {
            Log.e(TAG, "Cannot delete refuel", e);
        } finally {
            dbAdapter.close();
        }
    }

    @Override
    public long onDataChanged(final DataSnapshot dataSnapshot) {
        return remoteUpdate(dataSnapshot);
    }

    private long remoteUpdate(final DataSnapshot dataSnapshot) {
        // Whatever the subclass returns becomes the entity type's sync mark, including for records
        // it ignored. For example, a car record returning 1700 sets CAR's last-modified value to
        // 1700.
        long result = manageRemoteUpdate(dataSnapshot);
        // register sync date
        final PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        preferencesHelper.getHolder().setEntityTypeLastModified(getEntityType(), result);
        return result;
    }

    /**
     * Must apply the snapshot to the local database and return the record's last-modified value.
     */
    protected abstract long manageRemoteUpdate(DataSnapshot dataSnapshot);
}
