/*
 * Receives the broadcast alarm for the online backup retry and enqueues the retry job, so the
 * backup itself runs inside OnlineBackupRetryJobIntentService rather than within onReceive.
 */
package com.valbeno.android.mycar.activity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Trigger the "online backup retry" service (OnlineBackupRetryJobIntentService).
 */
public class OnlineBackupRetryAlarm extends BroadcastReceiver {

    private static final String TAG = "OnlineBackupRetryAlarm";
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "WAKE-UP");
        // start the online backup
        OnlineBackupRetryJobIntentService.enqueueWork(context);
        Log.v(TAG, "end OnlineBackupRetryAlarm");
    }

}
