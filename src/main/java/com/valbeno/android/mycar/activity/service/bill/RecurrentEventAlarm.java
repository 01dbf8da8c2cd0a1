/*
 * Broadcast receiver woken by the alarms set in RecurrentEventManager. It loads the recurrent
 * definition named by the intent's event code, stores one new bill from it, records that bill's
 * date as the definition's last date and saves the definition.
 */
package com.valbeno.android.mycar.activity.service.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.RecurrentBillVO;

public class RecurrentEventAlarm extends BroadcastReceiver {
    private static final String TAG = "RecurrentEvenAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "WAKE-UP RecurrentEventAlarm");
        // The key must match the one put on the intent in RecurrentEventManager.createAlarm.
        String eventCode = intent.getStringExtra("eventCode");

        // Broadcasts without the extra are ignored.
        if (eventCode != null) {
            MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
            try {
                myCarDbAdapter.openWriteable();
                RecurrentBillVO recurrentBillVO =
                        (RecurrentBillVO) RecurrentBillDao.getByEventCode(myCarDbAdapter, eventCode);
                if (recurrentBillVO != null) {
                    // Create a bill to cover the point to now
                    try {
                        // The bill is stored before the definition is updated; if creation throws,
                        // neither write happens and the definition keeps its old last date.
                        BillVO bill = recurrentBillVO.createBill();
                        BillsDao.createBill(myCarDbAdapter, bill);
                        recurrentBillVO.setLastDate(bill.getDate());
                        RecurrentBillDao.update(null, myCarDbAdapter, recurrentBillVO);
                    } catch (MyCarsException e) {
                        Log.e(TAG, "Cannot create bill", e);
                    }
                }
            } finally {
                myCarDbAdapter.close();
            }
        }
    }
}
