/*
 * Shows one reminder event, loaded by the id in the launching intent, and lets the user either
 * dismiss it or snooze it. onCreate reads the event, its reminder and its car from a read-only
 * database connection and fills the labels. It keeps the event in mEvent for the two button
 * listeners. Each listener reopens the database for writing, acts on that event and finishes the
 * activity.
 */
package com.valbeno.android.mycar.activity.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.service.ReminderManager;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

public class ReminderNotifyMessageActivity extends Activity {

    /**
     * Set only in onCreate, and stays null when the intent has no extras or no event row matches
     * the id. Both listeners test it, so in that case a click just finishes.
     */
    private ReminderEventVO mEvent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply our locale
        MyCarsLocale.useLocale(this);

        setContentView(R.layout.reminder_notification);

        // Fetch data
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {

            // Bundle.getLong gives 0 when the key is absent, so a missing id becomes a lookup of
            // event 0.
            long eventId = extras.getLong("reminder_event_id");

            MyCarDbAdapter db = new MyCarDbAdapter(this);
            // The finally block closes this connection even if a DAO call throws partway through
            // filling the views.
            db.openReadable();
            try {
                // Reminder Event
                mEvent = ReminderEventDao.getReminderEvent(db, eventId);
                if (mEvent != null) {
                    // Add reminder short defn
                    ReminderVO reminder = ReminderDao.getReminder(db, mEvent.getReminderId());
                    mEvent.updateReminderShort(reminder);

                    // Car
                    CarVO car = CarDao.getCar(db, mEvent.getCarId());
                    // With no matching car the car label keeps whatever text the layout gives it.
                    if (car != null) {
                        TextView carTV = findViewById(R.id.car);
                        carTV.setText(car.getName());
                    }
                    // Date
                    TextView dateTV = findViewById(R.id.date);
                    dateTV.setText(DateUtils.formatUserDate(mEvent.getNextReminderDate(),
                            DateType.SHORT_DATE_FULL_YEAR));

                    // Reminder
                    reminder = ReminderDao.getReminder(db, mEvent.getReminderId());
                    TextView serviceText = findViewById(R.id.serviceText);
                    TextView reminderTypeText = findViewById(R.id.reminderTypeId);

                    StringBuilder str = new StringBuilder();
                    // The reminder type picks both the label and where the name comes from. For
                    // SERVICE, the target id is looked up as a service category, and a missing row
                    // leaves the name empty while the label still reads as a service. A type
                    // matching none of the three branches leaves the label unchanged and the name
                    // empty.
                    if (ReminderType.SERVICE.equals(reminder.getReminderType())) {
                        ServiceCategoryVO sc = ServicesDao.getServiceCategory(db, reminder.getTargetId());
                        if (sc != null) {
                            str.append(sc.getName());
                        }
                        reminderTypeText.setText(R.string.service);
                    } else if (ReminderType.BILL.equals(reminder.getReminderType())) {
                        BillTypeVO bt = BillsDao.getBillType(db, reminder.getTargetId());
                        if (bt != null) {
                            str.append(bt.getName());
                        }
                        reminderTypeText.setText(R.string.bill);
                    } else if (ReminderType.OTHER.equals(reminder.getReminderType())) {
                        str.append(reminder.getOtherName());
                        reminderTypeText.setText(R.string.other);
                    }
                    serviceText.setText(str.toString());
                    TextView descText = findViewById(R.id.descriptionText);
                    descText.setText(reminder.getDesc());
                }
            } finally {
                db.close();
            }
        }

        // Ok
        Button ok = findViewById(R.id.ok);
        // The notification refresh sits in the finally block, so it runs after the connection is
        // closed even when closeNotification throws. finish is reached only when no exception
        // escapes.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEvent != null) {
                    MyCarDbAdapter db = new MyCarDbAdapter(ReminderNotifyMessageActivity.this);
                    try {
                        // Close the notification
                        db.openWriteable();
                        ReminderManager.closeNotification(db, mEvent);
                    } finally {
                        db.close();
                        // Recalculate the notifications
                        ReminderManager.refreshNotifications(ReminderNotifyMessageActivity.this);
                    }
                }
                finish();
            }
        });

        // Snooze
        Button snooze = findViewById(R.id.snooze);
        snooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEvent != null) {
                    MyCarDbAdapter db = new MyCarDbAdapter(ReminderNotifyMessageActivity.this);
                    try {
                        db.openWriteable();
                        // Update the status
                        mEvent.setStatus(ReminderEventStatus.SNOOZED);
                        ReminderEventDao.updateReminderEvent(db, mEvent);
                        // Create the snooze
                        ReminderManager.snoozeReminderNotification(mEvent, getApplicationContext());
                    } finally {
                        db.close();
                    }
                }
                // Called in every case that gets here, so the screen closes whether or not an
                // event was loaded.
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
