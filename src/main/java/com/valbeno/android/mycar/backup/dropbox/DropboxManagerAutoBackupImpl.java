/*
 * Runs a Dropbox backup with no user interaction. Without stored credentials it only logs a
 * message, and without a network it schedules a retry alarm. Otherwise it uploads the latest local
 * backup file and then the pictures if they are flagged as needing backup, waiting for wifi
 * through a wifi check alarm when the user asked for that. Network failures schedule another
 * retry, other exceptions are only logged, and the database adapter is always closed.
 */
package com.valbeno.android.mycar.backup.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.core.NetworkIOException;
import com.valbeno.android.mycar.activity.app.network.WifiCheckAlarm;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.backup.LocalBackupManager;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.utils.CrashLogger;
import com.valbeno.android.utils.NetworkHelper;

/**
 * Dropbox upload without user interaction (background): no authentication can be started here.
 */
public class DropboxManagerAutoBackupImpl extends DropboxManager {

    private static final String TAG = "DropboxAutoBackupImpl";

    private final Context mContext;

    public DropboxManagerAutoBackupImpl(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void userAuthentication() {
        // No login screen can be started from here, so the missing link is only written to the
        // Dropbox log file.
        CrashLogger.i(mContext, TAG, "No Dropbox credentials: link Dropbox in the settings", "DropboxLog.txt");
    }

    /**
     * Uploads the last backup file and, if required (and wifi allows it), the pictures.
     * Retries later when there is no network.
     */
    public void autoBackup() {
        if (!hasToken()) {
            userAuthentication();
            return;
        }
        if (!NetworkHelper.isOnline(mContext)) {
            CrashLogger.i(mContext, TAG, "Cannot backup now to dropbox - no network", "DropboxLog.txt");
            LocalBackupManager.createDropboxBackupRetryAlarm(mContext);
            return;
        }
        PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(mContext);
        try {
            CrashLogger.i(mContext, TAG, "Start Dropbox auto backup", "DropboxLog.txt");
            dbAdapter.openReadable();
            // If there is no backup file, uploadToDropbox returns null and the picture step still
            // runs.
            uploadToDropbox(LocalBackupManager.getLastBackupFile());
            if (holder.isImageBackupRequired()) {
                // Pictures go out over any network unless the wifi-only preference is set.
                if (!holder.isImageBackupOnlyWithWifi() || NetworkHelper.isWifiOnline(mContext)) {
                    uploadPictures(dbAdapter, null);
                } else {
                    WifiCheckAlarm.createWifiCheckAlarm(mContext);
                }
            }
            Log.v(TAG, "Dropbox auto backup done");
        } catch (NetworkIOException e) {
            CrashLogger.e(mContext, TAG, "Dropbox auto backup failed - retry later", e, "DropboxLog.txt");
            LocalBackupManager.createDropboxBackupRetryAlarm(mContext);
        } catch (Exception e) {
            CrashLogger.e(mContext, TAG, "Dropbox crash: Cannot auto backup", e, "DropboxLog.txt");
        } finally {
            dbAdapter.close();
        }
    }
}
