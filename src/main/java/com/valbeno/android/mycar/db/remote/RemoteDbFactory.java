package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDb;

/**
 * Utility class to create the appropriate remote database implementation
 * based on a custom policy.<br>
 */
class RemoteDbFactory {
	
	/**
	 * Create a new remote database implementation using a policy.<br>
	 * <ul>
	 *   <li> Production, then {@link NullRemoteDb}.</li>
	 *   <li> Otherwise, then {@link FirestoreDb}.</li>
	 * </ul>
	 * 
	 * @return a remote database implementation.
	 */
	public static final RemoteDb newRemoteDb() {
		RemoteDb remoteDb;
		
		// Production builds always get NullRemoteDb, so sync stays inert there whatever the
		// data-sync preference says.
		if ( ApplicationUtils.isProd() ) {
			remoteDb = new NullRemoteDb();
		} else {
			remoteDb = FirestoreDb.getInstance();
		}
		
		return remoteDb;
	}

}
