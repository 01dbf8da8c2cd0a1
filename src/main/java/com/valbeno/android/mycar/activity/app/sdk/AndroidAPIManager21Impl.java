/*
 * Suppresses the soft keyboard on focus for the numeric field and runs background work through
 * JobScheduler. The base class starts the legacy service directly instead.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.widget.EditText;

public class AndroidAPIManager21Impl extends AndroidAPIManager16Impl {

	@Override
	public void manageCustomNumericalKeyboard(EditText editView, Activity activity) {
		editView.setShowSoftInputOnFocus(false);
	}
	
	@Override
	public void scheduleJobService(Context context, Class<? extends Service> legacyIntentService, Class<? extends Service> jobIntentService) {
		ComponentName serviceName = new ComponentName(context, jobIntentService);
		// The job id is fixed at 0, and scheduling with an existing id replaces that pending job,
		// whichever service is passed.
		JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
		// The job runs no sooner than 1 second and, because of the override deadline, no later
		// than about 3 seconds after scheduling.
		builder.setMinimumLatency(1 * 1_000L);
		builder.setOverrideDeadline(3 * 1_000L);
		JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
		jobScheduler.schedule(builder.build());
	}

}
