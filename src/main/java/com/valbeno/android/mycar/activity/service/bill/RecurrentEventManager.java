/*
 * Schedules and cancels the one-shot alarms that broadcast to RecurrentEventAlarm, one per
 * recurrent bill. Both methods build their PendingIntent for the same receiver class with the
 * request code from getIntentCode. Android matches pending intents on that request code and the
 * intent's component but ignores extras, so cancelling with an intent that carries no event code
 * still finds the alarm that createAlarm set.
 */
package com.valbeno.android.mycar.activity.service.bill;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.PendingIntentId;
import com.valbeno.android.mycar.model.RecurrentBill;

import java.util.Calendar;

public class RecurrentEventManager {
    private static final String  TAG = "RecurrentEventManager";

    /**
     * Cancel the previous scheduled alarm
     *
     * @param context to the event
     * @param recurrentBill to cancel
     */
    public static void cancelRepeatingAlarm(Context context, RecurrentBill recurrentBill) {
        // Create the alarm intent
        Intent intent = new Intent(context, RecurrentEventAlarm.class);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before a new one is
        // returned, and that new one is what gets cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                getIntentCode(recurrentBill),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Cancel the alarm
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        Log.d(TAG, "Cancel recurrent bill alarm");
    }

    /**
     * Creates an alarm to handle the next event
     *
     * @param context to run
     * @param recurrentBill to schedule
     */
    public static void createAlarm(Context context, RecurrentBill recurrentBill) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Create the alarm intent
        Intent intent = new Intent(context, RecurrentEventAlarm.class);
        intent.putExtra("eventCode", recurrentBill.getEventCode());
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this code, so scheduling
        // again replaces the previous alarm for this bill.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getIntentCode(recurrentBill), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        Calendar cal = Calendar.getInstance();
        cal.setTime(recurrentBill.getNextBillDate());
        // A single alarm at the next bill date that wakes the device; on recent Android versions
        // set may deliver it later than the requested time.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

        Log.i(TAG, "Alarm set to " + cal.getTime() + " for recurrent bill: " + recurrentBill.getEventCode());
    }

    private static int getIntentCode(RecurrentBill recurrentBill) {
        // The event code must parse as an int, or this throws NumberFormatException. For event
        // code "5" the request code is the mask combined bitwise with 5.
        return PendingIntentId.RECURRENT_BILL_ALARM_ID_MASK | Integer.valueOf(recurrentBill.getEventCode());
    }

    /**
     * Delegates to the service, whose refresh of each active definition schedules its alarm again.
     */
    public static void refreshAllAlarms(Context context) {
        RecurrentBillJobIntentService.refreshAllRecurrentBills(context);
    }
}
