/*
 * Runs one reminder refresh in the background for ReminderService. It reconciles events through
 * ReminderManager.checkReminders for the reminder id in the context, where 0 means all. It
 * broadcasts BROADCAST_ACTION when events changed or the context is marked as init. On completion
 * it calls reminderTaskCompleted so the service can start any pending refresh.
 */
package com.valbeno.android.mycar.activity.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.valbeno.android.mycar.activity.app.AppStartUtils;

/**
 * Reminder task that refreshes the reminders and broadcasts when they changed.
 */
class ReminderTask extends AsyncTask<ReminderTaskContext, Void, Boolean> {

	/**
	 * The service is saved during doInBackground so that onPostExecute, which runs later, can
	 * release the service's one-task-at-a-time flag.
	 */
	private ReminderService mReminderService;

	private Intent mBroadcast = new Intent(
			ReminderService.BROADCAST_ACTION);

	@Override
	protected Boolean doInBackground(ReminderTaskContext... contexts) {
		ReminderTaskContext context = contexts[0];

		mReminderService = context.getService();

		AppStartUtils.checkAppStartFlag(context.getService());

		boolean isUpdate = ReminderManager.checkReminders(
				mReminderService, context.getReminderId());

		// The broadcast is sent from the background thread, after the database work is done.
		if (isUpdate || context.isInit()) {
			context.getService().sendBroadcast(mBroadcast);
		}

		return isUpdate;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Without this call the service's running flag would stay set, and every later refresh
		// request would only be recorded, never run.
		if (mReminderService != null) {
			mReminderService.reminderTaskCompleted();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}
}
