/*
 * Handles the one-shot snooze alarm scheduled by ReminderManager.snoozeReminderNotification. It
 * reads the event id from the intent extras, loads that event read-only and hands it to
 * displayNotification, which shows the reminder notification again.
 */
package com.valbeno.android.mycar.activity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.model.ReminderEventVO;

/**
 * Reminder snooze. Trigger notification.
 */
public class ReminderNotificationSnoozeAlarm extends BroadcastReceiver {

    private static final String TAG = "ReminderNotification";

    public static final String REMINDER_CAR_ID = "reminder_car_id";
    /**
     * The same key is written by the snooze alarm intent and by the notification click intent.
     */
    public static final String REMINDER_EVENT_ID = "reminder_event_id";
    public static final String REMINDER_ID = "reminder_id";


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(TAG, "ReminderNotification start");

        Bundle extras = intent.getExtras();

        ReminderEventVO reminderEvent = null;

        // getLong yields 0 when the key is absent, so 0 means there is no event to show. A deleted
        // event is loaded as null, and displayNotification then returns without showing anything.
        long idReminder = extras.getLong(REMINDER_EVENT_ID);
        if (0 != idReminder) {
            MyCarDbAdapter dao = new MyCarDbAdapter(context);
            try {
                dao.openReadable();
                reminderEvent = ReminderEventDao.getReminderEvent(dao, idReminder);
                ReminderManager.displayNotification(context, reminderEvent, dao);
            } finally {
                // The adapter is closed in finally, so it is released even if loading or display
                // fails.
                dao.close();
            }
        }
    }
}
