/*
 * Receives the daily alarm set by ReminderManager.createRepeatingAlarm and re-evaluates the
 * reminder notification from the events already stored in the database, without recomputing them.
 */
package com.valbeno.android.mycar.activity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Trigger the refresh of the reminder notifications.
 */
public class ReminderAlarm extends BroadcastReceiver {

    private static final String TAG = "ReminderAlarm";

    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "WAKE-UP");
        ReminderManager.refreshNotifications(context);

    }

}
