/*
 * Drives the reminder notification flow end to end under Robolectric. A reminder is stored, the
 * test waits for the service to compute its first event, then fires the scheduled daily or snooze
 * alarm through the shadow alarm manager and inspects the posted notification. From there a test
 * opens the notification's tap intent in the message screen and presses OK or Snooze. The static
 * helpers waitFor and events are also used by the reminder list tests. Every helper reads state
 * through shadows of the real system services, so the helpers are meant to be called in the order
 * the tests use: add, fire, then read.
 */
package com.valbeno.android.mycar.activity.reminder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.admin.AutomaticBackupTest;
import com.valbeno.android.mycar.activity.service.ReminderAlarm;
import com.valbeno.android.mycar.activity.service.ReminderManager;
import com.valbeno.android.mycar.activity.service.ReminderNotificationSnoozeAlarm;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    /**
     * The Robolectric application; Robolectric gives each test a new one, so the database,
     * preferences and alarms start empty in each test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Lets the reminder service's background task run. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 200 rounds of 25 ms, about 5 seconds, draining the main looper each round so
        // results posted by background work can land.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last drain before the assert, so a condition that became true during the final sleep
        // is still seen.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    public static List<ReminderEventVO> events(Context ctx, long reminderId) {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        try {
            // The list is read before the finally block closes the adapter.
            return ReminderEventDao.getAllReminderEventsList(db, reminderId);
        } finally {
            db.close();
        }
    }

    /** A yearly "Inspection" reminder for all cars, first due on the given date. */
    private long addReminder(Date start) throws Exception {
        ReminderVO reminder = new ReminderVO();
        reminder.setReminderType(ReminderType.OTHER);
        reminder.setOtherName("Inspection");
        reminder.setFreq1Type(TimeFrequencyType.YEARS);
        reminder.setFreq1Value(1);
        reminder.setFreq1StartDate(start);
        reminder.setFrequency2Enabled(false);
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        // Creating the reminder makes the service compute its first event in the background, so
        // the helper waits until exactly one event exists before returning the id.
        long id = ReminderDao.createReminder(db, reminder);
        db.close();
        waitFor(() -> events(ctx, id).size() == 1);
        return id;
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Matches an alarm by the component class of the intent saved in its PendingIntent and
            // returns the first match. When nothing matches, it returns null.
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    private PendingIntent alarm(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm a = scheduled(receiver);
        // A null result means no alarm is scheduled for that receiver, which is what the test for
        // disabled notifications expects.
        return a == null ? null : a.operation;
    }

    private void snooze() throws Exception {
        // Posts the due notification and then opens its tap intent, just as the user would, before
        // pressing Snooze in the message screen.
        fire(ReminderAlarm.class);
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        Robolectric.buildActivity(ReminderNotifyMessageActivity.class, tap).setup().get().findViewById(R.id.snooze).performClick();
    }

    private Notification notification() {
        // Looks up the notification posted under this fixed id. It returns null when none is
        // showing, which is how the tests check that nothing was notified.
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(196609);
    }

    private void fire(Class<?> receiver) throws Exception {
        // Clears every notification first, so a non-null notification() afterwards can only come
        // from this alarm.
        ctx.getSystemService(NotificationManager.class).cancelAll();
        // Fails with a NullPointerException if no alarm for the receiver is scheduled.
        alarm(receiver).send();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theDailyAlarmNotifiesAndOkClosesTheEvent() throws Exception {
        // A reminder due at the start of today counts as due, so the first firing must notify.
        long id = addReminder(DateUtils.getTodayStartOfDay());
        fire(ReminderAlarm.class);
        Notification notification = notification();
        assertTrue(shadowOf(notification).getContentText().toString().endsWith("-> Inspection"));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ReminderNotifyMessageActivity activity = Robolectric.buildActivity(ReminderNotifyMessageActivity.class, tap).setup().get();
        assertEquals("Inspection", ((TextView) activity.findViewById(R.id.serviceText)).getText().toString());
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        // OK both finishes the screen and removes the notification.
        assertNull(notification());
        // the closed event stays, the service computes the next one a year later
        waitFor(() -> events(ctx, id).size() == 2);
        // The next event is a year away, so firing the daily alarm again posts nothing.
        fire(ReminderAlarm.class);
        assertNull(notification());
    }

    @Test
    public void snoozeNotifiesAgainAfterTheSnoozeDelay() throws Exception {
        long id = addReminder(DateUtils.getTodayStartOfDay());
        snooze();
        // The first event is the one that was snoozed.
        assertEquals(ReminderEventStatus.SNOOZED, events(ctx, id).get(0).getStatus());
        ShadowAlarmManager.ScheduledAlarm snooze = scheduled(ReminderNotificationSnoozeAlarm.class);
        // The snooze alarm is expected 2 minutes (120000 ms) after now, with 10 seconds of
        // tolerance for the time the test itself takes.
        assertTrue(Math.abs(snooze.triggerAtTime - System.currentTimeMillis() - 2 * 60000) < 10000);
        fire(ReminderNotificationSnoozeAlarm.class);
        assertNotNull(notification());
    }

    @Test
    public void onlyEventsDueWithinTheNotificationDaysAreNotified() throws Exception {
        // The event falls 5 days ahead, so with the default notification-days setting the first
        // firing stays silent.
        addReminder(DateUtils.addDays(DateUtils.getTodayStartOfDay(), 5));
        fire(ReminderAlarm.class);
        assertNull(notification());
        // Widening the window to 5 days brings the event into range. commit() writes
        // synchronously, so the next firing reads the new value.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("notificationDay", "5").commit();
        fire(ReminderAlarm.class);
        assertNotNull(notification());
        // Turning notifications off is expected to cancel the daily alarm outright.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("use_notifications_b", false).commit();
        assertNull(alarm(ReminderAlarm.class));
    }

    @Test
    public void anAppStartAfterTheNotificationTimeKeepsTheDailyAlarmAtThatTime() throws Exception {
        // Midnight has already passed whenever the test runs, so this checks that a late start
        // keeps the hour and minute at 00:00 instead of using the current time.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("notificationTime", "00:00").commit();
        ReminderManager.initReminderManager(ctx);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(scheduled(ReminderAlarm.class).triggerAtTime);
        assertEquals(0, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
    }

    @Test
    public void aSnoozedEventIsNotDuplicatedWhenTheDataChanges() throws Exception {
        long id = addReminder(DateUtils.getTodayStartOfDay());
        snooze();
        // Adding a refuel changes the data, which prompts the reminder service to recompute
        // events.
        AutomaticBackupTest.addRefuel(ctx, "2024-01-01 10:00:00");
        // Gives the background recompute about a second (40 × 25 ms). No condition can be polled
        // here, because the expected result is that nothing changes.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, events(ctx, id).size());
    }
}
