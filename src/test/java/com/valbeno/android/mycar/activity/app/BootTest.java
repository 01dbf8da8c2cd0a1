/*
 * Simulates a phone restart to check that the app re-creates its alarms. reboot() cancels every
 * alarm and job, sends BOOT_COMPLETED, and then runs by hand the jobs the boot handling scheduled.
 * Job 0 leads to the reminder service, and job 1003 runs the recurrent-bill refresh. The tests
 * then check which receivers have alarms again and, for bills, the trigger time. The
 * JobIntentService static map is cleared first, so work queues left over from an earlier test's
 * application are not reused.
 */
package com.valbeno.android.mycar.activity.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.valbeno.android.mycar.activity.service.ReminderAlarm;
import com.valbeno.android.mycar.activity.service.ReminderScheduledService;
import com.valbeno.android.mycar.activity.service.ReminderService;
import com.valbeno.android.mycar.activity.service.bill.RecurrentBillJobIntentService;
import com.valbeno.android.mycar.activity.service.bill.RecurrentEventAlarm;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.model.RecurrentBillVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = ctx.getSystemService(AlarmManager.class);
    private final JobScheduler jobs = ctx.getSystemService(JobScheduler.class);

    /** A new process: JobIntentService keeps its job queues (and their context) in a static map. */
    @Before
    public void newProcess() throws Exception {
        // sClassWorkEnqueuer is a private static field of JobIntentService, so it can only be
        // reached by reflection, and clearing the map also drops the context each queue holds.
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();
    }

    /**
     * Matches on the receiver class named in the PendingIntent's saved intent. It returns the
     * first match, or null when no alarm targets that receiver.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduled(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /** A monthly recurrent bill whose last bill is today. */
    private Date addRecurrentBill() {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        RecurrentBillVO bill = new RecurrentBillVO();
        bill.setCarId(CarDao.getDefaultCar(db).getId());
        bill.setBillTypeId(BillsDao.getAllBillTypes(db).get(0).getId());
        // Both the start and the last bill are today, so the next bill date that RecurrentBillVO
        // computes for a one-month frequency lies in the future, and the re-armed alarm should be
        // set for it.
        bill.setStartDate(DateUtils.getTodayStartOfDay());
        bill.setLastDate(DateUtils.getTodayStartOfDay());
        bill.setEventFreqType(TimeFrequencyType.MONTHS);
        bill.setEventFreqValue(1);
        bill.setEnabled(true);
        RecurrentBillDao.create(null, db, bill);
        db.close();
        return bill.getNextBillDate();
    }

    /** The phone restarts: alarms and jobs are gone, BOOT_COMPLETED is sent, the system runs the jobs. */
    private void reboot() throws Exception {
        // Cancelling alarms and jobs mimics the system losing them on restart, so anything found
        // afterwards must have been scheduled by the boot handling.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(a.operation);
        }
        jobs.cancelAll();
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // Job 0 is scheduled only when notifications are on; the second test expects it to be
        // missing. Running it starts ReminderService, whose creation sets the reminder alarm.
        if (jobs.getPendingJob(0) != null) {
            assertEquals(ReminderScheduledService.class.getName(), jobs.getPendingJob(0).getService().getClassName());
            Robolectric.setupService(ReminderScheduledService.class).onStartJob(null);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(ReminderService.class, started).create();
        }
        assertEquals(RecurrentBillJobIntentService.class.getName(), jobs.getPendingJob(1003).getService().getClassName());
        // onHandleWork is protected, so it is called by reflection with the refresh-all action,
        // running the work the 1003 job would deliver.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.setupService(RecurrentBillJobIntentService.class), new Intent(
                "com.valbeno.android.mycar.activity.service.bill.action.ACTION_REFRESH_ALL_RECURRENT_BILLS"));
    }

    @Test
    public void bootRearmsTheReminderAndRecurrentBillAlarms() throws Exception {
        Date nextBill = addRecurrentBill();
        reboot();
        assertNotNull(scheduled(ReminderAlarm.class));
        // The bill alarm's trigger time must equal the next bill date exactly, not merely exist.
        assertEquals(nextBill.getTime(), scheduled(RecurrentEventAlarm.class).triggerAtTime);
    }

    @Test
    public void withoutNotificationsBootRearmsOnlyTheRecurrentBills() throws Exception {
        // commit() writes the preference synchronously, so the boot handling already sees
        // notifications switched off.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("use_notifications_b", false).commit();
        addRecurrentBill();
        reboot();
        assertNull(jobs.getPendingJob(0));
        assertNull(scheduled(ReminderAlarm.class));
        assertNotNull(scheduled(RecurrentEventAlarm.class));
    }
}
