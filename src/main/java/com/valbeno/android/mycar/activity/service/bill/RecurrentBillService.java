/*
 * Creates, refreshes and disables recurrent bills, which generate dated bills in the local
 * database and schedule alarms through RecurrentEventManager. The public static methods that take
 * a Context first either start this service with an action intent or, in test case mode, run the
 * same work synchronously. onHandleIntent then dispatches each action on the service's worker
 * thread. The private methods that take the Context last do the database work directly, each
 * opening its own MyCarDbAdapter for writing and closing it in a finally block. The event code
 * links a bill, its recurrent bill and its reminder.
 */
package com.valbeno.android.mycar.activity.service.bill;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.ApplicationUtils;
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RecurrentBillService extends IntentService {
    private static final String TAG = "RecurrentBillService";

    /**
     * Action that refreshes or disables a single recurrent bill, chosen by the EXTRA_IS_RECCURENT
     * flag.
     */
    private static final String ACTION_REFRESH_RECURRENT_BILL = "com.valbeno.android.mycar.activity.service.bill.action.ACTION_REFRESH_RECURRENT_BILL";
    /**
     * Action that refreshes every active recurrent bill; it carries no extras.
     */
    private static final String ACTION_REFRESH_ALL_RECURRENT_BILLS = "com.valbeno.android.mycar.activity.service.bill.action.ACTION_REFRESH_ALL_RECURRENT_BILLS";

    /**
     * Event code of the recurrent bill to act on.
     */
    private static final String EXTRA_EVENT_CODE = "com.valbeno.android.mycar.activity.service.bill.extra.EVENT_CODE";
    // Whether the recurrent bill stays active; false disables it
    private static final String EXTRA_IS_RECCURENT = "com.valbeno.android.mycar.activity.service.bill.extra.IS_RECCURENT";

    /**
     * Creates the recurrent bill for a recurrent bill that has no event code yet, optionally
     * with a reminder, and then refreshes it.
     */
    public static void createRecurrentBill(Context context, BillVO billVO, boolean createReminder) {
        // Only a recurrent bill without an event code is handled. Once its event code has been
        // set, calling this again with the same bill does nothing.
        if (context != null && billVO.isRecurrent() && StringUtils.isEmpty(billVO.getEventCode())) {
            RecurrentBillVO recurrentBill = new RecurrentBillVO(billVO);
            MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
            try {
                myCarDbAdapter.openWriteable();
                RecurrentBillDao.create(null, myCarDbAdapter, recurrentBill);

                // Update the bill to avoid creating another recurrent bill
                billVO.setEventCode(recurrentBill.getEventCode());
                BillsDao.updateBill(null, myCarDbAdapter, billVO);
                if (createReminder) {
                    // The reminder is written through the same adapter, which is still open.
                    createReminder(recurrentBill, myCarDbAdapter);
                }
            } finally {
                myCarDbAdapter.close();
            }
            // Refresh only once the database has been closed
            if (recurrentBill.getId() > 0) {
                // Goes through the service, or runs synchronously in test case mode, and reloads
                // the bill by its event code.
                refreshRecurrentBill(context, recurrentBill);
            }
        }
    }

    /**
     * Builds a BILL reminder whose first frequency copies the recurrent bill's type and value,
     * starts at its next bill date and shares its event code. The adapter must already be open for
     * writing; createRecurrentBill passes its own open adapter.
     */
    public static void createReminder(RecurrentBillVO recurrentBill, MyCarDbAdapter myCarDbAdapter) {
        ReminderVO reminderVO = new ReminderVO();
        reminderVO.setReminderType(ReminderType.BILL);
        reminderVO.setTargetId(recurrentBill.getBillTypeId());
        reminderVO.setCarId(recurrentBill.getCarId());
        reminderVO.setFreq1Type(recurrentBill.getEventFreqType());
        reminderVO.setFreq1Value(recurrentBill.getEventFreqValue());
        reminderVO.setFreq1StartDate(recurrentBill.getNextBillDate());
        reminderVO.setFrequency1Enabled(true);
        reminderVO.setEventCode(recurrentBill.getEventCode());
        ReminderDao.createReminder(myCarDbAdapter, reminderVO);
    }

    /**
     * Asks for the recurrent bill with this event code to be disabled: the false flag sends
     * handleUpdateRecurrentBill down its disabling branch. A null context does nothing.
     */
    public static void deactivateRecurrentBill(Context context, String eventCode) {
        if (context != null) {
            if (!ApplicationUtils.isTestCaseMode()) {
                Intent intent = new Intent(context, RecurrentBillService.class);
                intent.setAction(ACTION_REFRESH_RECURRENT_BILL);
                intent.putExtra(EXTRA_EVENT_CODE, eventCode);
                intent.putExtra(EXTRA_IS_RECCURENT, false);
                context.startService(intent);
            } else {
                // In test case mode the application context is used instead of the given one.
                handleUpdateRecurrentBill(eventCode, false, MyCarsApplication.getAppContext());
            }
        }
    }

    /**
     * Unlike the single-bill methods, this has no test case mode path and no null check.
     */
    public static void refreshAllRecurrentBills(Application application) {
        Intent intent = new Intent(application, RecurrentBillService.class);
        intent.setAction(ACTION_REFRESH_ALL_RECURRENT_BILLS);
        application.startService(intent);
    }

    /**
     * Does the same as the Application overload; Java picks that overload for Application
     * arguments and this one for any other Context.
     */
    public static void refreshAllRecurrentBills(Context context) {
        Intent intent = new Intent(context, RecurrentBillService.class);
        intent.setAction(ACTION_REFRESH_ALL_RECURRENT_BILLS);
        context.startService(intent);
    }

    public static void refreshRecurrentBill(Context context, RecurrentBill recurrentBill) {
        refreshRecurrentBill(context, recurrentBill.getEventCode());
    }

    public static void refreshRecurrentBill(Context context, String eventCode) {
        // In test case mode the update runs synchronously instead of through the service
        if (context != null) {
            if (!ApplicationUtils.isTestCaseMode()) {
                Intent intent = new Intent(context, RecurrentBillService.class);
                intent.setAction(ACTION_REFRESH_RECURRENT_BILL);
                intent.putExtra(EXTRA_EVENT_CODE, eventCode);
                intent.putExtra(EXTRA_IS_RECCURENT, true);
                context.startService(intent);
            } else {
                handleUpdateRecurrentBill(eventCode, true, MyCarsApplication.getAppContext());
            }
        }
    }

    /**
     * The name passed to IntentService names its worker thread.
     */
    public RecurrentBillService() {
        super("RecurrentBillService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REFRESH_RECURRENT_BILL.equals(action)) {
                final String eventCode = intent.getStringExtra(EXTRA_EVENT_CODE);
                // A missing flag counts as true, so an intent without it refreshes rather than
                // disables.
                final boolean isRecurrent = intent.getBooleanExtra(EXTRA_IS_RECCURENT, true);
                handleUpdateRecurrentBill(eventCode, isRecurrent, this);
            } else if (ACTION_REFRESH_ALL_RECURRENT_BILLS.equals(action)) {
                // Intents with any other action are ignored.
                handleRefreshAllRecurrentBills();
            }
        }
    }

    /**
     * Handle action refresh all recurrent bills in the provided background thread.
     */
    private void handleRefreshAllRecurrentBills() {
        // This adapter stays open while each refreshRecurrentBill call opens and closes its own
        // adapter.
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
     * Loads the recurrent bill by event code and refreshes it only when the flag is true and the
     * bill is still enabled. In every other case, including a refresh request for a bill already
     * disabled, the bill is saved as disabled and its repeating alarm is cancelled. An unknown
     * event code does nothing. The cast requires the DAO to have returned a RecurrentBillVO.
     */
    private static void handleUpdateRecurrentBill(String eventCode, boolean isRecurrent, Context context) {
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.openWriteable();
            RecurrentBill recurrentBill = RecurrentBillDao.getByEventCode(myCarDbAdapter, eventCode);
            if (recurrentBill != null) {
                if (isRecurrent && recurrentBill.isEnabled()) {
                    // The refresh reloads the bill through its own adapter.
                    refreshRecurrentBill(recurrentBill.getEventCode(), context);
                } else {
                    ((RecurrentBillVO) recurrentBill).setEnabled(false);
                    RecurrentBillDao.update(null, myCarDbAdapter, recurrentBill);
                    RecurrentEventManager.cancelRepeatingAlarm(context, recurrentBill);
                }
            }
        } finally {
            myCarDbAdapter.close();
        }
    }

    /**
     * Bills are generated only for an enabled bill that has a frequency type, a positive frequency
     * value and a next bill date. Otherwise nothing happens, and no alarm is scheduled either.
     */
    private static void refreshRecurrentBill(RecurrentBill recurrentBill, Context context) {
        if (recurrentBill.isEnabled()
                && recurrentBill.getEventFreqType() != null
                && recurrentBill.getEventFreqValue() > 0
                && recurrentBill.getNextBillDate() != null) {
            MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
            try {
                myCarDbAdapter.openWriteable();
                // The current time is read once, so bills that fall due while the loop runs are
                // not generated in this pass.
                Date now = Calendar.getInstance().getTime();
                try {
                    // Each pass creates one bill from the recurrent bill and records that bill's
                    // date as the last date. The loop continues while the next bill date is
                    // strictly before now and differs from the last date stored in the database; a
                    // next bill date equal to now creates nothing.
                    while (now.compareTo(recurrentBill.getNextBillDate()) > 0
                            && !recurrentBill.getNextBillDate().equals(recurrentBill.getLastDateDb())) {
                        BillVO bill = recurrentBill.createBill();
                        recurrentBill.setLastDate(bill.getDate());
                        // Skip bills that already exist for this event code
                        if (!BillsDao.exitsBillByEventCode(myCarDbAdapter, bill)) {
                            BillsDao.createBill(myCarDbAdapter, bill);
                        }
                    }
                    // The recurrent bill is saved even when no bill was created.
                    RecurrentBillDao.update(null, myCarDbAdapter, recurrentBill);
                } catch (MyCarsException e) {
                    // A MyCarsException stops generation, and bills created before it stay in the
                    // database.
                    Log.e(TAG, "Cannot create a bill", e);
                }
                // This runs after the catch, so the alarm is created whether or not bill creation
                // failed.
                RecurrentEventManager.createAlarm(context, recurrentBill);
            } finally {
                myCarDbAdapter.close();
            }
        }
    }

    private static void refreshRecurrentBill(String eventCode, Context context) {
        // An empty event code returns before any database access.
        if (StringUtils.isEmpty(eventCode)) {
            return;
        }
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.openWriteable();
            // The cast requires the DAO to return a RecurrentBillVO.
            RecurrentBillVO recurrentBill = (RecurrentBillVO) RecurrentBillDao.getByEventCode(myCarDbAdapter, eventCode);
            refreshRecurrentBill(recurrentBill, context);
        } finally {
            myCarDbAdapter.close();
        }
    }
}
