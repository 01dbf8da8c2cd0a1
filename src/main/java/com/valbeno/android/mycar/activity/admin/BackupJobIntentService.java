/*
 * Runs the automatic backup as queued background work. enqueueWork submits an empty Intent under a
 * fixed job id. onHandleWork then checks the internal-storage permission and either posts a
 * notification asking for folder access, or lets LocalBackupManager decide whether a backup is due
 * and run it.
 */
package com.valbeno.android.mycar.activity.admin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.backup.LocalBackupManager;

/**
 * Automatic backup, if needed (JobIntentService counterpart of BackupService).
 */
public class BackupJobIntentService extends JobIntentService {

    private static final String TAG = "BackupJobIntentService";

    public static void enqueueWork(Context context) {
        enqueueWork(context, BackupJobIntentService.class, MyCarsConstants.BACKUP_JOB_INTENT_SERVICE_JOB_ID, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.v(TAG, "start backup manager");
        // Without the storage permission no backup is attempted; the user is told through the
        // auto-backup notification instead.
        if (!PermissionManager.checkPermissionInternalStorage(getApplicationContext())) {
            PermissionManager.displayFolderPermissionNotificationBackup(getApplicationContext(),
                    PermissionManager.NOTIFICATIONE_AUTOBACKUP);
        } else {
            // backgroundBackupIfNeeded makes its own decision about whether a backup is needed, so
            // a run may write nothing.
            new LocalBackupManager(getApplicationContext()).backgroundBackupIfNeeded();
            Log.v(TAG, "end backup manager");
        }
    }
}
