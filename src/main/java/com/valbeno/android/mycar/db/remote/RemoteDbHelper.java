package com.valbeno.android.mycar.db.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.impl.CarDataChange;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;

/**
 * Singleton wrapper for the RemoteDb implementation; data changes are
 * forwarded only while the remote database is active.
 */
public class RemoteDbHelper implements RemoteDb {

	private static final String TAG = "RemoteDbHelper";
	/**
	 * Created lazily by getInstance; construction builds the backend through RemoteDbFactory and
	 * reads preferences.
	 */
	private static RemoteDbHelper instance = null;

	private final RemoteDb mRemoteDb;

	/**
	 * Deletes the local DB entity related with the remote key.
	 *
	 * @param entityType entity type.
	 * @param db database adapter.
	 * @param remoteKey entity remote key.
	 * @return true if a local entity has been erased.
	 */
	public static boolean deleteByRemoteId(EntityType entityType, MyCarDbAdapter db, String remoteKey){
		boolean result = false;

		// A null key or an entity type without a table returns false without querying.
		if (remoteKey != null && entityType.tableName != null) {
			int deleted = db.getMDb().delete(entityType.tableName, "_rkey=?", new String[] {remoteKey});
			if (deleted > 0) {
				// Listeners are notified only when at least one row was removed.
				MyCarDbAdapter.notifyDataChange(new CarDataChange(0));
			}
			result = deleted > 0;
		}

		return result;
	}

	/**
	 * Obtains The local DB entity id that relates with the remote key.
	 *
	 * @param entityType entity type.
	 * @param db database adapter.
	 * @param remoteKey entity remote key.
	 * @return internal id entity.
	 */
	public static long getIdByRemoteKey(EntityType entityType, MyCarDbAdapter db, String remoteKey) {
		Cursor cursor = null;
		try {
			// Stays 0 when no row carries the key; with several matches the first row returned
			// wins.
			long id = 0;
			cursor = db.getMDb().query(entityType.tableName, new String[] { "_id" }, "_rkey=?",
					new String[] { remoteKey }, null, null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				id = cursor.getLong(0);
			}
			return id;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Get singleton instance.
	 *
	 * @return singleton instance.
	 */
	public static RemoteDbHelper getInstance() {
		if (instance == null) {
			instance = new RemoteDbHelper();
		}
		return instance;
	}

	/**
	 * Get the last modified of the local DB entity related with the indicated remote key.
	 *
	 * @param entityType entity type.
	 * @param db database adapter.
	 * @param remoteKey entity remote key.
	 * @return last modified of local DB entity.
	 */
	public static long getLastModifiedByRemoteKey(EntityType entityType, MyCarDbAdapter db, String remoteKey) throws SQLException {
		Cursor cursor = null;
		try {
			// Stays 0 when no row carries the key.
			long last = 0;
			cursor = db.getMDb().query(entityType.tableName, new String[] { "last_modified" }, "_rkey=?",
					new String[] { remoteKey }, null, null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				last = cursor.getLong(0);
			}
			return last;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Opens its own DB adapter, so no adapter has to be passed in.
	 *
	 * @param entityType entity type.
	 * @param id internal id of the local entity.
	 * @return		 remote key, or null if not found.
	 */
	public static String getRemoteKeyById(EntityType entityType, long id) throws SQLException {
		// Uses its own adapter, which the finally block closes even when the query throws.
		MyCarDbAdapter db = new MyCarDbAdapter(MyCarsApplication.getAppContext());

		Cursor cursor = null;
		try {
			db.open();
			cursor = db.getMDb().query(entityType.tableName, new String[] { "_rkey" }, "_id=?",
					new String[] { Long.toString(id) }, null, null, null);

			String remoteKey = null;
			if ((cursor != null) && (cursor.moveToFirst())) {
				remoteKey = cursor.getString(0);
			}
			return remoteKey;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * Updates only the remote ID of the local entity, using a new DB adapter.
	 *
	 * @param entityType entity type.
	 * @param localEntityId internal id of the local entity.
	 * @param remoteKey remote key.
	 * @return number of updated rows.
	 */
	public static long updateRemoteId(EntityType entityType, long localEntityId, String remoteKey) {
		MyCarDbAdapter db = MyCarsApplication.getNewCarDbAdapter();
		try {
			db.open();
			ContentValues values = new ContentValues();
			values.put("_rkey", remoteKey);
			// The numeric id is inlined into the where clause, while remoteKey goes through
			// ContentValues.
			long updated = db.getMDb()
					.update(entityType.tableName, values, "_id=" + localEntityId, null);
			Log.d(TAG, entityType.name() + " updated: " + updated);
			return updated;
		} finally {
			db.close();
		}
	}

	private RemoteDbHelper() {
		mRemoteDb = RemoteDbFactory.newRemoteDb();
		// The backend starts enabled or disabled according to the stored data-sync preference at
		// the first getInstance call.
		enableDefault();
	}

	/**
	 * Clean caches.<br>
	 */
	public void cleanCache() {
		EntityType.cleanRemoteCache();
	}

	@Override
	public void delete( EntityType entityType, String remoteKey ) {
		// While inactive, writes are dropped silently and the caller gets no error.
		if ( mRemoteDb.isActive() ) mRemoteDb.delete(entityType, remoteKey);
	}

	@Override
	public void deleteByCar( EntityType entityType, String remoteCarKey ) {
		if ( mRemoteDb.isActive() ) mRemoteDb.deleteByCar(entityType, remoteCarKey);
	}

	@Override
	public void deleteByEventCode( EntityType entityType, String eventCode ) {
		if ( mRemoteDb.isActive() ) mRemoteDb.deleteByEventCode(entityType, eventCode);
	}

	@Override
	public void enable( boolean newValue ) {
		mRemoteDb.enable( newValue );
	}
	
	/**
	 * Enable the remote Sync feature if preferences enabled it.
	 */
	public void enableDefault() {
		boolean enabled = PreferencesHelper.getInstance().getHolder().isDataSyncEnabled();
		enable( enabled );
	}

    /**
     * Leaves sync disabled afterwards; resetAll re-enables it from preferences, but direct callers
     * must call enableDefault themselves. The remote backend is reset whatever eraseRemoteDb is;
     * the adapter receives its negation.
     */
    public void forceResetAll(boolean eraseRemoteDb){
        // First we disable the remote sync events.
        enable(false);

        // Clear local data synced to remote DB
        MyCarDbAdapter db = MyCarsApplication.getNewCarDbAdapter();
        try{
            // Disabling comes first so the local reset raises no remote sync events.
            db.openWriteable();
            db.resetAll(!eraseRemoteDb);
        } finally {
            db.close();
        }
        cleanCache();
        mRemoteDb.resetAll();
    }

	@Override
	public void forceResync() {
		// Caches are cleared first so the resync starts from empty caches.
		cleanCache();
		mRemoteDb.forceResync();
	}

	@Override
	public long getModifsCount( ) {
		return mRemoteDb.getModifsCount();
	}

	@Override
	public void insert( EntityType entityType, RemoteVO vo ) {
		if ( mRemoteDb.isActive() ) mRemoteDb.insert( entityType, vo );
	}

	@Override
	public boolean isActive() {
		return mRemoteDb.isActive();
	}

	@Override
	public boolean isSynchInProgress() {
		return mRemoteDb.isSynchInProgress();
	}

	@Override
	public void resetAll() {
		// When inactive nothing is cleared at all, neither local nor remote data.
		if ( mRemoteDb.isActive() ) {
            this.forceResetAll(true);
            enableDefault(); // re-enable according to preferences
		}
	}

	/**
	 * Creates and runs an AsyncTask to push all local data to the remote server.<br>
	 * 
	 * @param context source context
	 */
	public void startPushAllToRemoteTask( Context context ) {
		PushAllLocalTask task = new PushAllLocalTask( context );
        // AsyncTask.execute must be called on the UI thread.
        task.execute();
	}

	@Override
	public void update( EntityType entityType, RemoteVO vo ) {
		if ( mRemoteDb.isActive() ) mRemoteDb.update( entityType, vo );
	}

}
