/*
 * Checks for and runs a Dropbox upload of pictures on an IntentService worker thread. It runs only
 * when preferences ask for image backup and, if backup is limited to Wi-Fi, Wi-Fi is online.
 * backupImages is static and package-visible, so other code can call it directly with any Context.
 * A database adapter is opened for the upload and closed in finally. Any exception is logged to a
 * crash file and a Wi-Fi check alarm is scheduled for a retry.
 */
package com.valbeno.android.mycar.activity.admin;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.network.WifiCheckAlarm;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.backup.dropbox.DropboxManagerAutoBackupImpl;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.utils.CrashLogger;
import com.valbeno.android.utils.NetworkHelper;

public class BackupImageService extends IntentService {

    private final static String TAG = BackupImageService.class.getSimpleName();

    public BackupImageService() {
        super(TAG);
    }

    protected void onHandleIntent(Intent intent) {
        backupImages(getApplicationContext());
    }

    static void backupImages(Context context) {

        Log.v(TAG, "start check of images backup");
        // When Wi-Fi-only is off, the network is not checked here at all, so the upload is
        // attempted on any connection.
        if (PreferencesHelper.getInstance().getHolder().isImageBackupRequired() &&
            (!PreferencesHelper.getInstance().getHolder().isImageBackupOnlyWithWifi() || NetworkHelper.isWifiOnline(context))) {

            DropboxManagerAutoBackupImpl mgr = new DropboxManagerAutoBackupImpl(context);
            final MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);
            try {
                dbAdapter.open();
                mgr.uploadPictures(dbAdapter, null);
                Log.v(TAG, "upload pictures done");
            } catch (Exception e) {
                // schedule a retry once wifi is available again
                CrashLogger.e(context, TAG, "Cannot backup - retry later", e, "DropboxLog.txt");
                WifiCheckAlarm.createWifiCheckAlarm(context);
            } finally {
                // Runs both after a successful upload and after an exception from open or upload.
                dbAdapter.close();
            }
        }
    }
}
