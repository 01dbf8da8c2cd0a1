/*
 * Opens the reminder screen from the given activity with a plain intent that carries no extras.
 */
package com.valbeno.android.mycar.activity.helper;

import android.app.Activity;
import android.content.Intent;

import com.valbeno.android.mycar.activity.reminder.ReminderActivity;

class ReminderHelper {

	public static void addReminder(final Activity ctx) {
		ctx.startActivity(new Intent(ctx, ReminderActivity.class));
	}
}
