/*
 * On each start request, off the main thread, it checks whether the external storage write
 * permission is granted. If it is missing, only a notification is shown and no backup runs. If it
 * is granted, it hands off to the local backup manager's backgroundBackupIfNeeded.
 */
package com.valbeno.android.mycar.activity.admin;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.helper.PermissionManager;
import com.valbeno.android.mycar.backup.LocalBackupManager;

public class BackupService extends IntentService {

    private static final String TAG = "BackupService";

    public BackupService() {
        super("BackupService");
    }

    public BackupService(String name) {
        super(TAG);
    }

    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "start backup manager");
        // Trigger backup if needed
        if (!PermissionManager.checkPermission(getBaseContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionManager.displayFolderPermissionNotificationBackup(getBaseContext(), "autoBackup");
        } else {
            (new LocalBackupManager(getApplicationContext())).backgroundBackupIfNeeded();
            Log.v(TAG, "end backup manager");
        }
    }
}
