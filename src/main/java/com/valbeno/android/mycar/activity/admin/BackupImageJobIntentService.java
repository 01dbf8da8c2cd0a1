package com.valbeno.android.mycar.activity.admin;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Dropbox pictures backup (JobIntentService counterpart of BackupImageService).
 */
public class BackupImageJobIntentService extends JobIntentService {

    public static void enqueueWork(Context context) {
        enqueueWork(context, BackupImageJobIntentService.class, 1001, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        BackupImageService.backupImages(getApplicationContext());
    }
}
