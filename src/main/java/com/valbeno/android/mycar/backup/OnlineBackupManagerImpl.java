/*
 * Links local backup files to the Android Backup Service. backup() zips the newest local backup
 * into the agent's file in internal storage and notifies BackupManager, which later lets the agent
 * upload it. restore(), called by the agent once the zip is back, unzips it into the backup folder
 * and imports it with a full reset, flagging a failed online restore in the preferences.
 * requestRestore shows a progress dialog until the system reports that the restore has finished.
 */
package com.valbeno.android.mycar.backup;

import androidx.documentfile.provider.DocumentFile;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.utils.CrashLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnlineBackupManagerImpl implements OnlineBackupManager {

    private static final String TAG = "OnlineBackupManagerImpl";

    /**
     * Holds sDataLock while writing so the agent never reads a partial zip; it always returns
     * ZIP_FILE_NAME. With no local backup the array holds null, zip throws, and backup() logs the
     * error without calling dataChanged.
     */
    private String zipLastBackupFile(final Context context) throws IOException {
        String zipFileName;

        // Synch access to the backup data.
        synchronized (MemoryAccess.sDataLock) {
            File outFile = new File(context.getFilesDir(), OnlineBackupAgent.ZIP_FILE_NAME);

            // Zip the last backup file
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                DocumentFile[] files = { LocalBackupManager.getLastBackupFile() };
                ZipManager.zip(files, fos);
            }
            // Details
            Log.i(TAG, "ZipFile:" + outFile.getPath());
            Log.i(TAG, "ZipFile: length:" + outFile.length());
            zipFileName = OnlineBackupAgent.ZIP_FILE_NAME;
        }
        return zipFileName;
    }


    @Override
    public void backup(Context context) {
        try {
            CrashLogger.i(context, TAG, "Request backup", OnlineBackupAgent.LOG_FILE);
            zipLastBackupFile(context);
            BackupManager backupManager = new BackupManager(context);
            // dataChanged only schedules a backup; the system calls the agent's onBackup later.
            backupManager.dataChanged();
        } catch (Exception ex) {
            // Failures are only logged; the caller of backup() is not told.
            Log.e(TAG, "Cannot zip backup:" + ex.getMessage());
        }
    }


    @Override
    public void requestRestore(Context context) {
        BackupManager backupManager = new BackupManager(context);
        // The dialog is indeterminate and cannot be cancelled, so only restoreFinished or a failed
        // request closes it.
        ProgressDialog dialog = ProgressDialog.show(context, null, context.getText(R.string.progress_please_wait), true, false);

        RestoreObserver restoreObserver = new RestoreObserver() {
            @Override
            public void onUpdate(int nowBeingRestored, String currentPackage) {
                super.onUpdate(nowBeingRestored, currentPackage);
                Log.i(TAG, "onUpdate: " + currentPackage);
            }

            @Override
            public void restoreFinished(int error) {
                super.restoreFinished(error);
                Log.i(TAG, "restoreFinished");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void restoreStarting(int numPackages) {
                super.restoreStarting(numPackages);
                Log.i(TAG, "restoreStarting");
            }
        };
        // Do restore...
        if (backupManager.requestRestore(restoreObserver) != 0) {
            dialog.dismiss();
        }

    }

    @Override
    public void restore(Context context) {
        try {
            // Each zip entry is decrypted into the backup folder under its own name before the
            // import reads it.
            ZipManager.unzip(context.openFileInput(OnlineBackupAgent.ZIP_FILE_NAME));
            LocalBackupManager localBackupManager = new LocalBackupManager(context);
            // Imports whichever of the XML and CSV files is now newest, replacing all data, with
            // no handler for progress messages.
            localBackupManager.restoreAll(LocalBackupManager.getLastBackupType(), true, null);
        } catch (Exception ex) {

            // The flag records the failure in the preferences, since no caller is waiting for the
            // result.
            PreferencesHelper.getInstance().getHolder().setOnlineRestoreFailed(true);

            Log.e(TAG, "Cannot zip backup:" + ex.getMessage());
        }
    }
}
