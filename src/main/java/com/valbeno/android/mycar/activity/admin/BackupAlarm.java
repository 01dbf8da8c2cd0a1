/*
 * Broadcast receiver that, when its alarm fires, hands the automatic backup to
 * BackupJobIntentService as queued work and returns without running the backup itself.
 */
package com.valbeno.android.mycar.activity.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Trigger the automatic backup (BackupJobIntentService), set by ApplicationCloseProbe.
 */
public class BackupAlarm extends BroadcastReceiver {

    private static final String TAG = "BackupAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "WAKE-UP");
        // enqueueWork returns at once and the backup runs later on the JobIntentService worker, so
        // onReceive stays short.
        BackupJobIntentService.enqueueWork(context);
        Log.v(TAG, "end BackupAlarm");
    }
}
