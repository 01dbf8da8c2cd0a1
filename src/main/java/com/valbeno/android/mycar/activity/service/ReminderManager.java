/*
 * Keeps the stored reminder events in step with what the reminder resolvers compute, and shows one
 * status-bar notification for the earliest running event. checkReminders first reconciles events
 * through refreshReminderEvents, then calls refreshNotifications only when something changed.
 * refreshNotifications clears the notification and shows it again if the earliest running event
 * falls within the preferred notice window. A daily repeating alarm drives ReminderAlarm, and a
 * one-shot snooze alarm drives ReminderNotificationSnoozeAlarm. All state lives in the database,
 * the preferences and the system alarm and notification services.
 */
package com.valbeno.android.mycar.activity.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.PendingIntentId;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.activity.reminder.ReminderNotifyMessageActivity;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.reminder.ReminderResolverFactory;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class ReminderManager {

	private static final String TAG = "ReminderManager";

    public static void cancelRepeatingAlarm(Context ctx) {
        // The request id, target class and flags must match those in createRepeatingAlarm, because
        // AlarmManager.cancel only removes an alarm whose PendingIntent is equal to the one
        // passed.
        final int myRequestID = PendingIntentId.REMINDER_ALARM_ID;
        Intent startIntent = new Intent(ctx, ReminderAlarm.class);
        PendingIntent operation =
                PendingIntent.getBroadcast(ctx, myRequestID, startIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager =
                (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
        Log.d(TAG, "Cancel reminder alarm");
    }
	
	public static boolean checkReminders(Context context) {
		// A reminder id of 0 means every reminder, since refreshReminderEvents filters by id only
		// when the id is greater than 0.
		return checkReminders(context, 0);
	}

	public static boolean checkReminders(Context context, long reminderId) {
		// The notification is rebuilt only when at least one event was created or updated, and the
		// result lets callers such as ReminderTask decide whether to broadcast.
		boolean update = refreshReminderEvents(context, reminderId);
		if (update) {
			refreshNotifications(context);
		}
		return update;
	}

	public static boolean closeNotification(MyCarDbAdapter dao, ReminderEventVO reminderEvent) {

        // Returns false only for a null event; in every other case the event is stored as closed
        // and true is returned.
        if (reminderEvent == null) {
            return false;
        }
        // delete the reminder events of this reminder and car
        ReminderEventDao.deleteReminderEvents(dao, reminderEvent.getReminderId(),
                reminderEvent.getCarId());
        // save the event again as CLOSED
        reminderEvent.setStatus(ReminderEventStatus.CLOSED);
        // The delete must run before this insert; otherwise the new closed record would be removed
        // with the old events of the same reminder and car. The closed record later lets
        // refreshReminderEvents skip recreating an identical running event.
        ReminderEventDao.createReminderEvent(dao, reminderEvent);
        // inform any listener of the change
        MyCarDbAdapter
                .notifyDataChange(DataChangeFactory.newReminderDataChange(reminderEvent.reminderId));
        return true;
	}

    public static void createRepeatingAlarm(Context ctx) {
        // This uses the same request id and target as cancelRepeatingAlarm, so a later call
        // reschedules the alarm instead of adding a second one: AlarmManager replaces any alarm
        // set for an equal PendingIntent.
        final int myRequestID = PendingIntentId.REMINDER_ALARM_ID;
        Intent startIntent = new Intent(ctx, ReminderAlarm.class);
        PendingIntent operation =
                PendingIntent.getBroadcast(ctx, myRequestID, startIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Create time for alarm to start
        String strTime = PreferencesHelper.getInstance().getHolder().getReminderNotificationTime();
        if (StringUtils.isEmpty(strTime)) {
            // With no preferred time, any alarm already set is left as it is; it is not cancelled
            // here.
            return;
        }
        Date notifyTime = DateUtils.parseReminderTime(strTime);
        if (notifyTime == null) {
            // An unparsable time is handled the same way as a missing one, so nothing is
            // rescheduled.
            return;
        }
        Calendar calNotifyTime = Calendar.getInstance();
        calNotifyTime.setTime(notifyTime);
        // Set the calendar date on today + given time
        Calendar calendar = Calendar.getInstance();
        Date today = DateUtils.getTodayStartOfDay();
        calendar.setTime(today);
        // Set hour/minute
        calendar.set(Calendar.HOUR_OF_DAY, calNotifyTime.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calNotifyTime.get(Calendar.MINUTE));

        // Schedule the alarm, repeated every day; a time already past today fires at once
        AlarmManager am =
                (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so the broadcast is delivered when the device is next
        // awake after the trigger time.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, operation);
        Log.d(TAG, "Alarm set to " + calendar.getTime());
    }

	/**
	 * if on the calendar we display a notification
	 * 
	 * @param context
	 * @param reminderEvent
	 * @param dao
	 */
	public static void displayNotification(Context context,
			ReminderEventVO reminderEvent, MyCarDbAdapter dao) {

		// Each missing piece (event, car or reminder) makes this return quietly without touching
		// any existing notification.
		if (reminderEvent == null) {
			return;
		}

		CarVO car = CarDao.getCar(dao, reminderEvent.getCarId());

		if (car == null) {
			return;
		}

		ReminderVO reminder = ReminderDao.getReminder(dao,
				reminderEvent.getReminderId());
		if (reminder == null) {
			return;
		}

		// Being ongoing, the notification cannot be swiped away, while auto-cancel removes it once
		// it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
           .setSmallIcon(R.drawable.ic_action_alarm_white)
           .setAutoCancel(true)
           .setOngoing(true)
           .setWhen(System.currentTimeMillis());

		// intent on the notification when clicked
		Intent intent = new Intent(context,	ReminderNotifyMessageActivity.class);
		// This uses the same extra key that ReminderNotificationSnoozeAlarm reads, so both the
		// click path and the snooze path identify the event by its id.
		intent.putExtra(ReminderNotificationSnoozeAlarm.REMINDER_EVENT_ID, reminderEvent.getId());
		// There is one fixed request code with FLAG_UPDATE_CURRENT, so a single content intent
		// exists and each new display overwrites the event id in its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, PendingIntentId.REMINDER_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		StringBuilder title = new StringBuilder();
		title.append(context.getString(R.string.app_name));
		title.append(": "); // Separator
		title.append(context.getString(R.string.reminder));

		StringBuilder details = new StringBuilder();
		// The text reads as the car name, the formatted due date and, for service, bill and other
		// reminders, " -> " followed by the target name.
		details.append(car.getName());
		details.append(": "); // Separator
        details.append(DateUtils.formatUserDate(reminderEvent.getNextReminderDate(),
				DateType.SHORT_DATE_FULL_YEAR));

        if (ReminderType.SERVICE.equals(reminder.getReminderType())) {
			details.append(" -> ");
			// Service and bill reminders look up their name through the target id; if the lookup
			// finds nothing, the text ends with the bare " -> " separator.
			ServiceCategoryVO serviceCategory = ServicesDao.getServiceCategory(dao, reminder.getTargetId());
			if (serviceCategory != null) {
				details.append(serviceCategory.getName());
			}
		} else if (ReminderType.BILL.equals(reminder.getReminderType())) {
			details.append(" -> ");
			BillTypeVO billType = BillsDao.getBillType(dao, reminder.getTargetId());
			if (billType != null) {
				details.append(billType.getName());
			}
		} else if (ReminderType.OTHER.equals(reminder.getReminderType())) {
			details.append(" -> ");
			details.append(reminder.getOtherName());
		}

		builder.setContentTitle(title);
		builder.setContentText(details);
		builder.setContentIntent(pendingIntent);
		NotificationManager notificationManager = AndroidAPIManagerFactory.getAPIManager().getNotificationManager(context, builder);
		// cancel any old notification
		notificationManager.cancel(PendingIntentId.MYCARS_REMINDER_NOTIFY);
		// notify
		notificationManager.notify(PendingIntentId.MYCARS_REMINDER_NOTIFY, builder.build());
	}

	private static Date getReminderNotificationDay() {
		// The notice window ends at today's start of day plus the preferred number of days. For
		// example, 3 gives the start of the day three days ahead.
		Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.getTodayStartOfDay());
		calendar.add(Calendar.DATE,
                PreferencesHelper.getInstance().getHolder().getReminderNotificationDay());
		return calendar.getTime();
	}

	public static void initReminderManager(Context ctx) {
		boolean notificationEnabled =
                PreferencesHelper.getInstance().getHolder().isReminderNotificationsEnabled();
        // Only creates the alarm; when notifications are disabled, any existing alarm is left in
        // place.
        if (notificationEnabled) {
            ReminderManager.createRepeatingAlarm(ctx);
		}
	}

	public static void refreshNotifications(Context context) {

		// The notification is removed before the preference check, so with notifications disabled
		// this call only clears it.
		removeNotications(context);

		if (PreferencesHelper.getInstance().getHolder().isReminderNotificationsEnabled()) {
			MyCarDbAdapter dao = null;
			try {
				dao = new MyCarDbAdapter(context);
				// A read-only open is enough here, and the finally block closes the adapter even
				// if the query or display throws.
				dao.openReadable();
				ReminderEventVO earliestReminderEvent =
                        ReminderEventDao.getEarliestRunningReminderEvent(dao);
				if (earliestReminderEvent != null) {
					Date alarmBarrier = getReminderNotificationDay();
					Log.d(TAG, String.format("Earliest date=%s,  alarmBarrier=%s", earliestReminderEvent.getNextReminderDate().toString(), alarmBarrier));
					// if barrier (today + x days) is after due date then
					// notify
					if ( alarmBarrier.compareTo( earliestReminderEvent.getNextReminderDate() ) >= 0) {
						displayNotification(context, earliestReminderEvent, dao);
					}
				}
			} finally {
				if (dao != null) {
					dao.close();
				}
			}
		}
	}

	/**
	 * refresh reminder events for a reminder.
	 * 
	 * @param context
	 * @param dao
	 * @param reminder
	 * @return number of events updated
	 */
	private static int refreshReminderEvents(Context context,
			MyCarDbAdapter dao, ReminderVO reminder) {

		// Each calculated event is reconciled with the stored current event (running, or else
		// snoozed) and the closed event for the same reminder and car. The result counts only
		// creations and updates; deletions are not counted.
		ReminderEventVO[] calculatedReminderEvents = ReminderResolverFactory
				.createReminderResolver(reminder, context).getReminderEvents();
		int updateCount = 0;
		for (ReminderEventVO calculatedReminderEvent : calculatedReminderEvents) {

			ReminderEventVO currentReminderEvent =
                    ReminderEventDao.getReminderEvent(dao,
							calculatedReminderEvent.getReminderId(),
							calculatedReminderEvent.getCarId(),
							ReminderEventStatus.RUNNING);
			// Because a snoozed event is treated as current, an update below turns it back into
			// RUNNING.
			if (currentReminderEvent == null) { // a snoozed event is still the current one
				currentReminderEvent = ReminderEventDao.getReminderEvent(dao, calculatedReminderEvent.getReminderId(),
						calculatedReminderEvent.getCarId(), ReminderEventStatus.SNOOZED);
			}
			ReminderEventVO closedReminderEvent =
                    ReminderEventDao.getReminderEvent(dao,
							calculatedReminderEvent.getReminderId(),
							calculatedReminderEvent.getCarId(),
							ReminderEventStatus.CLOSED);

            if (ApplicationUtils.isDebug()) {
                if (currentReminderEvent != null) {
                    Log.d(TAG, "running event db ->" + currentReminderEvent);
                }
                if (closedReminderEvent != null) {
                    Log.d(TAG, "closed event db ->" + closedReminderEvent);
                }
                Log.d(TAG, "calc ->" + calculatedReminderEvent);
            }

            boolean saved = false;
			if (currentReminderEvent == null) { // no running reminder event in
												// db
				if (calculatedReminderEvent.isSame(closedReminderEvent)) { // the same closed reminder
						// nothing to do
					Log.d(TAG, "Same closed already exists, do nothing");
				} else {
					// create new running reminder event
					calculatedReminderEvent.setLastModifDate(new Date());
					calculatedReminderEvent.setStatus(ReminderEventStatus.RUNNING);
					calculatedReminderEvent.updateReminderShort(reminder);
					ReminderEventDao.createReminderEvent(dao,
							calculatedReminderEvent);
					saved = true;
					Log.d(TAG, "reminder event created: "
							+ calculatedReminderEvent);
				}
			} else { // we have a reminder event in db
				if (calculatedReminderEvent.isSame(currentReminderEvent)) {
					// if they're the same we don't do anything
					Log.d(TAG, "same running event, do nothing");
				} else {
					// we need to update the reminder event in db
					calculatedReminderEvent.setLastModifDate(new Date());
					calculatedReminderEvent.setStatus(ReminderEventStatus.RUNNING);
					// Copying the stored id makes the update overwrite the existing row instead of
					// leaving the old event alongside a new one.
					calculatedReminderEvent.setId(currentReminderEvent.getId());
					calculatedReminderEvent.updateReminderShort(reminder);
					ReminderEventDao.updateReminderEvent(dao, calculatedReminderEvent);
					saved = true;
					Log.d(TAG, "reminder event updated: "
							+ calculatedReminderEvent);
				}
			}
			// if we modified the running event and we also have a CLOSED event.
			// we will delete the closed one. as running will be the base for next event.
			if (saved && closedReminderEvent != null
                    && reminder.getReminderType().isUseLastInstanceAsIntervalBase()) {
				// For reminder types whose next interval is based on the last instance, the new
				// running event takes over from the closed event as that base.
				ReminderEventDao.deleteReminderEvent(dao,
						closedReminderEvent.getId());
				Log.d(TAG, "delete closed event as we have a new running");
			} else {
				// if the running event is the same as the closed one we delete the
				// running one
				if (currentReminderEvent != null
						&& currentReminderEvent.isSame(closedReminderEvent)) {
					ReminderEventDao.deleteReminderEvent(dao,
							currentReminderEvent.getId());
					Log
							.d(TAG,
									"same closed/running event, delete running");
				}
			}
			if (saved) {
				updateCount++;
			}
		}
		return updateCount;
	}
	
	public static boolean refreshReminderEvents(Context context) {
		// Refreshes every reminder, because the id 0 disables the single-reminder filter.
		return refreshReminderEvents(context, 0);
	}

	/**
	 * @param reminderId if >0 is refresh only for this reminder.
	 * @return true if has changes
	 */
	public static boolean refreshReminderEvents(Context context,
			long reminderId) {

		Log.d(TAG, "Try to refresh reminder events");

		MyCarDbAdapter dao = new MyCarDbAdapter(context);
		Cursor remindersCursor = null;
		int updateCount = 0;
		try {
			// The database is opened writable because events may be created, updated or deleted
			// during the refresh.
			dao.openWriteable();

			long start = System.currentTimeMillis();

			// refresh only one reminder events (when a reminder is updated)
			if (reminderId > 0) {
				ReminderVO reminder = ReminderDao.getReminder(dao, reminderId);
				if (reminder != null) {
					Log.d(TAG, "Refresh reminder events for 1 reminder:"
							+ reminder.getDesc());
					// refresh reminder events of a reminder
					updateCount = refreshReminderEvents(context, dao, reminder);
				} else {
					// reminder no longer exists, report a change
					updateCount = 1;
				}
			} else {

				remindersCursor = ReminderDao.getAllRemindersCursor(dao);

				// A null or empty cursor leaves the count at 0, so the method returns false.
				if (remindersCursor != null && remindersCursor.getCount() > 0) {
					Log.d(TAG, "Refresh " + remindersCursor.getCount() + " reminder events");
					ReminderVO reminder;
					// loop on all reminders
					while (remindersCursor.moveToNext()) {
						reminder = ReminderDao.parseReminder(remindersCursor);

						// refresh reminder events of a reminder
						updateCount += refreshReminderEvents(context, dao, reminder);
					}
				}
			}

			Log.d(TAG, updateCount + " updated in "
					+ (System.currentTimeMillis() - start) + " ms");

		} finally {
			// The cursor is closed before the adapter it was read from.
			if (remindersCursor != null) {
				remindersCursor.close();
			}
			dao.close();
		}
		// Returns true when at least one event was created or updated, or when the single
		// requested reminder was missing.
		return updateCount > 0 ? true : false;
	}

	private static void removeNotications(Context context) {
		NotificationManager notificationManager =
                AndroidAPIManagerFactory.getAPIManager().getNotificationManager(context, null);
		notificationManager.cancel(PendingIntentId.MYCARS_REMINDER_NOTIFY);
	}

    /**
     * Create a pending notification alarm
     * @param reminderEvent
     * @param context
     */
    public static void snoozeReminderNotification(ReminderEventVO reminderEvent, Context context) {
        // One fixed request id means a new snooze replaces any pending one, and
        // FLAG_UPDATE_CURRENT swaps in the new event id.
        final int myRequestID = PendingIntentId.REMINDER_SNOOZE_ID;
        Intent startIntent = new Intent(context, ReminderNotificationSnoozeAlarm.class);
        startIntent.putExtra(ReminderNotificationSnoozeAlarm.REMINDER_EVENT_ID,
                reminderEvent.getId());
        PendingIntent operation =
                PendingIntent.getBroadcast(context, myRequestID, startIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The delay is in minutes. For example, 10 schedules the alarm ten minutes from now.
        int delay = PreferencesHelper.getInstance().getHolder()
                .getReminderNotificationSnoozeTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, delay);

        // Schedule the alarm!
        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This one-shot RTC alarm does not wake the device and fires only once.
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), operation);
        Log.v(TAG, "SnoozeReminderAlarm set to " + calendar.getTime());
    }
}
