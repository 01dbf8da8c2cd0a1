/*
 * Each time a notification manager is requested, it creates the app's notification channel and
 * sets that channel id on the caller's builder. The numeric keyboard override is the same as in
 * AndroidAPIManager21Impl.
 */
package com.valbeno.android.mycar.activity.app.sdk;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;

import com.valbeno.android.mycar.activity.R;

public class AndroidAPIManager26Impl extends AndroidAPIManager21Impl {

	@Override
	public NotificationManager getNotificationManager(Context context, NotificationCompat.Builder mBuilder) {
		CharSequence name = context.getString(R.string.app_name);
		String description = context.getString(R.string.app_description);
		// The same id both creates the channel and tags the builder; if the two differed,
		// notifications would not land in this channel.
		String CHANNEL_ID = "mycars_01";
		int importance = NotificationManager.IMPORTANCE_LOW;
		// Once a channel exists, creating it again does not change its importance, lights or
		// vibration, so edits here do not reach existing installs.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
		channel.setDescription(description);
		// Configure the notification channel.
		channel.enableLights(true);
		channel.setLightColor(Color.RED);
		channel.enableVibration(true);
		// Values are milliseconds that alternate wait and vibrate, starting with a 100 ms wait,
		// then 200 ms of vibration, and so on.
		channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
		
		// A null builder is allowed; only the channel is registered then.
		if (mBuilder != null)
			mBuilder.setChannelId(CHANNEL_ID);
		
		return notificationManager;
	}

	@Override
	public void manageCustomNumericalKeyboard(EditText editView, Activity activity) {
		editView.setShowSoftInputOnFocus(false);
	}
	
}
