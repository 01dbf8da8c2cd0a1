/*
 * Titleless dialog that lets the user pick a date and a time together and hands the chosen moment
 * to a listener. The constructor only stores the listener and the starting text. onCreate inflates
 * the layout, presets the pickers from that text when it parses as a user date-time, and picks 12-
 * or 24-hour display from the default locale. OK builds a Date from both pickers, passes it to the
 * listener, then dismisses. Cancel closes the dialog without calling the listener.
 */
package com.valbeno.android.mycar.activity.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimePickerDialog  extends Dialog{

    private DatePicker mDatePicker; 
    private TimePicker mTimePicker;
    private OnDateTimeSetListener changeListener;
    private String originalDate;
    
    public DateTimePickerDialog(Context context, OnDateTimeSetListener changeListener, String originalDate) {
        super(context);
        // Window features must be requested before content is set, and setContentView only runs
        // later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.changeListener = changeListener;
        this.originalDate = originalDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datetime_picker);

        mDatePicker = (DatePicker)findViewById(R.id.datepicker);
        mTimePicker = (TimePicker)findViewById(R.id.timepicker);
        Button okButton = (Button) findViewById(R.id.ok);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        
        // A null or empty string leaves both pickers at their initial values.
        if(originalDate != null && !"".equals(originalDate)){
            Date theDate = DateUtils.parseUserDate(originalDate,DateType.DATETIME);
            // If the text cannot be parsed into a date, the pickers are left untouched rather than
            // failing.
            if(theDate!=null){
                Calendar theCalendar = Calendar.getInstance();
                theCalendar.setTime(theDate);
                // Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed.
                mDatePicker.updateDate(theCalendar.get(Calendar.YEAR), theCalendar.get(Calendar.MONTH), theCalendar.get(Calendar.DAY_OF_MONTH));
                mTimePicker.setCurrentHour(theDate.getHours());
                mTimePicker.setCurrentMinute(theDate.getMinutes());
            }
        }
        
        Locale currentLocale = Locale.getDefault(); 
        // Only exact locale matches count: en_US gets a 12-hour view, but fr_CA is not
        // Locale.CANADA and so gets a 24-hour view.
        if(currentLocale.equals(Locale.CANADA) 
                || currentLocale.equals(Locale.UK) 
                || currentLocale.equals(Locale.US)){
            mTimePicker.setIs24HourView(false);
        }else{
            mTimePicker.setIs24HourView(true);
        }

        // add a click listener to the button
        final Dialog dialog = this;
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The five-argument set keeps the seconds and milliseconds of the moment OK was
                // pressed, because they come from getInstance().
                c.set(mDatePicker.getYear(), 
                      mDatePicker.getMonth(), 
                      mDatePicker.getDayOfMonth(),
                      mTimePicker.getCurrentHour(),
                      mTimePicker.getCurrentMinute());

                // The listener is called before the dialog closes and must not be null.
                changeListener.onDateSet(c.getTime());
                dialog.dismiss();
            }
        });


        // add a click listener to the button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling never reaches the listener, so the caller keeps its previous value.
                dialog.cancel();
            }
        });

    }
    
    public interface OnDateTimeSetListener {


        public abstract void onDateSet(Date date);
    }
}
