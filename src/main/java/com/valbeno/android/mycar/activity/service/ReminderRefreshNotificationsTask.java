/*
 * Runs ReminderManager.refreshNotifications off the main thread, using the first Context given to
 * execute; the progress and completion callbacks do nothing.
 */
package com.valbeno.android.mycar.activity.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Refresh Notification by tasks.
 */
class ReminderRefreshNotificationsTask extends AsyncTask<Context, Void, Void> {


	@Override
	protected Void doInBackground(Context... ctx) {
		ReminderManager.refreshNotifications(ctx[0]);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}
}
