/*
 * Queues and runs the picture backup as a JobIntentService. enqueueWork submits an empty Intent
 * under a fixed job id, and onHandleWork calls BackupImageService.backupImages on the worker
 * thread with the application context.
 */
package com.valbeno.android.mycar.activity.admin;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.valbeno.android.mycar.application.MyCarsConstants;

/**
 * Dropbox pictures backup (JobIntentService counterpart of BackupImageService).
 */
public class BackupImageJobIntentService extends JobIntentService {

    public static void enqueueWork(Context context) {
        // JobIntentService needs the same job id for every enqueue of one service class; the empty
        // Intent carries no parameters.
        enqueueWork(context, BackupImageJobIntentService.class, MyCarsConstants.BACKUP_IMAGE_JOB_INTENT_SERVICE_JOB_ID, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        BackupImageService.backupImages(getApplicationContext());
    }
}
