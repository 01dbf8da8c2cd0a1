/*
 * Boot broadcast handler that reschedules the reminder job only when reminder notifications are
 * enabled, then refreshes the recurrent-event alarms in every case.
 */
package com.valbeno.android.mycar.activity.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.service.ReminderScheduledService;
import com.valbeno.android.mycar.activity.service.ReminderService;
import com.valbeno.android.mycar.activity.service.bill.RecurrentEventManager;
import com.valbeno.android.mycar.application.PreferencesHelper;

public class MyCarsOsBootReceiver extends BroadcastReceiver {
    private static final String TAG = "MyCarsOsBootReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "MyCars Boot");
        if (PreferencesHelper.getInstance().getHolder().isReminderNotificationsEnabled()) {
            AndroidAPIManagerFactory.getAPIManager().scheduleJobService(context, ReminderService.class, ReminderScheduledService.class);
        }
        // Alarms registered with AlarmManager do not survive a reboot, so they are re-registered
        // on every boot whatever the reminder setting.
        RecurrentEventManager.refreshAllAlarms(context);
    }
}
