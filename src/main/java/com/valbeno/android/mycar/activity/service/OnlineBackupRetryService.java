/*
 * On each start request, runs the Dropbox auto-backup on the IntentService worker thread with the
 * application context. It has no conditions or error handling of its own.
 */
package com.valbeno.android.mycar.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.backup.dropbox.DropboxManagerAutoBackupImpl;

public class OnlineBackupRetryService extends IntentService {

    private static final String TAG = "OnlineBackupService";

    public OnlineBackupRetryService() {
        super(TAG);
    }

    public OnlineBackupRetryService(String name) {
        super(TAG);
    }

    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "start OnlineBackupServicer");
        // Trigger backup if needed
        (new DropboxManagerAutoBackupImpl(getApplicationContext())).autoBackup();
        Log.v(TAG, "end OnlineBackupService");
    }
}
