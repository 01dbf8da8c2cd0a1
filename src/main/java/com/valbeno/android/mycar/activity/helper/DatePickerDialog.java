/*
 * Shows a dialog without a title bar that holds a DatePicker, preset from a date string in the
 * given DateType format. On OK it passes the chosen day to the listener and then dismisses; Cancel
 * closes the dialog without calling the listener.
 */
package com.valbeno.android.mycar.activity.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends Dialog {

    public interface OnDateTimeSetListener {
        public void onDateSet(Date date);
    }

    private OnDateTimeSetListener changeListener;
    private String originalDate;
    private DateType dateType;

    private DatePicker mDatePicker;

    public DatePickerDialog(Context context, OnDateTimeSetListener dateSetListener, String date, DateType dateType) {
        super(context);
        // Window features must be requested before any content is set, so this happens here rather
        // than after setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.changeListener = dateSetListener;
        originalDate = date;
        this.dateType = dateType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.date_picker);

        DatePickerDialog dialog = this;

        mDatePicker = (DatePicker) findViewById(R.id.datepicker);

        Button okButton = (Button) findViewById(R.id.ok);
        Button cancelButton = (Button) findViewById(R.id.cancel);

        AndroidAPIManagerFactory.getAPIManager().setCalendarViewShown(mDatePicker, false);


        // A null or empty date leaves the picker at its default, the current date.
        if (originalDate != null && !"".equals(originalDate)) {
            Date date = DateUtils.parseUserDate( originalDate, dateType);

            Calendar cal = Calendar.getInstance();
            if(cal != null) {
                cal.setTime(date);
            } else {
                MyCarTracker.getInstance().trackError("DatePickerDialog_1", originalDate, 1L );
            }
            // Calendar and DatePicker both number months from 0, so the month passes through
            // unchanged.
            mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal .get(Calendar.DAY_OF_MONTH));
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Calendar cal = Calendar.getInstance();

                // Hour and minute are set to 0, but seconds and milliseconds keep the values of
                // the current time.
                cal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), 0, 0);

                changeListener.onDateSet(cal.getTime());

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // cancel() closes the dialog without touching changeListener, so callers get no
                // callback for a cancelled pick.
                dialog.cancel();

            }
        });
    }
}
