/*
 * Starts ReminderService when the scheduled job runs. Returning false from onStartJob tells the
 * system the job is already finished, and returning false from onStopJob asks for no reschedule.
 */
package com.valbeno.android.mycar.activity.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * Reminder using JobService: starts the ReminderService.
 */
public class ReminderScheduledService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        Intent serviceIntent = new Intent(getApplicationContext(), ReminderService.class);

        getApplicationContext().startService(serviceIntent);
        return false;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
