package com.valbeno.android.mycar.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.valbeno.android.mycar.activity.admin.BackupJobIntentService;
import com.valbeno.android.mycar.activity.helper.PermissionManager;

/**
 * Activity to select the backup folder (SAF) when the automatic backup cannot write on it.
 * Once a folder is granted the automatic backup is started again.
 */
public class FolderPermissionActivity extends ComponentActivity {
    private final static String TAG = "FolderPermissionActivity";

    /**
     * Used when the intent carries no NOTIFICATION_CASE extra.
     */
    private String mMode = PermissionManager.NOTIFICATIONE_AUTOBACKUP;

    /**
     * Registered as a field initializer because a launcher must be registered before the activity
     * is started.
     */
    private final ActivityResultLauncher<Intent> mFolderPermissionResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                PermissionManager.manageResultPermissions(this, TAG, result);
                // The backup restarts only in auto-backup mode and only once the storage check
                // passes. The activity finishes either way.
                if (PermissionManager.NOTIFICATIONE_AUTOBACKUP.equals(mMode)
                        && PermissionManager.checkPermissionInternalStorage(this)) {
                    BackupJobIntentService.enqueueWork(this);
                }
                finish();
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (null != extras && extras.getString(PermissionManager.NOTIFICATION_CASE) != null) {
            mMode = extras.getString(PermissionManager.NOTIFICATION_CASE);
        }

        PermissionManager.askPermissionbackupFolder(this, mFolderPermissionResult, true);
    }
}
