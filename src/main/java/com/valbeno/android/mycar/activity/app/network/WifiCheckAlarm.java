/*
 * Polls for wifi every 30 seconds with a one-shot alarm that reschedules itself.
 * createWifiCheckAlarm arms an RTC alarm whose broadcast comes back to this receiver. onReceive
 * then enqueues the image backup job once wifi is online, or arms the same alarm again.
 */
package com.valbeno.android.mycar.activity.app.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.admin.BackupImageJobIntentService;
import com.valbeno.android.mycar.activity.app.PendingIntentId;
import com.valbeno.android.utils.NetworkHelper;

import java.util.Calendar;

public class WifiCheckAlarm extends BroadcastReceiver {

	private static final String TAG = "WifiCheckAlarm";

	/**
	 * Schedule a one-shot alarm, 30 seconds from now, that checks again
	 * whether wifi is online.
	 * If true => the image backup is enqueued
	 * If false => the check is scheduled again
	 */
	public static void createWifiCheckAlarm(Context context) {
		Intent intent = new Intent(context, WifiCheckAlarm.class);
		
		int requestCode = PendingIntentId.WIFI_CHECK;
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so a
		// second call replaces the pending check instead of adding another.
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
		Calendar cal = Calendar.getInstance();
		// Example: a call at 10:00:00 sets the alarm for 10:00:30 wall-clock time.
		cal.add(Calendar.SECOND, 30);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC, unlike RTC_WAKEUP, does not wake a sleeping device, and set() may be delivered
		// later than asked, so the real delay can exceed 30 seconds.
		alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
		
		Log.d(TAG, "Create wifi check alarm set to " + cal.getTime());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "WAKE-UP");
		
		// There is no retry limit: each failed check schedules another one 30 seconds later until
		// wifi is online.
		if (NetworkHelper.isWifiOnline(context))
			BackupImageJobIntentService.enqueueWork(context);
		else {
			Log.v(TAG, "Still not network... try later");
			WifiCheckAlarm.createWifiCheckAlarm(context);
		}
		
		Log.v(TAG, "end WifiCheckAlarm");
	}
}
