/*
 * Creates a recurrent bill through its edit screen, reached from the add menu once Pro is
 * unlocked, with a start date one day more than two months in the past. Saving must create one
 * bill for each month already due, three here, and schedule a RecurrentEventAlarm for the next
 * month. Firing that alarm must then add a fourth bill. Test case mode is set through a static
 * call, so it is switched on for the run and off again after each test, keeping it out of later
 * tests.
 */
package com.valbeno.android.mycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.app.TestMyCarsApplication;
import com.valbeno.android.mycar.activity.helper.DefaultMenuOptionsHandler;
import com.valbeno.android.mycar.activity.service.bill.RecurrentEventAlarm;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecurrentBillEditActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Opens the add menu's item as the main screen does: refused without Pro, started once the Pro package is in. */
    static Intent startFromMenuWithPro(int menuId) {
        // A bare Activity hosts DefaultMenuOptionsHandler so the started intent can be read from
        // its shadow. The View is only the anchor the handler is given.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(host);
        host.setContentView(button);
        DefaultMenuOptionsHandler menu = new DefaultMenuOptionsHandler(host);
        menu.onOptionsItemSelected(menuId, button);
        // Without Pro the menu item starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Installing the Pro package between the two identical calls is the only thing that
        // changes their outcome.
        TestMyCarsApplication.installProUnlock();
        menu.onOptionsItemSelected(menuId, button);
        return shadowOf(host).getNextStartedActivity();
    }

    private int billCount() {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openReadable();
        try {
            return BillsDao.getAllBills(db).size();
        } finally {
            db.close();
        }
    }

    @After
    public void noTestMode() {
        ApplicationUtils.setTestCaseMode(false);
    }

    @Test
    public void aMonthlyBillIsCreatedForEachDueMonthThenByItsAlarm() {
        Intent intent = startFromMenuWithPro(R.id.add_recurrent_bill);
        assertEquals(RecurrentBillEditActivity.class.getName(), intent.getComponent().getClassName());
        // the service runs its work at once (as in the app's test case mode) instead of queuing it
        ApplicationUtils.setTestCaseMode(true);
        RecurrentBillEditActivity a = Robolectric.buildActivity(RecurrentBillEditActivity.class, intent).setup().get();
        // The start is yesterday minus two months, so start, start plus one month and start plus
        // two months (yesterday) are all past and three bills are due. For example, a run on 10
        // May gives a start of 9 March and bills on 9 March, 9 April and 9 May.
        Date start = DateUtils.addMonths(DateUtils.addDays(new Date(), -1), -2);
        ((TextView) a.findViewById(R.id.date)).setText(DateUtils.formatUserDate(start, DateType.DATETIME));
        ((TextView) a.findViewById(R.id.cost)).setText("30");
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertEquals(3, billCount());

        ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only the alarm aimed at RecurrentEventAlarm is checked and fired. Any other
            // scheduled alarm is skipped.
            if (RecurrentEventAlarm.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // The expected time is passed through the same format and parse as the typed date,
                // so it carries exactly what the date field held, without the parts of new Date()
                // that the format drops. The next bill falls at start plus 3 months.
                assertEquals(DateUtils.addMonths(DateUtils.parseUserDate(DateUtils.formatUserDate(start,
                        DateType.DATETIME), DateType.DATETIME), 3).getTime(), alarm.getTriggerAtMs());
                alarms.fireAlarm(alarm);
            }
        }
        // Firing only sends the alarm's intent. Idling runs its handling, which stores the fourth
        // bill.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, billCount());
    }
}
