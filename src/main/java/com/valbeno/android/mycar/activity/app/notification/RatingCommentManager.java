/*
 * Builds and posts the rating prompt notification; tapping it opens RatingCommentActivity. The
 * notification manager comes from the version-specific API manager, which on newer levels also
 * registers a channel and sets it on the builder. For that reason the builder is passed to the
 * manager before build() is called.
 */
package com.valbeno.android.mycar.activity.app.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.PendingIntentId;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.locale.MyCarsIcons;

public class RatingCommentManager {

	/**
	 * Create rating comment notification
	 */
    public static void createRatingCommentNotification(Context context) {
    	// The builder starts without a channel id; getNotificationManager adds one on levels that
    	// need it.
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(MyCarsIcons.getIconApplication())
			.setAutoCancel(true)
			.setOngoing(true)
			.setWhen(System.currentTimeMillis());
    	
		Intent ratingCommentIntent = new Intent(context, RatingCommentActivity.class);
		int requestCode = PendingIntentId.RATING_COMMENT_NOTIFY;
		int flags = PendingIntent.FLAG_MUTABLE;
		PendingIntent ratingCommentPendingIntent = PendingIntent.getActivity(context, requestCode, ratingCommentIntent, flags);

		mBuilder.setContentText(context.getText(R.string.rating_comment_notif));
    	mBuilder.setContentIntent(ratingCommentPendingIntent);
    	
		// This must run before mBuilder.build(), because the manager may set the channel id on the
		// builder.
		NotificationManager notificationManager = AndroidAPIManagerFactory.getAPIManager().getNotificationManager(
			context, mBuilder);
		// The same constant serves as notification id and request code; cancelling first removes
		// any earlier copy before it is posted again.
		notificationManager.cancel(PendingIntentId.RATING_COMMENT_NOTIFY);
		notificationManager.notify(PendingIntentId.RATING_COMMENT_NOTIFY, mBuilder.build());
    }
    
}
