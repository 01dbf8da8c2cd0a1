/*
 * Encodes Base64 with the named DEFAULT flag and returns OnlineBackupManagerImpl in place of the
 * no-op manager of the earlier levels.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.util.Base64;

import com.valbeno.android.mycar.backup.OnlineBackupManager;
import com.valbeno.android.mycar.backup.OnlineBackupManagerImpl;

public class AndroidAPIManager8Impl extends AndroidAPIManager5Impl {
	
	@Override
	public String base64EncodeToString(byte[] input) {
		return Base64.encodeToString(input, Base64.DEFAULT);
	}

	@Override
	public OnlineBackupManager getOnlineBackupManager() {
		// Each call creates a new manager, so no backup state is kept in this class.
		return new OnlineBackupManagerImpl();
	}
	
}
