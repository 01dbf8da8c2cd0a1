/*
 * Shows a titleless dialog with a date picker reduced to year and month. It is preset from a
 * year-month string in the arguments, or to the current month. It follows the same pattern as the
 * date-time picker: the factories store the string and an optional identifier, onCreateView reads
 * them and takes the host activity as the OnDateTimeSetCallBack listener. OK reports the first day
 * of the chosen month, with the time of day taken from the click; cancel only dismisses.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.sdk.AndroidAPIManagerFactory;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class YearMonthPickerDialogFragment extends DialogFragment {

    private static final String KEY_DATE = "date";
    private static final String KEY_IDENTIFIER = "identifier";

    private static final String TAG = "YearMonthPickerDialog";

    private OnDateTimeSetCallBack changeListener;
    private int identifierId;
    private DatePicker mDatePicker;
    /**
     * Read from the arguments in onCreateView and used there only to preset the picker.
     */
    private String originalDate;

    public static YearMonthPickerDialogFragment newInstance(String originalDate) {
        final YearMonthPickerDialogFragment fragment = new YearMonthPickerDialogFragment();
        final Bundle args = new Bundle();

        args.putString(KEY_DATE, originalDate);
        fragment.setArguments(args);

        return fragment;
    }

    public static YearMonthPickerDialogFragment newInstance(String originalDate, int identifierId) {
        final YearMonthPickerDialogFragment fragment = new YearMonthPickerDialogFragment();
        final Bundle args = new Bundle();

        args.putString(KEY_DATE, originalDate);
        args.putInt(KEY_IDENTIFIER, identifierId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.yearmonth_picker, container);

        originalDate = getArguments().getString(KEY_DATE);
        identifierId = getArguments().getInt(KEY_IDENTIFIER);
        changeListener = (OnDateTimeSetCallBack) getActivity();

        mDatePicker = (DatePicker) v.findViewById(R.id.datepicker);

        try {
            // Looks up the platform's day spinner by resource name; getIdentifier returns 0 when
            // no such id exists.
            final int monthDayId = getResources().getIdentifier("android:id/day", null, null);

            if (monthDayId != 0) {
                // The day view can be absent, for example in a calendar-style picker, in which
                // case the day stays visible.
                final View dayPicker = mDatePicker.findViewById(monthDayId);

                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the dialog continues with the day field shown.
            Log.e(TAG, "Cannot disable day:" + e.getMessage());
        }

        AndroidAPIManagerFactory.getAPIManager().setCalendarViewShown(mDatePicker, false);

        final Button okButton = (Button) v.findViewById(R.id.ok);
        final Button cancelButton = (Button) v.findViewById(R.id.cancel);

        final Calendar defaultDate = Calendar.getInstance();

        /*
         * set input date
         */
        if (StringUtils.isNotEmpty(originalDate)) {
            // Parsed as year and month; a null result keeps the current month.
            final Date d = DateUtils.parseUserDate(originalDate, DateType.YEAR_MONTH);

            if (d != null) {
                defaultDate.setTime(d);
            }
        }

        // The day is passed too, although it is hidden, because updateDate needs all three fields.
        mDatePicker.updateDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clear focus so that values still being edited are committed
                mDatePicker.clearFocus();

                final Calendar selectedDate = Calendar.getInstance();

                // avoid rolling over into the next month when today's day does not exist in the selected month
                selectedDate.set(Calendar.DAY_OF_MONTH, 1);
                // Day 1 is set first, so on the 31st choosing April gives April 1 rather than
                // rolling into May; hour, minute and second stay those of the click.
                selectedDate.set(Calendar.YEAR, mDatePicker.getYear());
                selectedDate.set(Calendar.MONTH, mDatePicker.getMonth());

                // The identifier is 0 when the dialog was created without one.
                changeListener.onDateSet(selectedDate.getTime(), identifierId);

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
