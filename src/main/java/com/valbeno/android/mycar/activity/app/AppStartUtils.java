/*
 * Decides whether the boot receiver should stay enabled. It opens the database only when both
 * start-on-boot and reminder notifications are enabled in preferences, counts reminders, and
 * closes the database in a finally block. It then enables the receiver only if at least one
 * reminder exists, and otherwise disables it.
 */
package com.valbeno.android.mycar.activity.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderDao;

/**
 * AppStartUtils
 */
public class AppStartUtils {

    /**
     * <p>checkAppStartFlag.</p>
     *
     * @param context a {@link android.content.Context} object.
     */
    public static void checkAppStartFlag(Context context) {
        MyCarDbAdapter db = null;
        boolean remindersExist = false;
        try {
            boolean appStartBootEnabled = PreferencesHelper.getInstance().getHolder().isStartAppOnBootEnabled();

            if (appStartBootEnabled && PreferencesHelper.getInstance().getHolder().isReminderNotificationsEnabled()) {

                db = new MyCarDbAdapter(context);
                db.openReadable();
                remindersExist = (ReminderDao.getRemindersCount(db)) > 0;
            }
        } finally {
            // The adapter is created only inside the preference check, so it stays null when
            // either preference is off and there is nothing to close.
            if (db != null) {
                db.close();
            }
        }

        // Update boot receiver state
        ComponentName receiver = new ComponentName(context, MyCarsOsBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, remindersExist ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
