/*
 * Exports the app database to a local backup file, optionally follows it with a Google backup
 * request and a Dropbox upload, and restores data from such files. Every backup entry point
 * funnels into exportData, whose flags decide whether Dropbox runs and whether it takes the
 * background auto-backup path or the activity-bound path. Static helpers find the newest backup by
 * comparing the XML and CSV files' modification times, and that date gates the automatic
 * background backup through BackupHelper. Restore opens the database writable, silences preference
 * and data-change listeners while importing, refreshes reminders, and turns the listeners back on
 * in a finally block.
 */
package com.valbeno.android.mycar.backup;

import androidx.documentfile.provider.DocumentFile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.PendingIntentId;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.app.state.MyCarsState;
import com.valbeno.android.mycar.activity.service.OnlineBackupRetryAlarm;
import com.valbeno.android.mycar.activity.service.ReminderManager;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.backup.dropbox.DropboxManagerAutoBackupImpl;
import com.valbeno.android.mycar.backup.dropbox.DropboxManagerDefaultImpl;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.io.DatabaseBackupFactory;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.utils.MessageHandlerUtil;

import java.util.Calendar;
import java.util.Date;

public class LocalBackupManager implements TrackerEvents {

    private static final String TAG = "BackupManager";

    /**
     * Used for the database, resources, Dropbox and dialogs; the foreground Dropbox path casts it
     * to Activity, so backupAll with Dropbox enabled needs an Activity here.
     */
    private Context mAppCtx;


    public LocalBackupManager(final Context appCtx) {
        mAppCtx = appCtx;
        // The boolean from the writability check is discarded, so construction goes ahead even
        // when the backup directory cannot be written.
        verifyBackupDir();
    }


    // Alarms

    public static void createDropboxBackupRetryAlarm(final Context context) {
        // Targets the OnlineBackupRetryAlarm broadcast receiver, which fires when the alarm goes
        // off.
        Intent intent = new Intent(context, OnlineBackupRetryAlarm.class);

        // FLAG_CANCEL_CURRENT replaces any pending retry with the same request id, so repeated
        // calls leave only the latest retry scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(context,
                PendingIntentId.DROBOX_BACKUP_RETRYID,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Setup the trigger time
        Calendar alarmTimeCal = Calendar.getInstance();
        // +2 minutes.
        alarmTimeCal.add(Calendar.MINUTE, 2);

        // RTC uses wall-clock time and does not wake the device; called at 10:00:00, the retry is
        // due at about 10:02:00 and runs once the device is awake.
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, alarmTimeCal.getTimeInMillis(), pi);
        Log.d(TAG, "DropboxBackupRetryAlarm set to " + alarmTimeCal.getTime());
    }


    /**
     * Writes every table with the exporter chosen by exportFileType, then optionally backs up
     * online, and returns the exporter's statistics; backgroundBackupIfNeeded passes a null
     * handler.
     */
    private DataStatistics exportData(final ExportFileTypeE exportFileType,
                                      final boolean uploadToDropbox,
                                      final boolean fromBackgroundThread,
                                      final Handler handler) {
        // The start and end times are used only for the log line, e.g. 1200 ms between them logs
        // "in 1200ms".
        long yini = System.currentTimeMillis();
        // Export databases
        DataStatistics dataStatistics = DatabaseBackupFactory.getDatabaseExporter(exportFileType, mAppCtx, handler).saveAll();
        long yfin = System.currentTimeMillis();
        // Some loggin
        Log.i(TAG, "Exported to SDCard " + dataStatistics.getNumberOfCars()
                + " cars / " + dataStatistics.getNumberOfRefuels()
                + " refuels in "
                + (yfin - yini)
                + "ms");
        // Google backup
        if (PreferencesHelper.getInstance().getHolder().isGoogleBackupEnabled()) {
            // Runs whenever Google backup is enabled, whatever uploadToDropbox says, so
            // backupAllOnlyLocal still triggers it.
            AndroidAPIManagerFactory.getAPIManager().getOnlineBackupManager().backup(mAppCtx);
            Log.i(TAG, "Google backup done");
        }

        // Upload to Dropbox if it's needed
        if (uploadToDropbox) {
            // Dropbox needs both the pro feature and the Dropbox preference; otherwise only the
            // local and Google steps have run.
            if (MyCarsState.isProFeatureEnabled(mAppCtx) && PreferencesHelper.getInstance().getHolder().isDropboxBackupEnabled()) {

                Log.i(TAG, "Dropbox backup: start");
                MessageHandlerUtil.pushMessageInfo(handler, mAppCtx.getText(R.string.dropbox_connect).toString());
                MessageHandlerUtil.pushMessageInfo(handler, "\n");

                boolean backupOk;
                // Backup process
                if (fromBackgroundThread) {
                    // The background path does not inspect the result of autoBackup, so backupOk
                    // is set to true and the success message is always pushed.
                    DropboxManagerAutoBackupImpl autoM = new DropboxManagerAutoBackupImpl(mAppCtx);
                    autoM.autoBackup();
                    backupOk = true;
                } else {
                    // This cast fails unless mAppCtx is an Activity.
                    DropboxManagerDefaultImpl dropboxManagerDefault = new DropboxManagerDefaultImpl((Activity) mAppCtx);
                    dropboxManagerDefault.setHandler(handler);
                    // A null result from backup() counts as a failed upload.
                    backupOk = (dropboxManagerDefault.backup() != null);
                }

                // Show message.
                if (backupOk) {
                    MessageHandlerUtil.pushMessageInfo(handler,
                            mAppCtx.getText(R.string.dropbox_backup).toString());
                    Log.i(TAG, "Dropbox backup: done");
                } else {
                    // A failure is recorded only in statusOk; the local export already written
                    // stays in place and the method returns normally.
                    dataStatistics.statusOk = false;
                    MessageHandlerUtil.pushMessageInfo(handler,
                            mAppCtx.getText(R.string.drobox_backup_failed).toString());
                    Log.i(TAG, "Dropbox backup: failed");
                }
                MessageHandlerUtil.pushMessageInfo(handler, "\n");
            }
        }
        return dataStatistics;
    }


    // Statics with backup file information

    public static Uri getBackupFileName(final ExportFileTypeE type) {
        // Appends the default file name for the type to the app folder URI without checking that
        // the file exists.
        String backupFileName = MemoryAccess.getDefaultFileName(type);
        return Uri.withAppendedPath(MemoryAccess.getAppFolder(), backupFileName);
    }

    /**
     * Used by the type-based restoreAll overloads to locate the file to import.
     */
    private static Uri getFileNameFullPath(final ExportFileTypeE type) {
        return MemoryAccess.getDefaultFileNameFullPath(type);
    }

    /**
     * May return null or a document that does not exist; every caller here checks both null and
     * exists().
     */
    public static DocumentFile getLastBackup(final ExportFileTypeE type) {
        String fileName = MemoryAccess.getDefaultFileName(type);
        return MemoryAccess.getBackupFileAsDocFile(fileName, false);
    }

    /**
     * Gives the date of whichever of the XML and CSV backups is newer, or null when neither
     * exists.
     */
    private static Date getLastBackupDate() {
        ExportFileTypeE exportType = getLastBackupType();
        return getLastBackupDate(exportType);
    }

    /**
     * The date is the file's last-modified time, so touching the file without changing its content
     * also moves it.
     */
    private static Date getLastBackupDate(final ExportFileTypeE exportType) {
        Date lastBackupDate = null;
        DocumentFile backupDocFile = getLastBackup(exportType);
        // If the file exists
        if (backupDocFile != null && backupDocFile.exists()) {
            lastBackupDate = new Date(backupDocFile.lastModified());
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, "Last backup date: " + lastBackupDate);
            }
        }
        return lastBackupDate;
    }

    /**
     * Picks the newer of the XML and CSV backups: XML modified at 1000 and CSV at 2000 gives CSV.
     * The comparison is strict, so equal times also give CSV. Returns null when neither exists.
     */
    public static DocumentFile getLastBackupFile() {
        DocumentFile csvBackupFile = getLastBackup(ExportFileTypeE.CSV);
        DocumentFile xmlBackupFile = getLastBackup(ExportFileTypeE.XML);
        DocumentFile lastBackupFile;

        // If the xml file exists
        if (xmlBackupFile != null && xmlBackupFile.exists()) {

            // If there is also csv file
            if (csvBackupFile != null && csvBackupFile.exists()) {
                // The last file between xml and csv
                lastBackupFile = (xmlBackupFile.lastModified() > csvBackupFile.lastModified() ? xmlBackupFile : csvBackupFile);
            } else {
                //  Only there is xml file
                lastBackupFile = xmlBackupFile;
            }
        } else if (csvBackupFile != null && csvBackupFile.exists()) {
            // Only there is csv file
            lastBackupFile = csvBackupFile;
        } else {
            lastBackupFile = null;
        }
        return lastBackupFile;
    }

    /**
     * Falls back to DEFAULT when there is no backup file or its name ends in neither "xml" nor
     * "csv".
     */
    public static ExportFileTypeE getLastBackupType() {
        ExportFileTypeE backupType = ExportFileTypeE.DEFAULT;
        DocumentFile lastBackupFile = getLastBackupFile();
        if (lastBackupFile != null && lastBackupFile.exists()) {
            if (lastBackupFile.getName().endsWith("xml")) {
                backupType = ExportFileTypeE.XML;
            } else if (lastBackupFile.getName().endsWith("csv")) {
                backupType = ExportFileTypeE.CSV;
            }
        }
        return backupType;
    }

    public static boolean verifyBackupDir() {
        return MemoryAccess.canWriteOnBackupDir();
    }

    /**
     * Make a backup if automatic backup is enabled and the data changed since the last backup
     */
    public void backgroundBackupIfNeeded() {

        // Verify preferences
        if (!PreferencesHelper.getInstance().getHolder().isAutomaticBackupEnabled()) {
            // Automatic backup is off in the preferences, so nothing is done.
            return;
        }

        // Validate if the operation is needed to be done.
        if (!MyCarDbAdapter.isDataChangeListenerEnabled()) {
            // restoreAll disables this listener while importing, so no background backup starts
            // during a restore.
            return;
        }

        // Need to be done?
        Date lastBackupDate = getLastBackupDate();
        // A null date, meaning no backup yet, makes BackupHelper check the database for data to
        // back up.
        if (BackupHelper.isLocalBackupRequired(mAppCtx, lastBackupDate)) {
            // Do the backup, including the automatic Dropbox upload.
            exportData(ExportFileTypeE.DEFAULT, true, true, null);
        }
    }

    /**
     * Backup all tables on the given file type, uploading to Dropbox when enabled
     */
    public DataStatistics backupAll(final ExportFileTypeE exportType, final Handler handler) {
        // Foreground backup: the handler receives progress text, and Dropbox uses the
        // activity-bound manager when enabled.
        return exportData(exportType, true, false, handler);
    }

    /**
     * Skips Dropbox only; the Google backup request inside exportData still runs when enabled.
     */
    public DataStatistics backupAllOnlyLocal(final ExportFileTypeE exportType, final Handler handler) {
        return exportData(exportType, false, false, handler);
    }

    /**
     * Never lets an exception out. On failure the returned statistics carry statusOk false and the
     * exception's localized message, and the listeners are re-enabled in every case.
     */
    public DataStatistics restoreAll(final Uri backupFileName, final boolean resetCarsAndRefuels, final Handler handler, final boolean restart) {
        DataStatistics dataStatistics = new DataStatistics();

        Log.i(TAG, "Start restore workflow...");

        MyCarDbAdapter dbHelper = null;
        try {
            // Config
            dbHelper = new MyCarDbAdapter(mAppCtx);
            // The writable connection is opened before the listeners are turned off; if opening
            // throws, the finally block still turns them back on.
            dbHelper.openWriteable();
            PreferencesHelper.getInstance().disablePrefsListeners();
            // Keeps the imported writes from counting as user changes and blocks background
            // backups until the finally block re-enables the listener.
            MyCarDbAdapter.setDataChangeListenerEnabled(false);

            // Reset all tables
            if (resetCarsAndRefuels) {
                Log.i(TAG, "Reset all...");
                // Clears the existing data before the import when a full replace is asked for.
                dbHelper.resetAll(true);
            }
            // Import
            Log.i(TAG, "Import data...");
            // The importer also receives resetCarsAndRefuels, and its statistics replace the empty
            // ones created above.
            dataStatistics = DatabaseBackupFactory.getDatabaseImporter(backupFileName, resetCarsAndRefuels, mAppCtx, handler).importData();
            // Refresh reminders
            Log.i(TAG, "Start refresh notifications...");
            // Runs after the import so the notifications reflect the restored data.
            ReminderManager.refreshNotifications(mAppCtx);
            Log.i(TAG, "End refresh notifications...");
            if (restart) {
                // Restart application
                new AlertDialog.Builder(mAppCtx)
                        .setTitle(R.string.data_import_ok)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Relaunches the app's launch activity; CLEAR_TOP clears
                                        // the activities above it if it is already on the stack.
                                        Intent mStartActivity = mAppCtx.getPackageManager().getLaunchIntentForPackage(mAppCtx.getPackageName());
                                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mAppCtx.startActivity(mStartActivity);
                                    }
                                })
                        .create()
                        .show();
            }

        } catch (Exception ex) {
            // The statistics returned are the empty ones when the import itself threw, or the
            // importer's when a later step failed.
            dataStatistics.statusOk = false;
            dataStatistics.errorMessage = ex.getLocalizedMessage();

            // Loggin
            Log.e(TAG, "Cannot import data", ex);
            MyCarTracker.getInstance().trackError("Import", ex.getMessage(), 1L);

        } finally {
            // dbHelper stays null only if its constructor threw.
            if (dbHelper != null) {
                dbHelper.close();
            }
            // Listeners are restored in the reverse order from how they were disabled, whatever
            // happened above.
            MyCarDbAdapter.setDataChangeListenerEnabled(true);
            PreferencesHelper.getInstance().enablePrefsListeners();
        }
        return dataStatistics;
    }


    public DataStatistics restoreAll(final ExportFileTypeE type, final boolean resetCarsAndRefuels, final Handler handler) {
        // The restart dialog is not shown on this path.
        return restoreAll(type, resetCarsAndRefuels, handler, false);
    }

    public DataStatistics restoreAll(final ExportFileTypeE type, final boolean resetCarsAndRefuels, final Handler handler, final boolean showRestartDialog) {
        // Resolves the type to its default backup file's full path and restores from that file.
        return restoreAll(getFileNameFullPath(type), resetCarsAndRefuels, handler, showRestartDialog);
    }
}
