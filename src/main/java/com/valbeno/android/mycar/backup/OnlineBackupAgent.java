/*
 * Android backup agent that hands the app's zip file in internal storage to the system key-value
 * backup through a FileBackupHelper, and on restore writes it back and asks the online backup
 * manager to unpack and import it. Backup and restore of the helper data run under
 * MemoryAccess.sDataLock, the same lock OnlineBackupManagerImpl holds while writing the zip, so
 * the file is never read while half written. Each callback appends a line to a log file through
 * CrashLogger, and completed backups stamp the online backup date in the preferences.
 */
package com.valbeno.android.mycar.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.utils.CrashLogger;

import java.io.File;
import java.io.IOException;

public class OnlineBackupAgent extends BackupAgentHelper implements TrackerEvents {

    private static final String TAG = "OnlineBackupAgent";

    // A key to uniquely identify the set of backup data
    private static final String FILES_BACKUP_KEY = "myBackup";

    // A log file track
    public static final String LOG_FILE = "GoogleBackup.txt";

    // Temp zip file
    static final String ZIP_FILE_NAME = "mycars_data.zip";


    // this specific agent's helpers
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Created!");
        // FileBackupHelper resolves the name against getFilesDir(), which is where
        // zipLastBackupFile writes the zip.
        FileBackupHelper helper = new FileBackupHelper(this, ZIP_FILE_NAME);
        addHelper(FILES_BACKUP_KEY, helper);
        File file = new File(getFilesDir(), ZIP_FILE_NAME);
        Log.i(TAG, "ZipFile:" + file.getPath());
        // File.length() reports 0 when the zip does not exist yet.
        Log.i(TAG, "ZipFile: lentgh:" + file.length());
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        CrashLogger.i(getApplicationContext(), TAG, "Doing a full backup", LOG_FILE);
        super.onFullBackup(data);
        // The date is stamped only after super returns; an IOException from super skips it.
        PreferencesHelper.getInstance().getHolder().setOnlineBackupDateNow();
    }


    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        // Holding the lock keeps the zip from being rewritten while the helper reads it.
        synchronized (MemoryAccess.sDataLock) {

            super.onBackup(oldState, data, newState);
            // The logged size is the state file's size, not the size of the backed-up data.
            String message = String.format("Doing a backup, statSize=%s", newState.getStatSize());
            CrashLogger.i(getApplicationContext(), TAG, message, LOG_FILE);

            // Mark
            PreferencesHelper.getInstance().getHolder().setOnlineBackupDateNow();
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        String message = String.format("Doing a restore, appVersionCode=%s", appVersionCode);
        CrashLogger.i(getApplicationContext(), TAG, message, LOG_FILE);
        synchronized (MemoryAccess.sDataLock) {
            // Super writes the restored zip back into getFilesDir(); only then is it unzipped and
            // imported, still under the lock.
            super.onRestore(data, appVersionCode, newState);

            // Now uncompress
            AndroidAPIManagerFactory.getAPIManager().getOnlineBackupManager().restore(this);
        }

    }

    @Override
    public void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        String message = String.format("Quota exceeded, backupDataBytes=%s, quotaBytes=%s", backupDataBytes, quotaBytes);
        CrashLogger.i(getApplicationContext(), TAG, message, LOG_FILE);

        // Logged before the default handling runs.
        super.onQuotaExceeded(backupDataBytes, quotaBytes);
    }

    @Override
    public void onRestoreFile(ParcelFileDescriptor data, long size, File destination, int type, long mode, long mtime) throws IOException {
        // The size is logged after the default restore has written the file.
        super.onRestoreFile(data, size, destination, type, mode, mtime);

        String message = String.format("Restore file, size=%s", size);
        CrashLogger.i(getApplicationContext(), TAG, message, LOG_FILE);
    }
}
