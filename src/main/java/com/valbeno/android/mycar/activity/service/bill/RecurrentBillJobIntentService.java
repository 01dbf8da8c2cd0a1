/*
 * Keeps recurrent bill definitions turned into stored bills and keeps their wake-up alarms
 * scheduled. The public static entry points either enqueue an intent on this JobIntentService or,
 * in test-case mode, run the handler at once on the application context. Work for one event code
 * goes through handleUpdateRecurrentBill, which either refreshes the definition or disables it and
 * cancels its alarm, while the refresh-all action walks every active definition. A refresh creates
 * bills for dates already passed, saves the updated definition and then schedules the next alarm
 * through RecurrentEventManager. Each handler opens its own database adapter and closes it in a
 * finally block.
 */
package com.valbeno.android.mycar.activity.service.bill;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarsConstants;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.RecurrentBill;
import com.valbeno.android.mycar.model.RecurrentBillVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RecurrentBillJobIntentService extends JobIntentService {
    private static final String TAG = "RecurrentBillJob";
    // Actions
    private static final String ACTION_REFRESH_RECURRENT_BILL = "com.valbeno.android.mycar.activity.service.bill.action.ACTION_REFRESH_RECURRENT_BILL";
    private static final String ACTION_REFRESH_ALL_RECURRENT_BILLS = "com.valbeno.android.mycar.activity.service.bill.action.ACTION_REFRESH_ALL_RECURRENT_BILLS";
    // Parameters
    private static final String EXTRA_EVENT_CODE = "com.valbeno.android.mycar.activity.service.bill.extra.EVENT_CODE";
    /**
     * Intent keys for the actions and extras read back in onHandleWork; an IS_RECURRENT value of
     * true asks for a refresh, false asks for the definition to be disabled.
     */
    private static final String EXTRA_IS_RECURRENT = "com.valbeno.android.mycar.activity.service.bill.extra.IS_RECCURENT";


    /**
     * Acts only when the context is non-null, the bill is recurrent and it has no event code yet,
     * so a bill already linked to a definition is skipped; billVO itself must not be null because
     * it is read before any check.
     */
    public static void createRecurrentBill(Context context, BillVO billVO,
                                           boolean hasReminder) {
        // TODO: proper recurrent validation
        if (context != null && billVO.isRecurrent() && StringUtils.isEmpty(billVO.getEventCode())) {
            RecurrentBillVO recurrentBillVO = new RecurrentBillVO(billVO);

            // Create the recurrent bill definition
            MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
            try {
                myCarDbAdapter.openWriteable();
                // The event code and id read below are taken from recurrentBillVO after this
                // create call, so they must be filled in by it.
                RecurrentBillDao.create(null, myCarDbAdapter, recurrentBillVO);

                // Add the events id to the recurrent bill
                billVO.setEventCode(recurrentBillVO.getEventCode());
                // Persisting the event code links the bill to its definition, and the bill then
                // fails the empty-event-code check if passed here again.
                BillsDao.updateBill(null, myCarDbAdapter, billVO);

                if (hasReminder) {
                    // The reminder is written through the same open adapter, before it is closed.
                    createReminder(recurrentBillVO, myCarDbAdapter);
                }
            } finally {
                // Closed before the refresh below, which opens its own adapter or enqueues work
                // that does.
                myCarDbAdapter.close();
            }

            // A non-positive id means no definition row was stored, so no refresh is triggered.
            if (recurrentBillVO.getId() > 0) {
                //Trigger the bill read creation service
                refreshRecurrentBill(context, recurrentBillVO);
            }
        }
    }

    /**
     * Builds a BILL reminder whose first frequency copies the definition's frequency type and
     * value and starts at its next bill date. The caller owns the adapter and must have opened it
     * writeable.
     */
    public static void createReminder(RecurrentBillVO billVO,
                                      MyCarDbAdapter myCarDbAdapter) {
        ReminderVO reminderVO = new ReminderVO();
        reminderVO.setReminderType(ReminderType.BILL);
        reminderVO.setTargetId(billVO.getBillTypeId());
        reminderVO.setCarId(billVO.getCarId());
        reminderVO.setFreq1Type(billVO.getEventFreqType());
        reminderVO.setFreq1Value(billVO.getEventFreqValue());
        reminderVO.setFreq1StartDate(billVO.getNextBillDate());
        reminderVO.setFrequency1Enabled(true);
        // Copy the event code into the reminder
        reminderVO.setEventCode(billVO.getEventCode());

        ReminderDao.createReminder(myCarDbAdapter, reminderVO);
    }

    /**
     * Sends the same action as refreshRecurrentBill but with IS_RECURRENT false, so the handler
     * disables the definition and cancels its alarm. In test-case mode the work runs synchronously
     * on the application context instead of the passed one.
     */
    public static void deactivateRecurrentBill(Context context, String eventCode) {
        if (context != null) {
            if (! ApplicationUtils.isTestCaseMode()) {
                Intent intent = new Intent(context, RecurrentBillJobIntentService.class);
                intent.setAction(ACTION_REFRESH_RECURRENT_BILL);
                intent.putExtra(EXTRA_EVENT_CODE, eventCode);
                intent.putExtra(EXTRA_IS_RECURRENT, false);
                enqueueWork(context, intent);
            } else {
                handleUpdateRecurrentBill(eventCode, false, MyCarsApplication.getAppContext());
            }
        }
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService expects the same job id every time work is enqueued for this service
        // class, hence the fixed constant.
        enqueueWork(context, RecurrentBillJobIntentService.class, MyCarsConstants.RECURRENTBILLSERVICE_JOB_INTENT_SERVICE_JOB_ID, work);
    }

    /**
     * Handle action ACTION_REFRESH_ALL_RECURRENT_BILLS in the provided background thread with the provided
     * parameters.
     */
    private void handleRefreshAllRecurrentBills() {
        // This adapter stays open while each per-bill refresh opens and closes its own adapter.
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(this);
        try {
            myCarDbAdapter.openWriteable();
            List<RecurrentBill> recurrentBills = RecurrentBillDao.getAllActiveRecurrentBills(myCarDbAdapter);
            if (recurrentBills != null) {
                for (RecurrentBill recurrentBill : recurrentBills) {
                    refreshRecurrentBill(recurrentBill, this);
                }
            }
        } finally {
            myCarDbAdapter.close();
        }
    }

    /**
     * Handle action ACTION_REFRESH_RECURRENT_BILL in the provided background thread with the provided
     * parameters.
     */
    private static void handleUpdateRecurrentBill(String eventCode,
                                                  boolean isRecurrent,
                                                  Context context) {
        // An event code with no stored definition leads to no change.
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.openWriteable();
            RecurrentBill useRecurrentBill = RecurrentBillDao.getByEventCode(myCarDbAdapter, eventCode);
            if (useRecurrentBill != null) {
                // A definition that is already disabled is written as disabled again and has its
                // alarm cancelled, even when a refresh was asked for.
                if (isRecurrent && useRecurrentBill.isEnabled()) {
                    // Refresh the billing process
                    refreshRecurrentBill(useRecurrentBill.getEventCode(), context);
                } else {
                    ((RecurrentBillVO) useRecurrentBill).setEnabled(false);
                    // The cast above requires getByEventCode to return a RecurrentBillVO.
                    RecurrentBillDao.update(null, myCarDbAdapter, useRecurrentBill);
                    // TODO: Cancel the reminder
                    // Cancel the background process
                    RecurrentEventManager.cancelRepeatingAlarm(context, useRecurrentBill);
                }
            }
        } finally {
            myCarDbAdapter.close();
        }
    }

    /**
     * Same behaviour as the Context overload below.
     */
    public static void refreshAllRecurrentBills(Application application) {
        Intent intent = new Intent(application, RecurrentBillJobIntentService.class);
        intent.setAction(ACTION_REFRESH_ALL_RECURRENT_BILLS);
        enqueueWork(application, intent);
    }

    public static void refreshAllRecurrentBills(Context context) {
        Intent intent = new Intent(context, RecurrentBillJobIntentService.class);
        intent.setAction(ACTION_REFRESH_ALL_RECURRENT_BILLS);
        enqueueWork(context, intent);
    }

    public static void refreshRecurrentBill(Context context, RecurrentBill recurrentBill) {
        refreshRecurrentBill(context, recurrentBill.getEventCode());
    }

    /**
     * In test-case mode the handler runs at once on the calling thread using the application
     * context; otherwise the work is enqueued with IS_RECURRENT true.
     */
    public static void refreshRecurrentBill(Context context, String eventCode) {
        if (context != null) {
            if (! ApplicationUtils.isTestCaseMode()) {
                Intent intent = new Intent(context, RecurrentBillJobIntentService.class);
                intent.setAction(ACTION_REFRESH_RECURRENT_BILL);
                intent.putExtra(EXTRA_EVENT_CODE, eventCode);
                intent.putExtra(EXTRA_IS_RECURRENT, true);
                enqueueWork(context, intent);
            } else {
                handleUpdateRecurrentBill(eventCode, true, MyCarsApplication.getAppContext());
            }
        }
    }

    /**
     * Refreshes a recurrent bill creating, if necessary, all the needed bills and scheduling the alarm
     *
     * @param recurrentBill to execute
     */
    private static void refreshRecurrentBill(RecurrentBill recurrentBill, Context context) {
        // Definitions that are disabled, lack a frequency type or next bill date, or have a
        // frequency value of zero or less get no bills and no alarm.
        if (recurrentBill.isEnabled()
                && recurrentBill.getEventFreqType() != null
                && recurrentBill.getEventFreqValue() > 0
                && recurrentBill.getNextBillDate() != null) {
            // Check if the recurrent bill needs to bill element
            MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
            try {
                myCarDbAdapter.openWriteable();
                Date today = Calendar.getInstance().getTime();
                boolean billCreated = false;
                try {
                    // Repeats while today is strictly after the next bill date and that date
                    // differs from the stored last date; for example a next bill date of 1 March
                    // checked on 15 March enters the loop. The loop ends only once the calls
                    // inside move the next bill date past today or make it equal the stored last
                    // date.
                    while (today.compareTo(recurrentBill.getNextBillDate()) > 0 &&
                            ! recurrentBill.getNextBillDate().equals(recurrentBill.getLastDateDb())) {
                        // Create the element
                        BillVO billVO = recurrentBill.createBill();
                        // The last date moves even when the bill below already exists.
                        recurrentBill.setLastDate(billVO.getDate());
                        // Check if already exits
                        if (! BillsDao.exitsBillByEventCode(myCarDbAdapter, billVO)) {
                            // Save it
                            BillsDao.createBill(myCarDbAdapter, billVO);
                        }
                        // Set even when the bill was found to exist, so the definition is still
                        // saved with its new last date.
                        billCreated = true;
                    }
                    if (billCreated) {
                        RecurrentBillDao.update(null, myCarDbAdapter, recurrentBill);
                    }
                } catch (MyCarsException e) {
                    // A failure stops the loop and skips the definition update, but bills already
                    // stored stay and the alarm below is still scheduled.
                    Log.e(TAG, "Cannot create a bill", e);
                }
                // Schedule the next alarm
                RecurrentEventManager.createAlarm(context, recurrentBill);
            } finally {
                myCarDbAdapter.close();
            }
        }
    }

    /**
     * Refresh recurrent bill definition
     * @param eventCode code of the recurrent bill to refresh
     */
    private static void refreshRecurrentBill(String eventCode, Context context) {
        // Empty codes return before any database access.
        if (StringUtils.isEmpty(eventCode)) {
            return;
        }
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.openWriteable();
            // The outer adapter stays open while the refresh opens a second one.
            RecurrentBillVO useRecurrentBill = (RecurrentBillVO) RecurrentBillDao.getByEventCode(myCarDbAdapter, eventCode);
            refreshRecurrentBill(useRecurrentBill, context);
        } finally {
            myCarDbAdapter.close();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REFRESH_RECURRENT_BILL.equals(action)) {
                final String eventCode = intent.getStringExtra(EXTRA_EVENT_CODE);
                // A missing IS_RECURRENT extra defaults to a refresh; an intent with any other
                // action is ignored.
                final boolean isRecurrent = intent.getBooleanExtra(EXTRA_IS_RECURRENT, true);
                handleUpdateRecurrentBill(eventCode, isRecurrent, this);
            } else if (ACTION_REFRESH_ALL_RECURRENT_BILLS.equals(action)) {
                handleRefreshAllRecurrentBills();
            }
        }
    }
}
