package com.valbeno.android.mycar.backup;

import android.content.Context;

import com.valbeno.android.mycar.db.MyCarDbAdapter;

import java.io.File;
import java.util.Date;

/**
 * Decides whether the local database has changed enough to be worth a new automatic backup.
 */
class BackupHelper {

    /**
     * A local backup is required when there is no previous backup or the database
     * was modified after the last backup, and the database holds data ready for backup.
     *
     * @return true if a local backup has to be done
     */
    public static boolean isLocalBackupRequired(final Context appCtx, final Date lastBackupDate) {
        // Get database date
        File databaseFile = appCtx.getDatabasePath("gasoline");

        boolean dataReadyForBackup = true;
        // Verify
        if (lastBackupDate == null || lastBackupDate.getTime() < databaseFile.lastModified()) {
            // The database is opened only when its file is newer than the last backup, so an
            // unchanged database costs just a timestamp check.
            MyCarDbAdapter dbAdapter = new MyCarDbAdapter(appCtx);
            try {
                dbAdapter.openReadable();
                dataReadyForBackup = dbAdapter.isDataReadyForBackup();
            } finally {
                // Closed in finally so a failed open or query never leaves the adapter open.
                dbAdapter.close();
            }
        } else {
            dataReadyForBackup = false;
        }
        return dataReadyForBackup;
    }
}
