/*
 * Runs a single retry of the Dropbox automatic backup as queued background work. enqueueWork hands
 * an empty intent to JobIntentService under a fixed job id. onHandleWork then runs on a worker
 * thread, builds the auto-backup manager on the application context and calls autoBackup once.
 */
package com.valbeno.android.mycar.activity.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.backup.dropbox.DropboxManagerAutoBackupImpl;

/**
 * Retry to autobackup if the first tentative failed.
 */
public class OnlineBackupRetryJobIntentService extends JobIntentService {

    private static final String TAG = "OnlineBackupService";

    public static void enqueueWork(Context context) {
        // Each enqueue of this class must use the same job id, which the shared constant provides;
        // the intent is empty because the work takes no parameters.
        enqueueWork(context, OnlineBackupRetryJobIntentService.class, MyCarsConstants.ONLINEBACKUP_RETRY_JOB_INTENT_SERVICE_JOB_ID, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.v(TAG, "start OnlineBackupServicer");

        DropboxManagerAutoBackupImpl manager = new DropboxManagerAutoBackupImpl(getApplicationContext());
        manager.autoBackup();
        Log.v(TAG, "end OnlineBackupService");
    }
}
