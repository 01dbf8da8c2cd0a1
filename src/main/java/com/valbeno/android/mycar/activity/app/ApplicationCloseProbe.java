/*
 * Schedules and cancels a one-shot backup broadcast around activity pauses and resumes. When
 * automatic backup is enabled, a pause arms an RTC alarm BACKUP_DELAY seconds ahead, and a resume
 * cancels it by rebuilding a matching PendingIntent with the same request id and target. The
 * constructor stores the context in a static field that both static methods read, so an instance
 * must be created before either notification arrives.
 */
package com.valbeno.android.mycar.activity.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.admin.BackupAlarm;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * ApplicationCloseProbe
 */
public class ApplicationCloseProbe {

    private static final String TAG = "ApplicationCloseProbe";

    /**
     * <p>Constructor for ApplicationCloseProbe.</p>
     *
     * @param context a {@link android.content.Context} object.
     */
    public ApplicationCloseProbe(Context context) {
        mAppContext = context;
    }

    /**
     * Static, so it is shared by every instance, and the context from the most recently
     * constructed probe is the one used.
     */
    private static Context mAppContext;
    private static final int BACKUP_DELAY = 30;

    private static void createBackupAlarm() {
        PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();
        boolean enableBackupNotifications = prefsHolder.isAutomaticBackupEnabled();
        if (enableBackupNotifications) {
            AlarmManager backupAlarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
            Intent backupIntent = new Intent(mAppContext, BackupAlarm.class);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this id, so repeated
            // pauses keep a single scheduled backup.
            PendingIntent backupPendingIntent = PendingIntent.getBroadcast(mAppContext, PendingIntentId.BACKUP_ALARM_ID, backupIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

            Date backupDate = DateUtils.parseBackupTime(prefsHolder.getBackupTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(backupDate);

            // Fire the backup BACKUP_DELAY seconds from now
            Calendar waitCal = Calendar.getInstance();
            // Example: at 10:00:00 the alarm is set for 10:00:30; AlarmManager.RTC uses wall-clock
            // time and does not wake a sleeping device.
            waitCal.add(Calendar.SECOND, BACKUP_DELAY);
            backupAlarmManager.set(AlarmManager.RTC, waitCal.getTimeInMillis(),
                    backupPendingIntent);
            Log.d(TAG, "BackupAlarm set to " + waitCal.getTime());
        }
    }

    /**
     * <p>notifyOnPause.</p>
     */
    public static void notifyOnPause() {
        createBackupAlarm();
    }

    /**
     * <p>notifyOnResume.</p>
     */
    public static void notifyOnResume() {
        // Cancel pending backup alarm
        if (PreferencesHelper.getInstance() != null) {
            PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();
            if (prefsHolder != null) {
                if (prefsHolder.isAutomaticBackupEnabled()) {
                    AlarmManager backupAlarmManager = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
                    Intent backupIntent = new Intent(mAppContext, BackupAlarm.class);
                    // The intent is rebuilt with the same target class and request id used when
                    // arming, so the cancel matches the alarm set in createBackupAlarm.
                    PendingIntent backupPendingIntent = PendingIntent.getBroadcast(mAppContext, PendingIntentId.BACKUP_ALARM_ID, backupIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                    backupAlarmManager.cancel(backupPendingIntent);
                    Log.v(TAG, "BackupAlarm cancelled!");
                }
            }
        }
    }
}
