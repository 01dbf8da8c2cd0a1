/*
 * Long-lived service that recomputes reminder events whenever car, refuel, service record, bill or
 * reminder data changes, and whenever the reminder preferences change. Each recomputation runs as
 * a background ReminderTask, at most one at a time. Requests that arrive while a task is running
 * collapse into a single follow-up full refresh. onCreate registers both listeners and sets up the
 * daily alarm, and onDestroy unregisters them. Bound clients receive the service instance through
 * the binder.
 */
package com.valbeno.android.mycar.activity.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.valbeno.android.mycar.activity.app.AppStartUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.DataChange;
import com.valbeno.android.mycar.db.update.DataChangeHelper;
import com.valbeno.android.mycar.db.update.DataChangeListener;
import com.valbeno.android.mycar.db.update.DataType;
import com.valbeno.android.mycar.db.update.impl.CarDataChange;
import com.valbeno.android.mycar.db.update.impl.ReminderDataChange;
import com.valbeno.android.mycar.preferences.PrefsConstants;

import java.util.Set;

/**
 * Reminder Service to notify Reminder Event.
 *
 * Refreshes the reminder events on data changes and on reminder preference changes.
 */
public class ReminderService extends Service implements DataChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener, PrefsConstants {

	/**
	 * Lets in-process clients that bind to the service call it directly.
	 */
	public class ReminderControllerBinder extends Binder {
		public ReminderService getService() {
			return ReminderService.this;
		}
	}

	/**
	 * The action broadcast by ReminderTask after reminder events change.
	 */
	public static final String BROADCAST_ACTION = "com.valbeno.android.mycar.activity.services.ReminderService.REMINDER_EVENT";

	// TODO add public in manifest.
	public static final String REMINDER_SERVICE = "com.valbeno.android.mycar.activity.services.ReminderService.REMINDER_SERVICE";

	private final Binder mBinder = new ReminderControllerBinder();
	/**
	 * Set when a task starts and cleared in reminderTaskCompleted; while set, new requests are
	 * only recorded in mReminderTaskUpdate.
	 */
	private boolean mReminderTaskRunning = false;
	/**
	 * Records that at least one refresh was requested during a running task; the number of such
	 * requests does not matter.
	 */
	private boolean mReminderTaskUpdate = false;

    @Override
    public DataChangeListener.ListenerPriority getPriority() {
        return DataChangeListener.ListenerPriority.LOW;
    }

    @Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

    @Override
	public void onChange(DataChange dataChange) {
		// car refueling services ,bills and reminder changed
		if (DataChangeHelper.hasCarChanged(dataChange)
				|| DataChangeHelper.hasRefuelChanged(dataChange)
				|| DataChangeHelper.hasChanged(DataType.SERVICE_RECORD,
						dataChange)
				|| DataChangeHelper.hasChanged(DataType.BILL, dataChange)
				|| DataChangeHelper.hasChanged(DataType.REMINDER, dataChange)) {
			
			// Only a ReminderDataChange narrows the refresh to one reminder; every other change
			// type yields id 0, which means all reminders. The car id is stored in the task
			// context, but ReminderTask passes only the reminder id on.
			runReminderTask(
                    dataChange instanceof ReminderDataChange
                            ? ((ReminderDataChange) dataChange).getId() : 0,
                    dataChange instanceof CarDataChange
                            ? ((CarDataChange) dataChange).getId() : 0);
		}
	}
	
	public void onChanges(Set<DataChange> dataChanges) {
		// car refueling services ,bills and reminder changed, threat
		// last arg of runReminderTask to 0 (all)
		if (DataChangeHelper.hasCarChanged(dataChanges)
				|| DataChangeHelper.hasRefuelChanged(dataChanges)
				|| DataChangeHelper.hasChanged(DataType.SERVICE_RECORD,
						dataChanges)
				|| DataChangeHelper
						.hasChanged(DataType.BILL, dataChanges)
				|| DataChangeHelper.hasChanged(DataType.REMINDER, dataChanges)) {
			
			// A batch of changes always triggers a full refresh, whatever ids it carries.
			runReminderTask(0, 0);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service registers as a data listener before scheduling the alarm, so changes made
		// from this point on trigger a refresh.
		MyCarDbAdapter.addDataChangeListener(this);
		ReminderManager.initReminderManager(this);
		PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyCarDbAdapter.removeDataChangeListener(this);
		PreferencesHelper.getInstance().removeOnSharedPreferenceChangeListener(this);
	}

	// TODO check also for change of service category
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();
        // Only the four keys below trigger any action; all other preference keys are ignored.
        switch (key) {
            case "use_notifications_b":
                if (holder.isReminderNotificationsEnabled()) {
                    // Events are recomputed when notifications are switched on, and the daily
                    // alarm is scheduled again.
                    runReminderTask(0, 0);
                    ReminderManager.createRepeatingAlarm(this);
                } else {
                    ReminderManager.cancelRepeatingAlarm(this);
                }
                break;
            case "notificationDay":
                // Changing the notice window needs no event recomputation; only the notification
                // is re-evaluated, off the main thread.
                new ReminderRefreshNotificationsTask().execute(this);
                break;
            case "notificationTime":
                if (holder.isReminderNotificationsEnabled()) {
                    // The time is applied only while notifications are on, and the new alarm
                    // replaces the old one because the PendingIntent is the same.
                    ReminderManager.createRepeatingAlarm(this);
                }
                break;
            case "start_app_on_boot_b":
                AppStartUtils.checkAppStartFlag(getApplicationContext());
                break;
        }
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * used to run one task at a time.
	 */
	public void reminderTaskCompleted() {
		// ReminderTask calls this when it finishes. If any requests came in during the run, one
		// full refresh with id 0 covers them all, whatever ids they carried.
		mReminderTaskRunning = false;
		if (mReminderTaskUpdate) {
			mReminderTaskUpdate = false;
			// refresh all
			runReminderTask(0, 0);
		}
	}

	/**
	 * 
	 * @param reminderId
	 *            if 0 we refresh all reminders.
	 * @param carId
	 */
	void runReminderTask(long reminderId, long carId) {

		// active task, request a update so another task will run immediately
		if (mReminderTaskRunning) {
			// For example, three changes during one run set this flag once and lead to exactly one
			// follow-up task.
			mReminderTaskUpdate = true;
		} else {
			mReminderTaskRunning = true;
			ReminderTaskContext context = new ReminderTaskContext();
			// With init false, ReminderTask broadcasts only when events actually changed.
			context.setInit(false);
			context.setService(this);
			context.setReminderId(reminderId);
			context.setCarId(carId);
			ReminderTask task = new ReminderTask();
			task.execute(context);
		}
	}
}
